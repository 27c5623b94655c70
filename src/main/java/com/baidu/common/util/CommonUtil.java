/*
 * Static facade over the HTTP, async request, image, UI tag and application-state helpers. init
 * wires the shared helpers to the Application once per process and sets up an HTTP response cache
 * directory on external storage. Most other methods delegate unchanged, while the blocking getters
 * catch errors and return null. getAsString retries with a plain HttpClient request when HttpUtil
 * fails.
 */
package com.baidu.common.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.baidu.blabla.base.FolderSettings;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class CommonUtil {

    private static ImageUtil image = ImageUtil.getInstance();
    private static HttpUtil http = HttpUtil.getInstance();
    private static HttpAsyn async = new HttpAsyn();
    private static UIUtil ui = new UIUtil();
    private static ApplicationStateManager as = ApplicationStateManager
            .getInstance();

    /**
     * 20 MiB, that is 20 * 1024 * 1024 = 20,971,520 bytes, passed to the HTTP cache.
     */
    private static final int CACHE_SIZE = 20 * 1024 * 1024;
    private static boolean inited;

    public static void init(Application application) {
        if (!inited) {
            // The flag is set before any step, so a failure below is not retried on later calls.
            inited = true;
            as.init(application);
            async.init(application);
            image.init(application);

            File root = Environment.getExternalStorageDirectory();
            // Directory under external storage: the FolderSettings root folder, then a
            // dot-prefixed name made from this class's full name, which hides it from plain file
            // listings.
            File cacheDir = new File(new File(root, FolderSettings.ROOT_DIR), "."
                    + CommonUtil.class.getName());
            try {
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // A failure to create the directory or the cache is logged, and initialization
                // still counts as done.
                http.initCache(application, cacheDir, CACHE_SIZE);
            } catch (Exception e) {
                log(e);
            }
        }
    }


    public static void send(Callback<?> callback, String url, String post) {
        async.send(callback, url, post);
    }

    public static void send(Callback<?> callback, String url) {
        async.send(callback, url);
    }

    public static String buildURL(String base, String... paramerters) {
        return http.buildURL(base, paramerters);
    }

    public static String buildQuery(String... paramerters) {
        return http.buildQuery(paramerters);
    }


    public static String buildURL(String base, Charset charset, String... paramerters) {
        return http.buildURL(base, charset, paramerters);
    }

    public static String buildQuery(Charset charset, String... paramerters) {
        return http.buildQuery(charset, paramerters);
    }

    public static void addCachePattern(Pattern p, boolean cache) {
        http.addCachePattern(p, cache);
    }

    /**
     * Null on any failure; the exception is only printed.
     */
    public static InputStream getAsStream(String url) {
        InputStream in = null;
        try {
            in = http.getAsStream(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return in;
    }

    public static String getAsString(String url) {
        try {
            return http.getAsString(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // fall back to a plain HttpClient request
        try {
            // Second attempt through a new DefaultHttpClient; null is returned when both attempts
            // fail.
            String result = EntityUtils.toString(new DefaultHttpClient()
                    .execute(new HttpGet(url)).getEntity());
            Log.i("getAsString", ":error use DefaultHttpClient");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap getAsBitmap(String url) {
        return http.getAsBitmap(url);
    }

    public static <T> T getAsObject(String url, Class<T> type) {
        return http.getAsObject(url, type);
    }


    public static void bind(ImageView imageView, String url) {
        // Delegates to ImageUtil with the shared HttpAsyn and no filter.
        image.bind(imageView, url, async, null);
    }

    public static void bind(ImageView imageView, String url, Callback<Bitmap> filter) {
        image.bind(imageView, url, async, filter);
    }

    public static boolean isWifiConnected() {
        return as.isWifiConnected();
    }

    public static boolean isInternetConnected() {
        return as.isInternetConnected();
    }

    public static void addWifiCallback(Callback<Boolean> callback) {
        as.addWifiCallback(callback);
    }

    public static boolean removeWifiCallback(Callback<Boolean> callback) {
        return as.removeWifiCallback(callback);
    }

    public static void addConnectedCallback(Callback<Boolean> callback) {
        as.addConnectedCallback(callback);
    }

    public static boolean removeConnectedCallback(Callback<Boolean> callback) {
        return as.removeConnectedCallback(callback);
    }

    public static void setTag(View view, Object key, Object data) {
        ui.setTag(view, key, data);
    }

    public static Object getTag(View view, Object key) {
        return ui.getTag(view, key);
    }

    public static void exit() {
        as.exit();
    }

    public static void log(Throwable e) {
        // Uses the top stack frame, where the throwable was created, as the log tag and location;
        // an empty stack trace makes this index throw.
        StackTraceElement st = e.getStackTrace()[0];
        String method = st.getMethodName();
        int line = st.getLineNumber();
        String file = st.getFileName();
        String className = st.getClassName();
        Log.i(className, "method:" + method + ",lineNumber:" + line + ",fileName:" + file, e);
    }
}
