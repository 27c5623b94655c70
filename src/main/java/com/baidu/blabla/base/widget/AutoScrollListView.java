/*
 * Scrolls a list by itself, one row per timer tick, and ignores touch input. Each constructor sets
 * a 2000 ms period and calls init, which schedules the first tick and sets the default step to 48
 * dp in pixels. Each tick fades and slides out the top visible row, smooth-scrolls by that row's
 * height, and schedules the next tick while timerRunning is true. When a single row other than the
 * first is left visible, it stops and notifies the OnStopListener. The fade-and-stop branch
 * applies only from the third tick on and only after the list has moved past position 0.
 */
package com.baidu.blabla.base.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.common.util.DeviceUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class AutoScrollListView extends ListView {
    private final static String TAG = "AutoScrollListView";
    
    /**
     * Static, so it is shared by every instance and overwritten by each instance's init.
     */
    private static int SCROLL_DISTANCE = 185;
    private final int mScrollPeriod;
    private boolean timerRunning;
    private OnStopListener mStopListener;

    /**
     * Counts ticks; the run method uses it to skip its first two ticks, while the visible rows are
     * not yet measured.
     */
    public int mCountTimes;
    
    public AutoScrollListView(Context context) {
        super(context);
        mScrollPeriod = 2000;
        timerRunning = false;
        mCountTimes = 0;
        init(context);
    }
    
    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrollPeriod = 2000;
        timerRunning = false;
        mCountTimes = 0;
        init(context);
    }
    
    public AutoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScrollPeriod = 2000;
        timerRunning = false;
        mCountTimes = 0;
        init(context);
    }

    private void init(Context context) {
        startAutoScroll();
        // Setting the distance after scheduling is harmless, because the first tick runs only
        // after a full period.
        SCROLL_DISTANCE = DeviceUtil.dipToPx(context, 48);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch unconsumed, so the user cannot scroll or tap the
        // list.
        return false;
    }

    Handler handler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // 第一次由于listview可见视图还没计算好，
            if (AutoScrollListView.this.getFirstVisiblePosition() > 0
                    && mCountTimes > 1) {
                int scrollDistance = SCROLL_DISTANCE;
                if (AutoScrollListView.this.getChildAt(0) != null) {
                    // Scrolling by the top row's bottom plus one moves it fully off screen; for
                    // example, a bottom at 120 px gives a step of 121 px.
                    scrollDistance = AutoScrollListView.this.getChildAt(0)
                            .getBottom() + 1;
                    final View item = AutoScrollListView.this.getChildAt(0);
                    final float origin = item.getX();
                    ViewPropertyAnimator.animate(item).alpha(0)
                            .translationX(item.getWidth()).setDuration(1000)
                            .setListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Puts the faded row back at full opacity and its original x,
                                    // so the recycled view shows normally when it is reused.
                                    item.setAlpha(1f);
                                    item.setX(origin);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }
                            });
                }
                // It keeps scrolling while more than one row is visible; it stops once the first
                // and last visible positions match and are not position 0.
                if (AutoScrollListView.this.getLastVisiblePosition() == 0
                        || AutoScrollListView.this.getLastVisiblePosition() != 
                            AutoScrollListView.this.getFirstVisiblePosition()) {
                    AutoScrollListView.this.smoothScrollBy(
                            scrollDistance, 1000);
                } else {
                    // 只剩最后一项可见时停止list滚动
                    stopAutoscroll();
                    if (mStopListener != null) {
                        mStopListener.onStop();
                    }
                }
                
            } else if (AutoScrollListView.this.getFirstVisiblePosition() == 0 && 
                    AutoScrollListView.this.getChildAt(0) != null) {
                // 第一次先判断list是否为空
                AutoScrollListView.this.smoothScrollBy(SCROLL_DISTANCE, 1000);
            }
            mCountTimes++;
            // A stopAutoscroll call made during this tick has already cleared the flag, so no
            // further tick is posted.
            if (timerRunning) {
                handler.postDelayed(this, mScrollPeriod);
            }
        }
    };

    /**
     * 开始自动滚动
     */
    public void startAutoScroll() {
        // This guard prevents a second call from posting a second, overlapping chain of ticks.
        if (!timerRunning) {
            timerRunning = true;
            handler.postDelayed(mRunnable, mScrollPeriod);
        }
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoscroll() {
        if (timerRunning) {
            timerRunning = false;
            handler.removeCallbacks(mRunnable);
        }
    }

    /**
     * 销毁
     */
    public void cancelScroll() {
        // Unlike stopAutoscroll, this leaves timerRunning unchanged.
        handler.removeCallbacks(mRunnable);
        mRunnable = null;
        handler = null;
    }

    /**
     * The listener is called from within a tick at the moment auto-scrolling stops at the last
     * visible row.
     */
    public void setOnStopListener(OnStopListener l) {
        mStopListener = l;
    }

    public interface OnStopListener {
        public void onStop();
    }

}
