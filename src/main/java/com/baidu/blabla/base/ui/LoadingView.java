/*
 * Animates balls that slide in from the left and merge into a growing central blob, then slide out
 * to the right as the blob shrinks. A Handler drives the base class's level, easing each
 * 5000-level half and reposting itself every 16 ms while running. onDraw turns the level into ball
 * positions, a blob radius and bridge paths drawn by drawCurve. A bitmap must be set before
 * anything draws, and the optional shape bitmap is overlaid once the blob is large enough.
 */
package com.baidu.blabla.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.baidu.common.util.DrawableUtils;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.MathUtils;
import com.baidu.common.util.VersionUtils;

public class LoadingView extends BaseAnimationView {

    private static final int DEFAULT_NUMBER = 6;

    /**
     * Fraction of one ball's trip between the starts of consecutive balls; 0.6 makes the trips
     * overlap.
     */
    private static final float DEFAULT_OFFSET = 0.6f;

    /**
     * Shrinks each ball below the size at which the balls' total area would equal the full blob.
     */
    private static final float PER_RADIUS_OFFSET = 1.2f;

    private PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);

    private Bitmap mBitmap;

    private RectF mRectF;

    private Bitmap mShapeBitmap;

    private Paint mPaint;

    private int mCenterX, mCenterY;

    private int mBitmapWidth, mBitmapHeight;

    private float mPerCenterX, mPerLevel, mPerSpeed, mCurrentRadius, mNextRadius, mMeltRadius;

    private float mOffset;

    private int mNumber;

    private boolean mIsRunning;

    private Path mPath;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        mOffset = DEFAULT_OFFSET;
        mNumber = DEFAULT_NUMBER;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPath = new Path();
        mRectF = new RectF();
    }

    public void setDrawable(Drawable drawable) {
        setBitmap(DrawableUtils.convertDrawableToBitmap(drawable));
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setShapeDrawable(Drawable drawable) {
        setShapeBitmap(DrawableUtils.convertDrawableToBitmap(drawable));
    }

    public void setShapeBitmap(Bitmap bitmap) {
        mShapeBitmap = bitmap;
    }

    public void setOffset(float offset) {
        // Values outside 0 to 1 are ignored and the previous offset is kept.
        if (offset < 0 || offset > 1) {
            return;
        }
        mOffset = offset;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public void setPaintColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // mWidth and mHeight come from the base class; the centre is only recomputed when the
            // layout changed.
            mCenterX = mWidth / 2;
            mCenterY = mHeight / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (mBitmap != null) {
                canvas.setDrawFilter(mPaintFlagsDrawFilter);

                mBitmapWidth = mBitmap.getWidth();
                mBitmapHeight = mBitmap.getHeight();

                // Half the bitmap's smaller side, with integer division before widening: a 60x41
                // bitmap gives 20.
                float bitmapRadius = (mBitmapWidth < mBitmapHeight) ? mBitmapWidth / 2 : mBitmapHeight / 2;
                // With 6 balls and a radius of 60: 60 / 2.449 / 1.2 gives about 20.4.
                float ballRadius = (float) (bitmapRadius / Math.sqrt(mNumber) / PER_RADIUS_OFFSET);

                // Chosen so the last ball's window, which starts at (mNumber - 1) * mOffset *
                // mPerLevel, ends exactly at 5000; the defaults give 5000 / (5 * 0.6 + 1) = 1250.
                mPerLevel = 5000.0f / ((mNumber - 1) * mOffset + 1);
                // Carries a ball from just off the left edge (-ballRadius) to the centre over one
                // mPerLevel.
                mPerSpeed = (mCenterX + ballRadius) / mPerLevel;
                mRectF.set(mCenterX - ballRadius, mCenterY - ballRadius, mCenterX + ballRadius, mCenterY + ballRadius);
                // A ball-sized copy is always drawn at the centre, so early on, while the blob
                // radius is still 0, one ball shows there.
                canvas.drawBitmap(mBitmap, null, mRectF, mPaint);

                int mergedCount;
                if (mLevel < 5000) {
                    // The count of balls already merged. With the numbers above, level 2000 gives
                    // 750/750+1 = 2.
                    mergedCount = (int) ((mLevel - mPerLevel) / (mOffset * mPerLevel) + 1);
                } else {
                    // From 5000 on, the distance back from MAX_LEVEL replaces mLevel, so the count
                    // falls as balls leave.
                    mergedCount = (int) ((MAX_LEVEL - mLevel - mPerLevel) / (mOffset * mPerLevel) + 1);
                }
                // Area grows with the count: 3 merged of 6 gives a radius of about 0.71R.
                mCurrentRadius = (float) (Math.sqrt(1.0f * mergedCount / mNumber) * bitmapRadius);
                mNextRadius = (float) (Math.sqrt(1.0f * (mergedCount + 1) / mNumber) * bitmapRadius);
                // If no ball touches the blob, mMeltRadius stays at mCurrentRadius for the final
                // centre draw; otherwise the last overlapping ball in the loop sets it.
                mMeltRadius = mCurrentRadius;

                if (mLevel < 5000) {
                    for (int i = 0; i < mNumber; i++) {
                        // Each ball i moves only within its window, from i * mOffset * mPerLevel
                        // to that plus mPerLevel; with the defaults ball 1 runs from 750 to 2000.
                        if (mLevel < i * mOffset * mPerLevel || (i * mOffset + 1) * mPerLevel < mLevel) {
                            continue;
                        }
                        // Local progress through the window: at mLevel 1000, ball 1 is 250 in, one
                        // fifth of its trip.
                        float level = mLevel - (i * mOffset) * mPerLevel;
                        mPerCenterX = -ballRadius + mPerSpeed * level;
                        mRectF.set(mPerCenterX - ballRadius, mCenterY - ballRadius, mPerCenterX + ballRadius, mCenterY + ballRadius);
                        canvas.drawBitmap(mBitmap, null, mRectF, mPaint);
                        if (mCenterX - mPerCenterX < mCurrentRadius + ballRadius) {
                            // deltaX is the gap from the blob's edge to the ball's centre, clamped
                            // at 0 once that centre is inside. The melt radius then grows linearly
                            // from mCurrentRadius at deltaX = ballRadius to mNextRadius at 0, and
                            // is halfway when deltaX is half a radius.
                            float deltaX = mCenterX - mPerCenterX - mCurrentRadius;
                            if (deltaX < 0) {
                                deltaX = 0;
                            }
                            mMeltRadius = mCurrentRadius + (mNextRadius - mCurrentRadius) * (ballRadius - deltaX) / ballRadius;
                            drawCurve(canvas, mMeltRadius, mPerCenterX, ballRadius);
                        }
                    }
                } else {
                    for (int i = 0; i < mNumber; i++) {
                        if (MAX_LEVEL - mLevel < i * mOffset * mPerLevel
                                || (i * mOffset + 1) * mPerLevel < MAX_LEVEL - mLevel) {
                            continue;
                        }
                        // Mirrored progress: 0 when the ball's window opens, so it starts at the
                        // centre, rising to mPerLevel, which puts it one ball radius beyond twice
                        // the centre x.
                        float level = mPerLevel - (MAX_LEVEL - mLevel - (i * mOffset) * mPerLevel);
                        mPerCenterX = mCenterX + mPerSpeed * level;
                        mRectF.set(mPerCenterX - ballRadius, mCenterY - ballRadius, mPerCenterX + ballRadius, mCenterY + ballRadius);
                        canvas.drawBitmap(mBitmap, null, mRectF, mPaint);
                        if (mPerCenterX - mCenterX < mCurrentRadius + ballRadius) {
                            float deltaX = mPerCenterX - mCenterX - mCurrentRadius;
                            if (deltaX < 0) {
                                deltaX = 0;
                            }
                            mMeltRadius = mCurrentRadius + (mNextRadius - mCurrentRadius) * (ballRadius - deltaX) / ballRadius;
                            drawCurve(canvas, mMeltRadius, mPerCenterX, ballRadius);
                        }
                    }
                }
                // Drawn last so the blob covers the inner ends of the bridge paths and the centre
                // ball.
                mRectF.set(mCenterX - mMeltRadius, mCenterY - mMeltRadius, mCenterX + mMeltRadius, mCenterY
                        + mMeltRadius);
                canvas.drawBitmap(mBitmap, null, mRectF, mPaint);

                // Shown only while the blob exceeds two-thirds of bitmapRadius, and scaled by
                // mCurrentRadius / bitmapRadius; with six balls this holds from three merged.
                if (mShapeBitmap != null && mCurrentRadius > bitmapRadius / 3 * 2) {
                    int halfShapeWidth = (int) ((mShapeBitmap.getWidth() / 2) * mCurrentRadius / bitmapRadius);
                    int halfShapeHeight = (int) ((mShapeBitmap.getHeight() / 2) * mCurrentRadius / bitmapRadius);
                    mRectF.set(mCenterX - halfShapeWidth, mCenterY - halfShapeHeight, mCenterX + halfShapeWidth,
                            mCenterY + halfShapeHeight);
                    canvas.drawBitmap(mShapeBitmap, null, mRectF, mPaint);
                }
            }
        } catch (Exception e) {
            // drawing failures are ignored
        }
    }

    /**
     * Fills a bridge between a ball and the blob as a closed path from two rim points on the ball
     * to two points on the blob, whose outer edges are quadratic curves with control points at the
     * angle from MathUtils.getTriangleConsine. cos uses the radius difference over the gap
     * mCurrentX minus perCenterX; the blob points take x from meltRadius but y from
     * mCurrentRadius.
     */
    private void drawCurve(Canvas canvas, float meltRadius, float perCenterX, float radius) {
        float cos = (meltRadius - radius) / (mCenterX - perCenterX);
        float sin = (float) Math.sqrt(1 - cos * cos);

        float x1 = perCenterX - radius * cos;
        float y1 = mCenterY - radius * sin;
        float y2 = mCenterY + radius * sin;

        float x2 = mCenterX - meltRadius * cos;
        float y3 = mCenterY - mCurrentRadius * sin;
        float y4 = mCenterY + mCurrentRadius * sin;

        float cos2 = MathUtils.getTriangleConsine(radius, mCenterX - perCenterX, meltRadius);
        float sin2 = (float) Math.sqrt(1 - cos2 * cos2);
        float x3 = perCenterX + cos2 * radius;
        float y5 = mCenterY - radius * sin2;
        float y6 = mCenterY + radius * sin2;

        mPath.reset();
        mPath.moveTo(x1, y1);
        mPath.quadTo(x3, y5, x2, y3);
        mPath.lineTo(x2, y4);
        mPath.quadTo(x3, y6, x1, y2);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    public void start() {
        start(0);
    }

    public void start(int level) {
        // The given level becomes the first message's what, so start(5000) begins with the leaving
        // half.
        mIsRunning = true;
        mHandler.sendEmptyMessage(level);
    }

    public void stop() {
        // Only clears the flag: a message already queued still runs once and then stops reposting.
        mIsRunning = false;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each message carries the raw level, which is eased within its half before setLevel.
            // The next message goes out 16 ms later with level + 72, wrapping at MAX_LEVEL, so a
            // 5000-level half takes about 70 ticks, roughly 1.1 s.
            int level = msg.what;
            if (level < 5000) {
                setLevel(getDecelerateLevel(level, 5000.0f));
            } else {
                setLevel(5000
                        + getAccelerateLevel(level - 5000, 5000.0f));
            }
            if (mIsRunning) {
                mHandler.sendEmptyMessageDelayed(
                        (level + 72) % MAX_LEVEL, 16L);
            }
        };
    };

    /**
     * Ease-out: a rate of 0.5 maps 2500 to 3750, so the level moves fast early and slows near
     * 5000.
     */
    private int getDecelerateLevel(float level, float perLevel) {
        float rate = level / perLevel;
        return (int) ((float) (1 - Math.pow(1 - rate, 2)) * perLevel);
    }

    /**
     * Ease-in: 2500 past 5000 maps to 1250, giving level 6250.
     */
    private int getAccelerateLevel(float level, float perLevel) {
        float rate = level / perLevel;
        return (int) ((float) Math.pow(rate, 2) * perLevel);
    }

    public void release() {
        // Bitmaps are recycled only when VersionUtils.hasHoneycombMR1() is false; once mBitmap is
        // nulled, onDraw draws nothing until a new bitmap is set.
        if (!VersionUtils.hasHoneycombMR1()) {
            LogUtil.e("release", "LoadingView");
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
            if (mShapeBitmap != null && !mShapeBitmap.isRecycled()) {
                mShapeBitmap.recycle();
                mShapeBitmap = null;
            }
        }
    }
}
