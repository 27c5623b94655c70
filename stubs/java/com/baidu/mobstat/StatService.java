/* Stand-in for the Baidu mobile statistics SDK (not served): keeps the channel and page events in memory; no upload. */
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {

    private static String sChannel;

    /** "onResume:<class>" and "onPause:<class>", in order. */
    private static final List<String> sEvents = new ArrayList<String>();

    public static synchronized void setAppChannel(String channel) {
        sChannel = channel;
    }

    public static synchronized String getAppChannel() {
        return sChannel;
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(sEvents);
    }

    public static synchronized void onResume(Context context) {
        sEvents.add("onResume:" + context.getClass().getName());
    }

    public static synchronized void onPause(Context context) {
        sEvents.add("onPause:" + context.getClass().getName());
    }
}
