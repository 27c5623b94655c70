/*
 * Static helpers that read device facts and convert between dp and pixels. The IMEI and the screen
 * width and height are fetched on first use and then kept in public static fields, while the CUID
 * is kept in preferences. Screen metrics come from the application instance rather than a passed
 * context, and hideKeyboard needs an Activity.
 */
package com.baidu.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.baidu.android.common.util.CommonParam;
import com.baidu.blabla.BlablaApp;

public abstract class DeviceUtil {
    public static String imei;
    public static int mScreenWidth = 0;
    public static int mScreenHeight = 0;

    /**
     * The value is kept in imei after the first read; a null result leaves the field null, so the
     * next call asks again. getDeviceId needs the phone-state permission.
     */
    public static String getIMEI(Context appContext) {
        if (imei == null) {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        }
        return imei;
    }

    public static String getCUID(Context context) {
        String cuid = PreferenceHelper.getInstance().getString("cuid",
                "0");
        // The stored default "0" is shorter than 5 characters, so on the first run the CUID is
        // fetched from CommonParam and saved, and later calls read it from preferences.
        if (cuid == null || cuid.length() < 5) {
            cuid = CommonParam.getCUID(context);
            PreferenceHelper.getInstance().putString("cuid", cuid);
        }

        return cuid;
    }

    public static int dipToPx(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative results to the nearest pixel: 15 dp at
        // density 1.5 gives 22.5 + 0.5 = 23 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取屏幕尺寸.
     *
     * @param context the context
     * @return the display size
     */
    @SuppressLint("NewApi")
    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // Display.getSize exists only from API 13, so older releases use the deprecated width and
        // height getters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            @SuppressWarnings("deprecation")
            int width = display.getWidth();
            @SuppressWarnings("deprecation")
            int height = display.getHeight();
            point.set(width, height);
        } else {
            display.getSize(point); // 这个获取出来的屏幕高度不包括状态栏
        }
        return point;
    }

    private static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) BlablaApp.instance()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getScreenWidthPx() {
        // Zero means not yet read; the first non-zero width is stored and returned from then on.
        if (mScreenWidth == 0) {
            mScreenWidth = getDisplayMetrics().widthPixels;
        }
        return mScreenWidth;
    }

    public static int getScreenHeightPx() {
        if (mScreenHeight == 0) {
            mScreenHeight = getDisplayMetrics().heightPixels;
        }
        return mScreenHeight;
    }

    public static int px2dip(Context context, float pxValue) {

        final float scale = context.getResources().getDisplayMetrics().density;

        // Same rounding as dipToPx in reverse: 23 px at density 1.5 gives 15.33 + 0.5, which
        // truncates to 15 dp.
        return (int) (pxValue / scale + 0.5f);

    }

    /**
     * Gets the system version.
     *
     * @return the system version
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Gets the device type.
     *
     * @return the device type
     */
    public static String getDeviceType() {
        return android.os.Build.MODEL;
    }

    public static void hideKeyboard(final Context context) {

        // The context is cast to Activity, so any other Context type throws ClassCastException.
        // The method returns early when no view has focus, because the window token comes from the
        // focused view.
        if (context == null || ((Activity) context).getCurrentFocus() == null)
            return;

        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;

        imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
    }

}
