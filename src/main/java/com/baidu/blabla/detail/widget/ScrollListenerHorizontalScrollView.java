/*
 * Reports a coarse IDLE or FLING state after each finger lift by repeatedly posting one Runnable
 * on the caller's handler. A touch-down cancels pending checks, each lift restarts them from the
 * current position, and detaching stops them. Without a handler, nothing is reported. Each lift
 * yields zero or more FLING reports followed by one IDLE.
 */
package com.baidu.blabla.detail.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 可监听滚动状态的HorizontalScrollView
 * <p/>
 * After the finger is lifted it checks the scroll position every {@link #CHECK_DELAY} ms through
 * the handler set with {@link #setHandler(Handler)}: while the position still changes it reports
 * {@link ScrollType#FLING}, and once it stays put it reports {@link ScrollType#IDLE}.
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

    /**
     * A position unchanged across one 50 ms interval counts as stopped.
     */
    private static final int CHECK_DELAY = 50;

    /**
     * 滚动状态
     */
    public enum ScrollType {
        IDLE, FLING
    }

    /**
     * 滚动状态监听
     */
    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);
    }

    private Handler mHandler;

    private ScrollViewListener mScrollViewListener;

    /**
     * Scroll X at the finger lift or at the last check.
     */
    private int mLastPosX;

    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int posX = getScrollX();
            // If a lift happens at x 300 and the next check sees 420, FLING is reported, 420 is
            // stored and the check is posted again; a later check that still sees 420 reports IDLE
            // and stops. A lift with no movement reports IDLE after the first 50 ms.
            if (posX == mLastPosX) {
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollChanged(ScrollType.IDLE);
                }
                return;
            }
            mLastPosX = posX;
            if (mScrollViewListener != null) {
                mScrollViewListener.onScrollChanged(ScrollType.FLING);
            }
            // If the handler was cleared in the meantime, polling stops without an IDLE report.
            if (mHandler != null) {
                mHandler.postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public ScrollListenerHorizontalScrollView(Context context) {
        super(context);
    }

    public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setOnScrollStateChangedListener(ScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    /**
     * 当前横向滚动位置
     */
    public int getCurrentPosX() {
        return getScrollX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            if (mHandler != null) {
                // Cancelling here stops an earlier lift's polling from reporting while the finger
                // drags again.
                mHandler.removeCallbacks(mScrollRunnable);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mHandler != null) {
                // Removing before posting ensures two quick lifts never leave two copies polling.
                mHandler.removeCallbacks(mScrollRunnable);
                mLastPosX = getScrollX();
                mHandler.postDelayed(mScrollRunnable, CHECK_DELAY);
            }
        }
        // The scroll behaviour itself is untouched; this override only observes the events.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mHandler != null) {
            // This stops polling, so the handler no longer calls into or holds the detached view.
            mHandler.removeCallbacks(mScrollRunnable);
        }
        super.onDetachedFromWindow();
    }
}
