/* Stand-in for the Baidu feedback SDK (not served): its feedback list is a plain local screen. */
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;

public class UfoSDK {

    static int sTextColor = 0xff000000;

    public static void init(Context context) {
    }

    public static void setTextColor(int color) {
        sTextColor = color;
    }

    public static Intent getFeedbacklistIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }
}
