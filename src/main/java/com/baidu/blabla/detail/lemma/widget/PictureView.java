/*
 * Displays a downloaded picture through a matrix that this view owns. A new bitmap or a size
 * change refits the picture. Zoom and pan calls change the same matrix, clamp the scale, and then
 * re-centre the picture or pull its edges back. Placeholder resources bypass the matrix, and every
 * zoom or pan call does nothing until a bitmap is set.
 */
package com.baidu.blabla.detail.lemma.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 可缩放的图片View
 * <p/>
 * A network image drawn through a matrix. When the picture arrives it is fitted into the view and
 * centred; {@link #zoomTo(float, float, float)} and {@link #postTranslate(float, float)} change the
 * matrix and keep the picture within the view. The touch handling (pinch, drag, tap) is done by the
 * host, {@link PicturePager} or SinglePictureActivity, which read {@link #getScale()},
 * {@link #getImageWidth()}, {@link #getImageHeight()} and {@link #getImageMatrix()}; so this view
 * takes no touch events itself.
 */
public class PictureView extends NetworkImageView {

    /**
     * The largest zoom, as a multiple of the fitted scale.
     */
    private static final float MAX_ZOOM = 4.0f;

    /**
     * One matrix is kept and changed in place; each change is pushed to the view with
     * setImageMatrix.
     */
    private final Matrix mMatrix = new Matrix();

    /**
     * A scratch buffer for reading the matrix in getScale, reused so no array is allocated per
     * call.
     */
    private final float[] mValues = new float[9];

    private Bitmap mBitmap;

    /**
     * Scale that fits the whole picture into the view; the smallest zoom.
     */
    private float mFitScale = 1.0f;

    public PictureView(Context context) {
        super(context);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        if (bm != null) {
            // Only a real bitmap switches to MATRIX; a null bitmap keeps whatever scale type was
            // set before.
            setScaleType(ScaleType.MATRIX);
        }
        super.setImageBitmap(bm);
        // fitImage returns early while the view has no size; onSizeChanged fits the picture once
        // layout gives it one.
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        // Loading and error placeholders are shown centred and are not zoomable.
        mBitmap = null;
        setScaleType(ScaleType.CENTER);
        super.setImageResource(resId);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change, such as a rotation, discards the current zoom and pan and refits the
        // picture.
        fitImage();
    }

    /**
     * 当前显示的图片，未加载时为null
     */
    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /**
     * 当前缩放比例（图片像素到屏幕像素）
     */
    public float getScale() {
        mMatrix.getValues(mValues);
        // fitImage and zoomTo always scale x and y by the same factor, so the x scale stands for
        // both.
        return mValues[Matrix.MSCALE_X];
    }

    public int getImageWidth() {
        Drawable d = getDrawable();
        // This returns 0 while a placeholder is shown: mBitmap is cleared then, even though a
        // drawable exists.
        return (mBitmap != null && d != null) ? d.getIntrinsicWidth() : 0;
    }

    public int getImageHeight() {
        Drawable d = getDrawable();
        return (mBitmap != null && d != null) ? d.getIntrinsicHeight() : 0;
    }

    /**
     * 以(cx, cy)为中心缩放到scale，限制在适应屏幕的比例与其{@link #MAX_ZOOM}倍之间
     */
    public void zoomTo(float scale, float cx, float cy) {
        if (mBitmap == null) {
            return;
        }
        // With a fit scale of 2, the allowed range is 2 to 8: a request of 10 becomes 8 and a
        // request of 1 becomes 2.
        if (scale < mFitScale) {
            scale = mFitScale;
        } else if (scale > mFitScale * MAX_ZOOM) {
            scale = mFitScale * MAX_ZOOM;
        }
        float current = getScale();
        // A non-positive current scale would make the factor infinite or negative, so the call is
        // skipped instead.
        if (current <= 0) {
            return;
        }
        // Going from 4 to 8 gives a factor of 2 about (cx, cy), so the picture point under that
        // spot stays put.
        float factor = scale / current;
        mMatrix.postScale(factor, factor, cx, cy);
        keepInBounds();
        setImageMatrix(mMatrix);
    }

    /**
     * 平移图片，不超出View的范围
     */
    public void postTranslate(float dx, float dy) {
        if (mBitmap == null) {
            return;
        }
        mMatrix.postTranslate(dx, dy);
        keepInBounds();
        setImageMatrix(mMatrix);
    }

    /**
     * Fits the whole picture into the view and centres it.
     */
    private void fitImage() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int imageWidth = getImageWidth();
        int imageHeight = getImageHeight();
        if (mBitmap == null || viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // For a 1080×1920 view and a 540×540 picture, the fit scale is min(2.0, 3.56) = 2. The
        // picture is drawn at 1080×1080 and shifted down by (1920 − 1080) / 2 = 420.
        mFitScale = Math.min(viewWidth * 1.0f / imageWidth, viewHeight * 1.0f / imageHeight);
        mMatrix.setScale(mFitScale, mFitScale);
        mMatrix.postTranslate((viewWidth - imageWidth * mFitScale) / 2,
                (viewHeight - imageHeight * mFitScale) / 2);
        setImageMatrix(mMatrix);
    }

    /**
     * A picture narrower (or lower) than the view is centred; a larger one may not leave a gap at
     * its edges.
     */
    private void keepInBounds() {
        // Maps the picture's bounds through the matrix to get its on-screen rectangle.
        RectF rect = new RectF(0, 0, getImageWidth(), getImageHeight());
        mMatrix.mapRect(rect);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            // A picture narrower than the view is moved so its left edge sits at half the leftover
            // width.
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }
}
