/*
 * A single shared instance loads bitmaps from HTTP responses and binds them to image views. bind
 * records each view's latest URL in a weak, synchronized map before it starts the load. The
 * callback shows the bitmap only if the view still maps to that URL. clear removes an activity's
 * views so their pending loads are dropped.
 */
package com.baidu.common.util;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Bitmap loading for the HTTP stack (CommonUtil, HttpUtil, HttpAsyn) and asynchronous binding of
 * images to views.
 */
public class ImageUtil {

    private static final ImageUtil instance = new ImageUtil();

    /**
     * The URL each view was last bound to; a load that finishes after a newer bind is dropped.
     */
    private final Map<ImageView, String> bound = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());

    public static ImageUtil getInstance() {
        return instance;
    }

    public void init(Application application) {
    }

    /**
     * Loads the bitmap for a request identity as HttpAsyn builds it: the URL with its query for
     * GET, or url + "\n" + body for POST.
     */
    public Bitmap createBitmap(String identity) throws IOException {
        // The identity "u\nk=v" splits into URL "u" and body "k=v" and is sent as a POST. With no
        // newline the whole string is the URL and GET is used.
        int split = identity.indexOf('\n');
        String url = split < 0 ? identity : identity.substring(0, split);
        String post = split < 0 ? null : identity.substring(split + 1);
        return createBitmap(url, HttpUtil.getInstance()
                .doRequest(url, post == null ? "GET" : "POST", post).getInputStream());
    }

    /**
     * Decodes and closes the stream; a null stream or undecodable data gives null.
     */
    public Bitmap createBitmap(String url, InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                CommonUtil.log(e);
            }
        }
    }

    /**
     * Loads url through async and shows it in imageView on the calling thread's looper. The
     * filter, when given, receives the loaded bitmap before it is shown.
     */
    public void bind(final ImageView imageView, final String url, HttpAsyn async,
            final Callback<Bitmap> filter) {
        // Weak keys let a view that is no longer referenced drop out of the map without a call to
        // clear.
        bound.put(imageView, url);
        async.send(new Callback<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                // A null bitmap, or a view rebound to another URL since this call, leaves the view
                // unchanged.
                if (bitmap == null || !url.equals(bound.get(imageView))) {
                    return;
                }
                if (filter != null) {
                    // The filter is called before setImageBitmap, with the same bitmap that is
                    // then shown.
                    filter.call(bitmap);
                }
                imageView.setImageBitmap(bitmap);
            }
        }, url);
    }

    /**
     * Forgets the views of this activity, so loads still running for them are not shown.
     */
    public void clear(Activity activity) {
        // Iterating a synchronizedMap's key set needs the map's own lock; without it, a bind on
        // another thread could change the map mid-iteration.
        synchronized (bound) {
            Iterator<ImageView> it = bound.keySet().iterator();
            while (it.hasNext()) {
                ImageView view = it.next();
                if (view != null && view.getContext() == activity) {
                    it.remove();
                }
            }
        }
    }
}
