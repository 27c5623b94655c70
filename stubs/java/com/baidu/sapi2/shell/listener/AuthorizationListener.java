/* Stand-in for the Baidu sign-in SDK (not served): keeps a local account in the app's preferences; no network. */
package com.baidu.sapi2.shell.listener;

/**
 * The result of a sign-in page.
 */
public abstract class AuthorizationListener {

    public abstract void onSuccess();

    public abstract void onFailed(int errorCode, String errorMsg);

    /**
     * The "forgot password" link; true when the screen handled it.
     */
    public boolean onForgetPwd() {
        return false;
    }
}
