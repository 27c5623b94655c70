/*
 * Replaces the normal image drawing with a circle filled by a BitmapShader over the current
 * drawable's bitmap. onDraw gets the bitmap through getBitmap, which renders a non-bitmap drawable
 * into a cached bitmap. It rebuilds the shader only when the bitmap changes and sets a matrix each
 * frame that centre-crops the bitmap into the padded content area.
 */
package com.baidu.blabla.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that draws its image centre-cropped into a circle (portraits).
 */
public class CircleImageView extends NetworkImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Matrix mMatrix = new Matrix();

    /**
     * The bitmap the current shader was built from; a new shader is made only when the bitmap
     * changes.
     */
    private Bitmap mShaderBitmap;

    private BitmapShader mShader;

    /**
     * A drawable that is not a bitmap (a shape, a colour) and the bitmap it was drawn into.
     */
    private Drawable mConvertedDrawable;

    private Bitmap mConvertedBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The content size excludes padding, and the circle is drawn inside that area.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        Drawable drawable = getDrawable();
        // super.onDraw is never called, so with no drawable or no space nothing at all is drawn.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = getBitmap(drawable, width, height);
        // Drawing a recycled bitmap throws, so a recycled bitmap skips the frame.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (bitmap != mShaderBitmap) {
            mShaderBitmap = bitmap;
            mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(mShader);
        }
        // Centre crop: the bitmap covers the whole circle.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
        mShader.setLocalMatrix(mMatrix);
        // The radius is half the shorter side, so a non-square view gets a centred circle.
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, mPaint);
    }

    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The bitmap is reused while the same drawable comes back and is redrawn only when the
        // drawable changes.
        if (drawable != mConvertedDrawable) {
            // A drawable without an intrinsic size, such as a colour, is rendered at the content
            // size.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
            mConvertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mConvertedBitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            mConvertedDrawable = drawable;
        }
        return mConvertedBitmap;
    }
}
