/*
 * Keeps one static Volley RequestQueue for the whole process. getRequestQueue returns null until
 * init has run, and each further init replaces the stored queue.
 */
package com.baidu.blabla.base.manager;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue, made once at application start.
 */
public class RequestManager {

    private static RequestQueue mRequestQueue;

    private RequestManager() {
    }

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
