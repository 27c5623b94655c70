/*
 * Turns a downward drag at the top of a child view into a growing header and, on release at full
 * height, starts a refresh. Touches go first through onInterceptTouchEvent, which takes over a
 * downward move past the touch slop once the child shows its top. They then go through
 * onTouchEvent, which converts the finger distance into header height and a state. The state runs
 * from RESET to PULL_TO_REFRESH or RELEASE_TO_REFRESH, then REFRESHING, then back to RESET; while
 * refreshing, no touches are taken until onRefreshComplete. Subclasses create the child, place the
 * header inside it and decide when a pull may begin.
 */
package com.baidu.blabla.base.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A LinearLayout holding a refreshable view (T) that can be pulled down from its top to refresh.
 * The pull shows a header (a progress bar and a label) that the subclass places at the top of
 * the refreshable view; pulling it fully into view and releasing calls the listener's
 * onPullDownToRefresh, and the header stays until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pulls are allowed.
     */
    public enum Mode {
        /**
         * No pulling.
         */
        DISABLED,
        /**
         * Pulling down from the top (the default).
         */
        PULL_FROM_START
    }

    /**
     * This class only ever calls onPullDownToRefresh; onPullUpToRefresh is not invoked anywhere
     * here.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * RESET and PULL_TO_REFRESH show the pull label, RELEASE_TO_REFRESH shows the release label,
     * and REFRESHING shows the refreshing label plus the progress bar (see
     * LoadingLayout.showState).
     */
    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /**
     * The pulled distance is divided by this, so the header follows the finger at half speed.
     */
    private static final float FRICTION = 2.0f;

    /**
     * At a density of 2.0 this becomes 120 px, the height the header must reach, after friction,
     * for RELEASE_TO_REFRESH.
     */
    private static final int HEADER_HEIGHT_DP = 60;

    private T mRefreshableView;

    private Mode mMode = Mode.PULL_FROM_START;

    private State mState = State.RESET;

    private OnRefreshListener2<T> mOnRefreshListener;

    /**
     * The header as placed in the refreshable view; its height is the pulled distance, made by a
     * top padding of (distance - header height) over the header's content.
     */
    private final LinearLayout mHeaderContainer;

    private final LoadingLayout mHeaderLayout;

    /**
     * Full header height in pixels. setHeaderHeight(0) hides the header with a top padding of
     * minus this value, and reaching it flips the state to release.
     */
    private final int mHeaderHeight;

    private final int mTouchSlop;

    /**
     * The touch-down point, replaced by the point where the drag was accepted; the pull distance
     * is measured from mInitialY.
     */
    private float mInitialX;

    private float mInitialY;

    /**
     * Shared by both touch methods so that an intercepted drag continues in onTouchEvent. It is
     * cleared on up or cancel, and whenever pulling is disabled or a refresh is running.
     */
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);

        mHeaderLayout = new LoadingLayout(context);
        mHeaderContainer = new LinearLayout(context);
        // A short pull shows the lower part of the header's content first.
        mHeaderContainer.addView(mHeaderLayout,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        // Hides the header before it is attached: a padding of minus the header height pushes all
        // of its content above the container's top.
        setHeaderHeight(0);

        // createRefreshableView runs inside this constructor, before any subclass field
        // initializers, so an override must not rely on the subclass's own fields.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addHeaderToRefreshableView(mRefreshableView, mHeaderContainer);
    }

    /**
     * Creates the view that is pulled, with the attributes given to this layout.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Places the header (wrapping its content's height) at the top of the refreshable view's
     * content.
     */
    protected abstract void addHeaderToRefreshableView(T refreshableView, View header);

    /**
     * Whether the refreshable view shows the top of its content, so a pull down can start.
     */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * The texts of the pull header. There is only a start (header) layout; without includeStart
     * the labels go to a layout that is not shown.
     */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // With includeStart false, every call returns a new detached layout, so labels set on it
        // change nothing on screen; includeEnd is not read.
        return includeStart ? mHeaderLayout : new LoadingLayout(getContext());
    }

    /**
     * Ends a refresh: the header is hidden again.
     */
    public final void onRefreshComplete() {
        // Also used when a pull is released short of full height or cancelled. It resets both the
        // label and the header size.
        setState(State.RESET);
        setHeaderHeight(0);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // While pulling is disabled or a refresh is running, touches stay with the child, so the
        // list keeps scrolling normally during a refresh.
        if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
            mIsBeingDragged = false;
            return false;
        }
        // Masking removes the pointer-index bits that multi-touch events carry, so the action
        // constants match.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = event.getX();
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                float dx = Math.abs(event.getX() - mInitialX);
                // A pull needs a move larger than the slop, more downward than sideways, and a
                // child at its top. For example, with a slop of 16, a move of dy 20 and dx 5 is
                // taken. An upward move (negative dy) never starts a pull.
                if (!mIsBeingDragged && dy > mTouchSlop && dy > dx && isReadyForPullStart()) {
                    mIsBeingDragged = true;
                    // The pull starts here, not at the touch-down point.
                    mInitialY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Once this returns true, the child receives ACTION_CANCEL and the rest of the gesture is
        // delivered to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch: a pull may start from here.
                mInitialX = event.getX();
                mInitialY = event.getY();
                // Keeping the gesture only when a pull could start means later moves arrive here;
                // returning false lets the rest of the gesture go elsewhere.
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    float dy = event.getY() - mInitialY;
                    // The same test as in onInterceptTouchEvent, for gestures that began on this
                    // layout itself rather than on a child.
                    if (dy > mTouchSlop && dy > Math.abs(event.getX() - mInitialX) && isReadyForPullStart()) {
                        mIsBeingDragged = true;
                        mInitialY = event.getY();
                    }
                    return true;
                }
                // At density 2, a finger 300 px below the drag start gives height 150 (padding
                // +30, RELEASE_TO_REFRESH), and 100 px gives 50 (padding -70, PULL_TO_REFRESH).
                // Moving above the start clamps the height to 0.
                int height = Math.max(0, Math.round((event.getY() - mInitialY) / FRICTION));
                setHeaderHeight(height);
                // This runs on every move even when the state is unchanged, so the label is
                // rewritten each time.
                setState(height >= mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsBeingDragged) {
                    return false;
                }
                mIsBeingDragged = false;
                // Only a lift while in RELEASE_TO_REFRESH refreshes; a cancel resets even at full
                // pull.
                if (mState == State.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The header snaps to exactly its full height (padding 0) for the refresh,
                    // however far it was pulled.
                    setHeaderHeight(mHeaderHeight);
                    setState(State.REFRESHING);
                    // Without a listener, the header stays in REFRESHING and touches stay ignored
                    // until onRefreshComplete is called.
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onPullDownToRefresh(this);
                    }
                } else {
                    onRefreshComplete();
                }
                return true;
        }
        return false;
    }

    private void setHeaderHeight(int height) {
        // The padding is the pulled height minus the full height. Negative values hide the top of
        // the content, so a short pull shows only its lower part; values above zero add empty
        // space above it.
        mHeaderContainer.setPadding(0, height - mHeaderHeight, 0, 0);
    }

    private void setState(State state) {
        mState = state;
        mHeaderLayout.showState(state);
    }

    /**
     * The header's content: a progress bar shown while refreshing and the label of the state.
     */
    private static class LoadingLayout extends LinearLayout implements ILoadingLayout {

        private final ProgressBar mProgressBar;

        private final TextView mLabel;

        private final TextView mLastUpdatedLabel;

        private CharSequence mPullLabel = "下拉刷新";

        private CharSequence mReleaseLabel = "松开刷新";

        private CharSequence mRefreshingLabel = "正在刷新...";

        /**
         * Remembered so the label setters can redraw whichever label is showing now.
         */
        private State mState = State.RESET;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);
            // The progress bar is 24 dp square, with a 12 dp gap before the labels.
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            mProgressBar = new ProgressBar(context);
            mProgressBar.setIndeterminate(true);
            mProgressBar.setVisibility(View.GONE);
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
            progressParams.rightMargin = size / 2;
            addView(mProgressBar, progressParams);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            mLabel = new TextView(context);
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mLabel.setText(mPullLabel);
            texts.addView(mLabel);
            mLastUpdatedLabel = new TextView(context);
            mLastUpdatedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            mLastUpdatedLabel.setVisibility(View.GONE);
            texts.addView(mLastUpdatedLabel);
            addView(texts);
        }

        void showState(State state) {
            mState = state;
            // The progress bar is visible only while refreshing; every other state hides it.
            mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
            switch (state) {
                case RELEASE_TO_REFRESH:
                    mLabel.setText(mReleaseLabel);
                    break;
                case REFRESHING:
                    mLabel.setText(mRefreshingLabel);
                    break;
                default:
                    mLabel.setText(mPullLabel);
                    break;
            }
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
            // Redrawing with the current state makes the new text appear at once if the release
            // label is the one displayed.
            showState(mState);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            showState(mState);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
            showState(mState);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
            mLastUpdatedLabel.setText(lastUpdatedLabel);
            // A null or empty text hides the second line, so the main label stays centred alone.
            mLastUpdatedLabel.setVisibility(TextUtils.isEmpty(lastUpdatedLabel) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setLoadingDrawable(Drawable imageDrawable) {
            mProgressBar.setIndeterminateDrawable(imageDrawable);
        }

        @Override
        public void setTextTypeface(Typeface face) {
            mLabel.setTypeface(face);
            mLastUpdatedLabel.setTypeface(face);
        }
    }
}
