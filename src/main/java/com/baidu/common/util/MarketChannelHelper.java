/*
 * Finds the build's channel once per process and caches it. getInstance lazily creates one shared
 * helper under a class lock, and the first getChannelID call reads the manifest meta-data through
 * the application instance. The result is "default" whenever the entry is missing or the package
 * lookup fails.
 */
package com.baidu.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.blabla.BlablaApp;

/**
 * The distribution channel of this build: the application meta-data "CHANNEL" of the manifest.
 */
public class MarketChannelHelper {

    private static final String META_CHANNEL = "CHANNEL";

    private static final String DEFAULT_CHANNEL = "default";

    private static MarketChannelHelper mInstance;

    private String mChannelId;

    public static synchronized MarketChannelHelper getInstance() {
        if (mInstance == null) {
            mInstance = new MarketChannelHelper();
        }
        return mInstance;
    }

    public String getChannelID() {
        // readChannel never returns null, so after the first call the cached string comes back
        // without asking the PackageManager again.
        if (mChannelId == null) {
            mChannelId = readChannel(BlablaApp.instance());
        }
        return mChannelId;
    }

    private static String readChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // aapt stores a numeric value as an integer, so the value is read as an Object.
            if (info.metaData != null && info.metaData.get(META_CHANNEL) != null) {
                return String.valueOf(info.metaData.get(META_CHANNEL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged; control falls through to the default.
            LogUtil.e("MarketChannelHelper", e.getMessage(), e);
        }
        return DEFAULT_CHANNEL;
    }
}
