/*
 * Shows one picture full screen, loaded from the URL passed in the intent, and lets the user pinch
 * to zoom, drag with one finger and tap once to close. Every touch event goes first to a
 * GestureDetector, whose confirmed single tap finishes the activity. Once the bitmap exists,
 * onTouchEvent does the zooming and dragging itself. x0/y0 hold the last drag point, and
 * mStartDistance/mScale hold the pinch baseline; ACTION_DOWN resets all of these, so each gesture
 * starts from the view's current scale.
 */
package com.baidu.blabla.message;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.detail.lemma.widget.PictureView;

/**
 * 单图显示Activity
 */
public class SinglePictureActivity extends BlablaActivity{
    /**
     * 图片url常量
     */
    public static final String INTENT_KEY_URL = "url";

    /**
     * The view that holds the bitmap; the touch handler reads its scale, size and matrix and
     * changes its zoom and translation.
     */
    private PictureView mView;

    /**
     * 接受到屏幕上的第一个Touch点x,y坐标时，记录
     */
    private float x0, y0;

    /**
     * Used only to detect a confirmed single tap, which closes the page.
     */
    private GestureDetector mGestureDetector;

    /**
     * mStartDistance记录两点手指触屏之间的距离
     */
    private float mStartDistance;
    /**
     * mScale记录图片的伸缩倍数
     */
    private float mScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_picture);
        // Must run after setContentView, because initView looks up the picture view in that
        // layout.
        initView();
    }

    @Override
    protected void initView() {
        mView = (PictureView) findViewById(R.id.picture_view);
        String url = getIntent().getStringExtra(INTENT_KEY_URL);
        // Until this load delivers a bitmap, onTouchEvent skips zooming and dragging.
        ImageHelper.loadOriginalImage(mView, url);
        mGestureDetector = new GestureDetector(this, mOnGestureListener);
        // Plays the zoom_out animation for the picture page opening, with no animation for the
        // page underneath.
        overridePendingTransition(R.anim.zoom_out, R.anim.none);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector gets the event before the bitmap check, so tap-to-close works even while
        // the image is still loading.
        mGestureDetector.onTouchEvent(event);
        if (mView.getImageBitmap() == null) {
            return super.onTouchEvent(event);
        }
        // ACTION_MASK strips the pointer-index bits, so ACTION_POINTER_UP matches whichever finger
        // lifts.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Zero tells the next two-finger MOVE to record a new baseline distance instead of
                // zooming.
                mStartDistance = 0.0f;
                mScale = mView.getScale();
                // 记录第一个触点的坐标值
                x0 = event.getX();
                y0 = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起一指后，以留下的手指为拖动起点
                int index = event.getActionIndex() == 0 ? 1 : 0;
                x0 = event.getX(index);
                y0 = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    // 使用勾股定理求出两触点之间的距离
                    float distance = (float) Math.sqrt(x * x + y * y);
                    if (mStartDistance == 0.0f) {
                        // The first two-finger MOVE only records the baseline, and no zoom is
                        // applied on that event.
                        mStartDistance = distance;
                    } else {
                        // 计算倍数
                        float ratio = distance / mStartDistance;
                        // 以第一个触点作为缩放中心点
                        float centerX = event.getX(1) + x;
                        float centerY = event.getY(1) + y;
                        mView.zoomTo(mScale * ratio, centerX, centerY);
                    }
                } else if (event.getPointerCount() == 1) {
                    //拖动事件
                    //获取移动位置坐标值
                    float x = event.getX();
                    float y = event.getY();

                    // This is the offset since the last recorded point, not since ACTION_DOWN, so
                    // each MOVE moves the image by one step.
                    float xMove = x - x0;
                    float yMove = y - y0;

                    //重新记录坐标
                    x0 = x;
                    y0 = y;

                    //需要对图片移动的范围做判断
                    float currentScale = mView.getScale();
                    // This is the on-screen size of the image at the current zoom.
                    float scaleWidth = mView.getImageWidth() * currentScale;
                    float scaleHeight = mView.getImageHeight() * currentScale;

                    //获取当前的移动矩阵中的图片坐标位置
                    float[] values = new float[9];
                    // In Android's Matrix layout, index 2 is the x translation and index 5 is the
                    // y translation.
                    mView.getImageMatrix().getValues(values);
                    float currentX = values[2];//图片左边到View左边的距离
                    float currentRightX = currentX + scaleWidth;//图片右边的x坐标
                    float currentY =  values[5];
                    float currentBottomY = currentY + scaleHeight;

                    boolean isOutOfRange = false;
                    float dx = 0.0f;
                    float dy = 0.0f;

                    // A rightward drag is applied only if the left edge stays left of the view.
                    // For example, currentX -50 with xMove 30 gives -20, so it moves; with xMove
                    // 80 it would give 30, so dx stays 0.
                    if (xMove > 0) {
                        //向右移动
                        if (currentX + xMove < 0) {
                            isOutOfRange = true;
                            dx = xMove;
                        }
                    } else if (xMove < 0) {
                        //向左滑动
                        if (currentRightX + xMove > mView.getWidth()) {
                            isOutOfRange = true;
                            dx = xMove;
                        }
                    }

                    // Vertical limits work the same way against the top and bottom, but they set
                    // only dy; isOutOfRange depends on the horizontal check alone.
                    if (yMove > 0) {
                        //向下移动
                        if (currentY + yMove < 0) {
                            dy = yMove;
                        }
                    } else if (yMove < 0) {
                        //向上滑动
                        if (currentBottomY + yMove > mView.getHeight()) {
                            dy = yMove;
                        }
                    }

                    // A blocked axis has a shift of 0, so the image moves only along the axes that
                    // passed their checks.
                    mView.postTranslate(dx, dy);

                    // isOutOfRange is true exactly when a horizontal shift was applied; the event
                    // is then consumed and never reaches super.
                    if (isOutOfRange) {
                        return true;
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private GestureDetector.OnGestureListener mOnGestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    //单击返回
                    finish();
                    // The activity is already finishing, so the tap is reported as not handled.
                    return false;
                }
            };
}
