/*
 * A ViewPager of pictures that lets the current page be pinch-zoomed and dragged before page
 * swiping takes over. onTouchEvent first feeds every event to a GestureDetector that watches for
 * single taps, then asks the PictureAdapter for its primary item. When that item is a PictureView
 * with a bitmap, two fingers zoom it and one finger pans it, and the pager keeps the event only
 * while the image can still move sideways. mScale, mStartDistance, x0 and y0 carry gesture state
 * from ACTION_DOWN through the later moves.
 */
package com.baidu.blabla.lemma.widget;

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
import com.baidu.blabla.detail.lemma.widget.PictureView;
import com.baidu.common.util.LogUtil;

/**
 * 负责图片手势滑动
 */
public class PicturePager extends ViewPager{
    private final static String TAG = PicturePager.class.getSimpleName();

    private PictureAdapter mAdapter;

    private GestureDetector mGestureDetector;

    /**
     * Finger spacing at the first two-finger move of a gesture. A value of 0 means it is not yet
     * recorded, and it is reset on each ACTION_DOWN.
     */
    private float mStartDistance;

    /**
     * Image scale taken at ACTION_DOWN, which is the base that pinch ratios multiply.
     */
    private float mScale;

    /**
     * Last single-pointer position, updated on every pan step so each move uses only the delta
     * since the previous one.
     */
    private float x0, y0;

    private Activity mActivity;

    //单击监听事件
    private OnClickListener mOnClickListener;

    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The Activity is finished before the listener runs, so a listener sees it already
            // finishing.
            mActivity.finish();

            if (mOnClickListener != null) {
                mOnClickListener.onClick(PicturePager.this);
            }

            return false;
        }
    };

    public PicturePager(Context context) {
        super(context);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        this.init();
    }

    public PicturePager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mActivity = (Activity)context;
        this.init();
    }

    /**
     * 初始化内部变量
     */
    private void init(){
        mGestureDetector = new GestureDetector(this.getContext(), mOnGestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        View view = getSelectedView();
        boolean consume = false;
        if (view instanceof PictureView) {
            PictureView image = (PictureView) view;
            if (image.getImageBitmap() == null) {
                // With no bitmap there is nothing to zoom or pan, so the event goes straight to
                // normal paging.
                return super.onTouchEvent(event);
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mStartDistance = 0;
                    mScale = image.getScale();
                    x0 = event.getX();
                    y0 = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 2) {
                        float x = event.getX(0) - event.getX(1);
                        float y = event.getY(0) - event.getY(1);
                        float distance = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
                        // The first two-finger move only records the baseline; zooming starts from
                        // the next move.
                        if (mStartDistance == 0) {
                            mStartDistance = distance;
                        } else {
                            float scale = distance / mStartDistance;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
                            // Zooms about the midpoint between the fingers.
                            float centerX = (event.getX(0) + event.getX(1)) / 2;
                            float centerY = (event.getY(0) + event.getY(1)) / 2;
                            // Example: the fingers start 200px apart and are now 300px apart, and
                            // the scale at touch down was 1.0, so this calls zoomTo(1.5) about
                            // their midpoint.
                            image.zoomTo(mScale * scale, centerX, centerY);
                        }
                    } else if (event.getPointerCount() == 1) {
                        float x = event.getX();
                        float y = event.getY();
                        float dX = x - x0;
                        float dY = y - y0;
                        x0 = x;
                        y0 = y;

                        float imageWidth = image.getImageWidth() * image.getScale();
                        float imageHeight = image.getImageHeight() * image.getScale();
                        Matrix matrix = image.getImageMatrix();
                        float[] values = new float[9];
                        matrix.getValues(values);
                        // Entries 2 and 5 of the 3x3 matrix are the x and y translations, that is,
                        // where the image's left and top edges sit in the view.
                        float marginLeft = values[2];
                        float marginRight = marginLeft + imageWidth;
                        float marginTop = values[5];
                        float marginBottom = marginTop + imageHeight;
                        float translateX = 0;
                        float translateY = 0;
                        // 图片还能横向移动时自己消费事件，否则交给ViewPager翻页
                        if (dX > 0) {
                            // Dragging right is allowed only while the left edge stays off-screen.
                            // With marginLeft -50, dX 30 pans the edge to -20 and consumes the
                            // event. With dX 60 the edge would reach 10, so nothing moves and the
                            // pager may page instead.
                            if (marginLeft + dX < 0) {
                                translateX = dX;
                                consume = true;
                            }
                        } else if (dX < 0) {
                            // Mirror rule for dragging left: the right edge must stay beyond the
                            // view's width.
                            if (marginRight + dX > image.getWidth()) {
                                translateX = dX;
                                consume = true;
                            }
                        }
                        // Vertical panning follows the same edge rule but never sets consume, so it
                        // does not stop the pager from getting the event.
                        if(dY > 0) { // 向下拉
                            if(marginTop + dY < 0){
                                translateY = dY;
                            }
                        } else if (dY < 0) { // 向上拉
                            if(marginBottom + dY > image.getHeight()) {
                                translateY = dY;
                            }
                        }
                        image.postTranslate(translateX, translateY);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The drag goes on from the finger that stays down.
                    x0 = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                    y0 = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                    break;
                default:
                    break;
            }
        }
        // Returning true keeps the event from ViewPager; otherwise the pager processes it for
        // swiping.
        return consume ? consume : super.onTouchEvent(event);
    }

    /**
     * adapter须为PictureAdapter或其子类
     * @param adapter
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        try{
            // A non-PictureAdapter fails this cast. The failure is only logged, and the adapter is
            // still installed below.
            mAdapter = (PictureAdapter) adapter;
        }
        catch (Exception e){
            LogUtil.e(TAG, "must use PictureAdapter or its sub-class");
        }
        super.setAdapter(adapter);
    }

    public View getSelectedView() {
        // Null when there is no adapter, in which case onTouchEvent skips zoom and pan and defers
        // to ViewPager.
        return mAdapter == null ? null : mAdapter.getPrimaryItem();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is not handed to View, so it is called only from the single-tap path above.
        mOnClickListener = listener;
    }
}
