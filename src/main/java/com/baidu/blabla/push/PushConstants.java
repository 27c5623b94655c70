/*
 * Shared constants for the push flow: broadcast actions, request codes, target codes, intent-extra
 * keys and millisecond spans. PushObserver, PushNotificationHelper and MessageReceiver implement
 * or reference them, so the sender and receiver of each intent use the same keys.
 */
package com.baidu.blabla.push;

public interface PushConstants {

    public static final int APP_ID = 1;
    public static final String ALARM_ACTION = "push_alarm_action";

    public static final String DELETE_ACTION = "push_delete_action";

    public static final String CONTENT_ACTION = "push_content_action";

    /**
     * 5 * 60 * 1000 = 300,000 ms. PushObserver shows a system push silently when it arrives within
     * this span of the previous one.
     */
    public static final int ALARM_INTERVAL = 5 * 60 * 1000;

    /** Init notification id. **/
    public static final int INIT_NOTIFICATION_ID = 89757;
    /** Init pending intent request code. **/
    public static final int INIT_PUSH_REQUEST_CODE = 807280;
    /** Get pushAlarm request code. **/
    public static final int ALARM_REQUEST_CODE = 571428;

    /**
     * Target codes travel as strings under PUSH_TYPE_EXTRA, and PushObserver assigns "5" to
     * comment-praise pushes.
     */
    public static final String PUSH_TARGET_MAIN = "0";
    public static final String PUSH_TARGET_DETAIL = "1";
    public static final String PUSH_TARGET_CHAT = "2";
    public static final String PUSH_TARGET_PROFILE = "3";
    public static final String PUSH_TARGET_URL = "4";
    public static final String PUSH_TARGET_COMMENT_DETAIL = "5";


    public static final String PUSH_EXTRA_ID = "push_extra_id";
    public static final String PUSH_TYPE_EXTRA = "push_type_extra";
    public static final String PUSH_EXTRA_TITLE = "push_extra_title";
    public static final String PUSH_EXTRA_LEMMAID = "push_extra_lemmaid";
    public static final String PUSH_EXTRA_LEMMA_TITLE = "push_extra_lemma_title";
    public static final String PUSH_EXTRA_URL = "push_extra_url";
    public static final String PUSH_EXTRA_COMMENT_ID = "push_extra_comment_id";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. It is the delay before a shown
     * notification's cancel alarm fires.
     */
    public static final int TIME_DAY = 24 * 60 * 60 * 1000;
    public static final int TIME_HOUR = 60 * 60 * 1000;
    public static final int TIME_MINUTE = 60 * 1000;
    public static final int TIME_SECOND = 1000;

}
