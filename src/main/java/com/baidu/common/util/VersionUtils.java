/*
 * Answers whether the device runs at or above the Honeycomb MR1 SDK level.
 */
package com.baidu.common.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public class VersionUtils {

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
