/*
 * ViewPager whose current picture can be zoomed with two fingers and panned with one before a
 * swipe turns the page. Each touch goes first to a gesture detector, where a confirmed single tap
 * finishes the host activity and then calls the stored click listener. onTouchEvent acts on the
 * adapter's primary item, and only a horizontal pan it applies keeps the event from ViewPager's
 * paging.
 */
package com.baidu.blabla.detail.lemma.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.blabla.detail.lemma.PictureAdapter;
import com.baidu.common.util.LogUtil;

/**
 * <p/>
 * 支持缩放等交互能力
 * <p/>
 * 配合 {@link PictureAdapter} 使用
 *
 */
public class PicturePager extends ViewPager {

    private static final String TAG = PicturePager.class.getSimpleName();

    // for zoom in/out
    private float mStartDistance;
    /**
     * Finger distance at the first two-finger move, reset on ACTION_DOWN, and the image scale
     * taken at ACTION_DOWN, which each zoom multiplies.
     */
    private float mScale;

    // for scroll
    private float x0;
    private float y0;
    private GestureDetector mGestureDetector;

    private PictureAdapter mAdapter;

    private Activity mActivity;

    private View.OnClickListener mOnClickListener;


    // when user click the image
    // finish the activity of picture
    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The activity finishes before the listener runs, and onTouchEvent ignores what the
            // detector returns.
            mActivity.finish();

            if (mOnClickListener != null) {
                mOnClickListener.onClick(PicturePager.this);
            }

            return false;
        }

    };

    public PicturePager(Context context) {
        super(context);

        // Throws ClassCastException unless the context is an Activity, which a tap finishes.
        mActivity = (Activity) context;

        init();
    }

    public PicturePager(Context context, AttributeSet attrs) {
        super(context, attrs);

        mActivity = (Activity) context;

        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);
    }

    /**
     * 实现缩放、移动的处理
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed before any early return, so a tap closes the activity even when no bitmap is shown.
        mGestureDetector.onTouchEvent(event);

        boolean consume = false;

        View view = getSelectedView();
        if (view instanceof PictureView == false) {
            return super.onTouchEvent(event);
        }

        PictureView image = (PictureView) view;

        if (image.getImageBitmap() == null) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mStartDistance = 0;
                // get the scale of image
                mScale = image.getScale();
                x0 = event.getX();
                y0 = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 多点触屏 即缩放
                if (event.getPointerCount() == 2) {
                    // 二指的位置
                    float spanX = event.getX(0) - event.getX(1);
                    float spanY = event.getY(0) - event.getY(1);
                    // 算出来两个触摸点的距离
                    float distance = (float) Math.sqrt(spanX * spanX + spanY * spanY);

                    // 记录第一个差值
                    if (mStartDistance == 0) {
                        // The first two-finger move only records the distance, and zooming starts
                        // on the next one, so the ratio below never divides by zero.
                        mStartDistance = distance;
                        break;
                    }

                    // 算缩小的比例
                    float scale = distance / mStartDistance;

                    // x,y 是缩放的中心 (the midpoint between the fingers)
                    float pointX = (event.getX(0) + event.getX(1)) / 2;
                    float pointY = (event.getY(0) + event.getY(1)) / 2;
                    // Takes the scale at ACTION_DOWN times the distance ratio, centred between the
                    // fingers: fingers going from 200 to 300 px apart on an image at scale 2 give
                    // 2 × 1.5 = 3.
                    image.zoomTo(mScale * scale, pointX, pointY);

                    // 手指拨动
                } else if (event.getPointerCount() == 1) {

                    float dx = event.getX() - x0;
                    float dy = event.getY() - y0;
                    x0 = event.getX();
                    y0 = event.getY();

                    float scale = image.getScale();
                    float imageWidth = image.getImageWidth() * scale;
                    float imageHeight = image.getImageHeight() * scale;

                    // scroll image
                    Matrix imageMatrix = image.getImageMatrix();
                    float[] values = new float[9];
                    imageMatrix.getValues(values);
                    // Matrix indices 2 and 5 hold the x and y translation, which give the edges of
                    // the scaled image.
                    float curLeftPos = values[2];
                    float curRightPos = values[2] + imageWidth;
                    float curTopPos = values[5];
                    float curBottomPos = values[5] + imageHeight;

                    // setup the offset to 0 if the move offset is set beyond the boundary
                    float offsetX = 0;
                    float offsetY = 0;

                    // if turn left, the left side of image is beyond the left valid position
                    if (dx > 0) {
                        // A rightward drag applies only while the left edge stays left of the
                        // view: left -100 with dx 30 gives -70, so the image pans and the event is
                        // consumed; left -10 gives 20, so nothing moves and the pager may turn the
                        // page.
                        if (curLeftPos + dx < 0) {
                            consume = true;

                            offsetX = dx;
                        }
                    } else if (dx < 0) {
                        if (curRightPos + dx > image.getWidth()) {
                            consume = true;
                            offsetX = dx;
                        }
                    }

                    // if turn upper, the top side of image is beyond the top valid position
                    if (dy > 0) {
                        // Vertical pans use the same edge rule but never set consume.
                        if (curTopPos + dy < 0) {
                            offsetY = dy;
                        }
                    } else if (dy < 0) {
                        if (curBottomPos + dy > image.getHeight()) {
                            offsetY = dy;
                        }
                    }

                    image.postTranslate(offsetX, offsetY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays down.
                x0 = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                y0 = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        if (consume) {
            return true;
        }

        return super.onTouchEvent(event);

    }

    @Override
    public void setAdapter(PagerAdapter adapter) {

        try {
            // A non-PictureAdapter throws ClassCastException, which is logged; mAdapter keeps its
            // old value while ViewPager still takes the adapter.
            mAdapter = (PictureAdapter) adapter;
        } catch (Exception e) {
            LogUtil.e(TAG, "must use PictureAdapter or its sub-class");
        }

        super.setAdapter(adapter);
    }

    public View getSelectedView() {
        return mAdapter == null ? null : mAdapter.getPrimaryItem();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Kept for the gesture listener instead of being given to the View, so it fires only on
        // confirmed taps.
        mOnClickListener = listener;
    }
}
