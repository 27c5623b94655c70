/* Stand-in for the Baidu sign-in SDK (not served): keeps a local account in the app's preferences; no network. */
package com.baidu.sapi2.utils.enums;

/**
 * The social sites the login page offers (the app supports Sina Weibo and QQ).
 */
public enum SocialType {
    SINA_WEIBO(2), QQ(15);

    private final int type;

    SocialType(int type) {
        this.type = type;
    }

    /** The number the login page sends for this site. */
    public int getType() {
        return type;
    }

    /**
     * null for a number that names no site.
     */
    public static SocialType getSocialType(int type) {
        for (SocialType socialType : values()) {
            if (socialType.type == type) {
                return socialType;
            }
        }
        return null;
    }
}
