/*
 * Shared constants for polling and ping timing, query parameter names, image saving, sharing and
 * login setup, and URL patterns used to pick ids out of links.
 */
package com.baidu.blabla.base;

import android.os.Environment;

import com.baidu.sapi2.utils.enums.Domain;

public class Config {

    /**
     * Intervals are in milliseconds: 6 * 60 * 1000 is 360000, six minutes, and the 60 * 1000 ones
     * below are one minute.
     */
    public static final int sMinPullInterval = 6 * 60 * 1000;
    public static final int sMinPingInterval = 1 * 60 * 1000;
    public static final int sTimeoutPingLimit = 5;
    // 未收到消息时的重连时间
    public static final int sNoMsgAutoReconnectInterval = 1 * 60 * 1000;
    // 检测聊天室是否活着的超时时间
    public static final int sCheckAliveInterval = 1 * 60 * 1000;

    public static final String URL_KEY_UID = "uid";
    public static final String URL_KEY_APP_ID = "app";
    public static final String URL_KEY_FONT = "font";
    public static final String URL_KEY_SAVENETWORKMODE = "flow";
    
    //图片设置
    public static final String PIC_SETTING = "pic_setting";
    /**
     * Resolved once at class load from the external storage root.
     */
    public static final String SAVE_PIC_DIR = Environment.getExternalStorageDirectory().toString() + "/DCIM/BlaBla";
    /**
     * Not final, so any code may reassign these values.
     */
    public static int PIC_SETTING_FULL = 1;
    public static int PIC_SETTING_AUTO = 2;

    public static final String APP_DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.baidu.blabla";
    public static final String APP_UA = "Blabla-NA";
    public static final String REDIRECT_URL = "http://baike.baidu.com/m/blabla";
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    /**
     * Group 1 is the number in the view path and group 2 the sublemmaid value:
     * /client/view/12.htm?a=1&sublemmaid=34 yields 12 and 34.
     */
    public static final String LEMMA_URL_PATTERN = "/client/view/(\\d+)\\.htm\\?\\S*sublemmaid\\=(\\d+)";
    public static final String COMMENT_REDIRECT_URL = "http://wapbaike.baidu.com/blabla/comment/detail?id=";
    /**
     * Captures an image key of 24 to 100 word characters.
     */
    public static final String IMG_URL_PATTERN = "/client/image/(\\w{24,100})";

    public static final int APP_ID = 1; //blabla的appid为1

    public static final int EXIT_DIFF_TIME = 1500;
    
    public static final String WB_APP_ID = "YOUR_WEIBO_APP_ID";
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Passed with SAPI_TPL and SAPI_APPID to the account manager configuration built in BlablaApp.
     */
    public static final String SAPI_KEY = "YOUR_SAPI_KEY";
    public static final String SAPI_TPL = "baidublabla";
    public static final String SAPI_APPID = "1";

    public static final Domain SAPI_DOMAIN_CONFIG = Domain.DOMAIN_ONLINE;// 设置sapi环境
}
