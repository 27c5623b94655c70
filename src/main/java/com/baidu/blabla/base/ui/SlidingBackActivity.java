/*
 * Implements a swipe-right-to-close gesture by inspecting every touch in dispatchTouchEvent before
 * the views see it. A down event arms tracking unless a view under the finger can still scroll
 * left. Later moves either give up on a mainly vertical drag or turn the touch into a swipe, which
 * cancels the touch for the content and then consumes the rest. On up, the distance moved decides
 * whether finish is called.
 */
package com.baidu.blabla.base.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.blabla.base.BlablaActivity;

/**
 * A screen that a swipe to the right closes. It adds no content of its own; the touches are
 * watched in dispatchTouchEvent. A swipe that starts on a view that can still scroll to the left
 * (a horizontal list of pictures, a pager) belongs to that view and closes nothing.
 */
public abstract class SlidingBackActivity extends BlablaActivity {

    /**
     * The down point, in the same coordinates as the window's decor view, which is what
     * canScrollLeftAt compares against.
     */
    private float mDownX;

    private float mDownY;

    /**
     * True while the current touch may still become a closing swipe.
     */
    private boolean mTracking;

    /**
     * True once the current touch is a closing swipe; the views below no longer get it.
     */
    private boolean mSwiping;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking removes the pointer index, so extra-finger down and up actions match no case
        // here and pass through.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // Tracking stays off when the touch lands on anything that can still scroll left.
                mTracking = !canScrollLeftAt(getWindow().getDecorView(), (int) mDownX, (int) mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mSwiping) {
                    float dx = ev.getX() - mDownX;
                    float dy = Math.abs(ev.getY() - mDownY);
                    int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                    // Example with a slop of 16: dx 10 and dy 20 is vertical and ends tracking,
                    // while dx 40 and dy 10 passes both tests (40 > 16 and 40 > 20) and starts a
                    // swipe.
                    if (dy > slop && dy >= Math.abs(dx)) {
                        // A vertical move: the touch belongs to the content.
                        mTracking = false;
                    } else if (dx > slop && dx > 2 * dy) {
                        mSwiping = true;
                        // The content receives a cancel, so its pressed states and long presses
                        // end before the events stop reaching it.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSwiping) {
                    mSwiping = false;
                    mTracking = false;
                    // A swipe over a quarter of the screen width closes the screen.
                    if (ev.getX() - mDownX > getWindow().getDecorView().getWidth() / 4f) {
                        finish();
                    }
                    // The up event is consumed in both cases, because the content already received
                    // a cancel.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                mSwiping = false;
                break;
        }
        // Once a swipe has started, every later move is consumed and never reaches the content.
        if (mSwiping) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Whether a shown view under the point (window coordinates) can scroll its content to the
     * left, i.e. would take a swipe to the right for itself.
     */
    private boolean canScrollLeftAt(View view, int x, int y) {
        // Hidden and gone views are skipped, together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
        // The view's on-screen rectangle is built from its window location, so it can be compared
        // directly with the down point.
        if (!rect.contains(x, y)) {
            return false;
        }
        // -1 asks whether the view can scroll towards its start, that is, whether content is left
        // to reveal by a right swipe.
        if (view.canScrollHorizontally(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are checked from last to first, so the ones drawn on top are tested first;
            // the search stops at the first match.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (canScrollLeftAt(group.getChildAt(i), x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
}
