/*
 * Stores and reads string values in a disk LRU cache, keyed by the MD5 hex digest of a caller key.
 * Each read or write resolves the cache directory, creates it if missing, opens a DiskLruCache of
 * up to 10 MB with one value per entry, does a single get or edit, then closes it again. Both
 * operations are synchronized on the class, so only one call at a time holds the cache open.
 * IOExceptions are logged; a failed read returns null and a failed write leaves the cache
 * unchanged.
 */
package com.baidu.blabla.base.cache;

import android.content.Context;
import android.os.Environment;

import com.baidu.blabla.BlablaApp;
import com.baidu.blabla.base.FolderSettings;
import com.baidu.common.util.AppInfoUtil;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.StringUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class CacheUtil {
    private static final String TAG = "CacheUtil";

    public static final String CACHE_KEY_INDEX = "index_cache";

    private static final String CACHE_DIR_NAME = "cache";
    private static final int CACHE_SIZE = 10 * 1024 * 1024; // 10MB
    private static final int BYTE_MASK = 255;

    /**
     * 获取磁盘缓存路径，优先使用外部缓存路径，获取失败时采用默认cache路径
     */
    public static File getDiskCacheDir(Context context) {
        // A null context falls back to the application instance so the directory can still be
        // resolved.
        if (context == null) {
            context = BlablaApp.instance();
        }
        String cachePath;
        // External storage is chosen when it is mounted or built in (not removable); otherwise the
        // internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            // Either platform directory may be null, in which case the fixed folder from
            // FolderSettings is used instead.
            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getPath();
            } else {
                cachePath = FolderSettings.CACHE_DIR;
            }
        } else {
            if (context.getCacheDir() != null) {
                cachePath = context.getCacheDir().getPath();
            } else {
                cachePath = FolderSettings.CACHE_DIR;
            }
        }

        return new File(cachePath);
    }

    // 对key做MD5
    public static String hashKeyForDisk(String key) {
        String cacheKey = null;
        if (key == null) {
            cacheKey = CACHE_KEY_INDEX;
        } else {
            try {
                final MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(key.getBytes());
                cacheKey = bytesToHexString(digest.digest());
            } catch (Exception e) {
                // If MD5 is unavailable, the key's hashCode is used, giving a decimal string that
                // can be negative, e.g. "-12345".
                cacheKey = String.valueOf(key.hashCode());
            }
        }

        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return CACHE_KEY_INDEX;
        }
        StringBuilder sb = new StringBuilder();
        String temp;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 turns a signed byte into 0..255, e.g. byte -1 becomes "ff" rather
            // than "ffffffff".
            temp = Integer.toHexString(BYTE_MASK & bytes[i]);
            // Single-digit values are padded with 0 so each byte gives exactly two characters,
            // e.g. 10 gives "0a"; a 16-byte MD5 digest thus yields 32 characters.
            if (temp != null && temp.length() == 1) {
                sb.append('0');
            }
            sb.append(temp);

        }
        return sb.toString();
    }

    public static synchronized Object getDiskCache(Context context, String key) {
        String value = null;
        // String.valueOf turns a null key into the text "null", which is then hashed like any
        // other key, so the index-key branch of hashKeyForDisk is not reached from here.
        String keyvalue = CacheUtil.hashKeyForDisk(String.valueOf(key));
        InputStream inputStream = null;
        DiskLruCache diskCache = null;
        File cacheDir = getDiskCacheDir(context);
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        try {
            // Opened on every call, with the app version code as cache version and one value per
            // entry, and closed before returning.
            diskCache = DiskLruCache.open(cacheDir, AppInfoUtil.versionCode, 1,
                    CACHE_SIZE);
            // A missing entry gives a null snapshot, and the method then returns null.
            DiskLruCache.Snapshot snapShot = diskCache.get(keyvalue);
            if (snapShot != null) {
                // Only value index 0 exists, matching the value count of 1 passed to open.
                inputStream = snapShot.getInputStream(0);
                value = StringUtil.stream2String(inputStream);
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (diskCache != null) {
                    diskCache.close();
                }
            } catch (IOException e1) {
                LogUtil.e(TAG, e1.getMessage(), e1);
            }
        }

        return value;
    }

    public static synchronized void writeDiskCache(Context context, String key, String value) {
        String keyvalue = CacheUtil.hashKeyForDisk(String.valueOf(key));
        OutputStream out = null;
        DiskLruCache diskCache = null;
        File cacheDir = getDiskCacheDir(context);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        try {
            diskCache = DiskLruCache.open(cacheDir, AppInfoUtil.versionCode, 1,
                    CACHE_SIZE);
            // DiskLruCache.edit returns null while another edit of the same entry is in progress;
            // in that case nothing is written.
            DiskLruCache.Editor editor = diskCache.edit(keyvalue);
            if (editor != null) {
                out = editor.newOutputStream(0);
                out.write(value.getBytes());
                // The entry becomes readable only after commit; both methods use the same hashed
                // key, so getDiskCache finds the value written here.
                editor.commit();
                out.close();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (diskCache != null) {
                    diskCache.close();
                }
            } catch (IOException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

}
