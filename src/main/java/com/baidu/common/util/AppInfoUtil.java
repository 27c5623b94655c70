/*
 * Reads the running package's PackageInfo through the PackageManager. getPackageInfo turns a null
 * context or an unknown package into null. Callers then fall back to 1 for the version code and ""
 * for the name.
 */
package com.baidu.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.blabla.BlablaApp;

/**
 * Version name and code of the installed package.
 */
public class AppInfoUtil {

    /**
     * Read once from the package info of the running app (1 if it cannot be read).
     */
    public static int versionCode = readVersionCode(BlablaApp.instance());

    private static int readVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 1;
    }

    /**
     * Computed on every call, unlike versionCode, which is fixed when the class loads.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
