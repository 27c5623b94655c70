/*
 * Forwards debug, error and info messages to android.util.Log under either a caller's tag or the
 * shared TAG. The one-argument forms add TAG and pass the call on to the two-argument ones, which
 * convert the message with String.valueOf.
 */
package com.baidu.common.util;

import android.util.Log;

/**
 * Logging over android.util.Log. A null message is logged as "null" instead of throwing.
 */
public class LogUtil {

    private static final String TAG = "blabla";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
