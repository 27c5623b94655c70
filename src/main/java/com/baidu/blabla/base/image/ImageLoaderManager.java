/*
 * Builds the single app-wide Volley ImageLoader and backs it with an in-memory LruCache whose size
 * is counted in bitmap bytes rather than entries. The singleton is created lazily; init creates
 * both the cache and the loader, and getImageLoader returns null until init has run. The loader
 * stores and reads bitmaps through the anonymous ImageCache, so putBitmap and removeBitmap act on
 * the same cache that network loads fill.
 */
package com.baidu.blabla.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.baidu.blabla.base.manager.RequestManager;

/**
 * The app's image loader: Volley's ImageLoader over RequestManager's queue, with an LRU memory
 * cache measured in bytes. init must run after RequestManager.init.
 */
public class ImageLoaderManager {

    /**
     * Where loaded bitmaps are kept; only a memory cache is used by the app.
     */
    public enum CacheType {
        MEMORY
    }

    private static ImageLoaderManager sInstance;

    private LruCache<String, Bitmap> mMemoryCache;

    private ImageLoader mImageLoader;

    private ImageLoaderManager() {
    }

    /**
     * Synchronized so that two threads calling it at once still share one instance.
     */
    public static synchronized ImageLoaderManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoaderManager();
        }
        return sInstance;
    }

    /**
     * @param dir a disk cache folder, for a disk cache type (unused by MEMORY)
     * @param size memory cache size in bytes
     * @param format compress format for a disk cache type (unused by MEMORY)
     * @param quality compress quality for a disk cache type (unused by MEMORY)
     */
    public void init(Context context, String dir, int size, Bitmap.CompressFormat format, int quality,
            CacheType type) {
        // Each call to init creates a new cache and a new loader; bitmaps held by the previous
        // cache are no longer found.
        mMemoryCache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counting bytes makes size a byte budget: a 100x100 ARGB_8888 bitmap counts as
                // 40000, so 4 MB holds about 100 of them.
                return value.getByteCount();
            }
        };
        mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                // Returning null tells the loader to fetch the image from the network.
                return mMemoryCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mMemoryCache.put(url, bitmap);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Puts a bitmap into the memory cache under the given key. The loader's own keys are built
     * from the request size and url, so a plain key is never handed out by the loader.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        // Null keys or bitmaps are ignored, since LruCache throws on them.
        if (key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Takes the bitmap put under the given key out of the memory cache. A caller that recycles a
     * bitmap it put does this first: the cache measures a bitmap again when it lets it go.
     */
    public void removeBitmap(String key) {
        if (key != null) {
            mMemoryCache.remove(key);
        }
    }
}
