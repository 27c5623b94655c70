/*
 * Turns an image id or url into a request url for the image host, optionally with size limits in
 * the query, and hands urls to Volley's NetworkImageView through the shared loader from
 * ImageLoaderManager. It also decodes, scales, recycles and JPEG-encodes bitmaps. The url helpers
 * run in a fixed order: toImageUrl resolves a bare id first, then appendQuery adds the size. Every
 * load method reads the loader at call time, so ImageLoaderManager.init must have run before the
 * first load.
 */
package com.baidu.blabla.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.blabla.base.network.ServerUrlConstant;

import java.io.ByteArrayOutputStream;

/**
 * Image url building and loading through ImageLoaderManager's loader, and bitmap helpers.
 */
public class ImageHelper {

    /**
     * Where an image given by its id (an uploaded image's srcid, a picture list entry) is served.
     */
    private static final String IMAGE_ID_URL = ServerUrlConstant.URL_PICTURE_SRC;

    /**
     * Only static helpers; no instance is made.
     */
    private ImageHelper() {
    }

    /**
     * A bare image id becomes its url on the image host; a url is returned as it is.
     */
    private static String toImageUrl(String src) {
        // Anything containing a scheme separator counts as a full url, so the id form is only
        // applied to bare ids; empty or null input is returned unchanged.
        if (TextUtils.isEmpty(src) || src.contains("://")) {
            return src;
        }
        // Example: the id "abc" becomes IMAGE_ID_URL + "abc.jpg".
        return IMAGE_ID_URL + src + ".jpg";
    }

    /**
     * Adds the size query to an http(s) url; other urls are returned as they are.
     */
    private static String appendQuery(String url, String query) {
        // A url that does not start with http gets no size query, since only the image host reads
        // these parameters.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
    }

    /**
     * The url of the image scaled down to fit maxHeight x maxWidth pixels.
     */
    public static String getImageUrlWithMaxHeightOrMaxWidth(int maxHeight, int maxWidth, String url) {
        return appendQuery(toImageUrl(url), "maxheight=" + maxHeight + "&maxwidth=" + maxWidth);
    }

    /**
     * As above, sized to the view: its current size, else its layout size, else the screen's.
     */
    public static String getImageUrlWithMaxHeightOrMaxWidth(View view, String url) {
        // Screen metrics are the last fallback when the view has neither a measured nor a fixed
        // layout size.
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = view.getWidth();
        if (width <= 0) {
            // Before layout the width is 0, and MATCH_PARENT or WRAP_CONTENT give a negative
            // lp.width; both cases fall through to the screen width, for example 1080.
            width = (lp != null && lp.width > 0) ? lp.width : dm.widthPixels;
        }
        int height = view.getHeight();
        if (height <= 0) {
            height = (lp != null && lp.height > 0) ? lp.height : dm.heightPixels;
        }
        // The height comes first here, matching the parameter order of the overload.
        return getImageUrlWithMaxHeightOrMaxWidth(height, width, url);
    }

    /**
     * The url of the image scaled down to maxWidth pixels wide.
     */
    public static String getDetailImageListUrlWithMaxWidth(int maxWidth, String url) {
        return appendQuery(toImageUrl(url), "maxwidth=" + maxWidth);
    }

    /**
     * The url is used as given; an image id is not resolved here.
     */
    public static void loadIndexImage(NetworkImageView view, String url) {
        view.setImageUrl(url, ImageLoaderManager.getInstance().getImageLoader());
    }

    public static void loadImageAndSetDefaultImage(NetworkImageView view, String url, int defaultResId,
            int errorResId) {
        // Both resources must be set before setImageUrl, because setting the url can start the
        // load and show the default at once.
        view.setDefaultImageResId(defaultResId);
        view.setErrorImageResId(errorResId);
        view.setImageUrl(url, ImageLoaderManager.getInstance().getImageLoader());
    }

    /**
     * Loads the image at its original size; pic may be a url or an image id.
     */
    public static void loadOriginalImage(NetworkImageView view, String pic) {
        view.setImageUrl(toImageUrl(pic), ImageLoaderManager.getInstance().getImageLoader());
    }

    /**
     * Loads a comment's picture (a url or an uploaded image's id), at most maxWidth pixels wide;
     * 0 means the original size.
     */
    public static void loadCommentImage(NetworkImageView view, String pic, int maxWidth) {
        // Example: maxWidth 0 with pic "abc" loads the resolved url with no size query, while
        // maxWidth 300 adds "maxwidth=300".
        String url = maxWidth > 0 ? getDetailImageListUrlWithMaxWidth(maxWidth, pic) : toImageUrl(pic);
        view.setImageUrl(url, ImageLoaderManager.getInstance().getImageLoader());
    }

    public static void loadChatRoomImage(NetworkImageView view, String pic) {
        view.setImageUrl(toImageUrl(pic), ImageLoaderManager.getInstance().getImageLoader());
    }

    /**
     * Decodes a file, sampled down by a power of two while it stays at least reqWidth x reqHeight.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromSd(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Example: a 2000x1500 file with a 400x300 request has halves of 1000x750. The loop
        // doubles the sample size to 2 (750/1 >= 300 and 1000/1 >= 400), then to 4 (375 >= 300 and
        // 500 >= 400), then stops at 187 < 300. The decode is therefore 500x375.
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            // A request of zero or less keeps the sample size at 1. When the file cannot be read,
            // the out sizes stay non-positive, so the sample size is also left at 1.
            while (reqWidth > 0 && reqHeight > 0 && (halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        // The flag must be cleared, or the second decode would again return only bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A copy scaled to width x height (the same bitmap when it already has that size).
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // The check guards against recycling twice and accepts null.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The bitmap as JPEG bytes, or null when there is no bitmap or it cannot be compressed.
     */
    public static byte[] compressBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG quality, so the bytes are as close to the bitmap as JPEG
        // allows.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
            return null;
        }
        return out.toByteArray();
    }
}
