/*
 * Watches one view inside an ObservableScrollView's content and tells a listener only when that
 * view crosses the scroll view's top, not on every scroll step. setStayView must be called first;
 * it makes this view the scroll view's single scroll listener, replacing any other.
 */
package com.baidu.blabla.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * The frame around a scroll view that watches one view inside the scrolled content (the stay
 * view): when that view scrolls up past the top of the scroll view, the listener's
 * onStayViewShow is called, so a pinned copy can be shown; when it comes back into view,
 * onStayViewGone. While the stay view is not inside the scroll view, nothing is reported.
 */
public class ScrollStayView extends FrameLayout implements ObservableScrollView.OnScrollChangedListener {

    public interface StayViewListener {
        void onStayViewShow();

        void onStayViewGone();
    }

    private View mStayView;

    private StayViewListener mStayViewListener;

    /**
     * Whether the stay view was last reported as scrolled past the top.
     */
    private boolean mStayShown;

    public ScrollStayView(Context context) {
        super(context);
    }

    public ScrollStayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollStayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clearing the flag means the next scroll that finds the view past the top reports
     * onStayViewShow, even if the previous stay view was already being shown.
     */
    public void setStayView(View stayView, ObservableScrollView scrollView, StayViewListener listener) {
        mStayView = stayView;
        mStayViewListener = listener;
        mStayShown = false;
        scrollView.setOnScrollChangedListener(this);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        if (mStayView == null || mStayViewListener == null) {
            return;
        }
        // The stay view's top within the scrolled content.
        int top = 0;
        View view = mStayView;
        ViewParent parent = view.getParent();
        // Walks up from the stay view, adding each view's top, until it reaches the scroll view's
        // direct child, whose top is added after the loop. A view at 40 inside a block at 360
        // therefore sits at 400 in the content.
        while (parent != scrollView) {
            if (!(parent instanceof View)) {
                // Not inside this scroll view (moved elsewhere): nothing to report.
                return;
            }
            top += view.getTop();
            view = (View) parent;
            parent = view.getParent();
        }
        top += view.getTop();
        // With top 400, a scroll y of 400 or more counts as shown and 399 as gone. Because y must
        // also be above 0, nothing is ever reported as shown while the view is unscrolled.
        boolean shown = y > 0 && top <= y;
        if (shown != mStayShown) {
            mStayShown = shown;
            if (shown) {
                mStayViewListener.onStayViewShow();
            } else {
                mStayViewListener.onStayViewGone();
            }
        }
    }
}
