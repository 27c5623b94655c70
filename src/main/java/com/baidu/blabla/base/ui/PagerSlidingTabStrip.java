/*
 * Draws one TextView tab per page of a ViewPager inside a horizontal LinearLayout, and paints a
 * sliding underline in onDraw. setViewPager installs the strip's own page listener and builds the
 * tabs from the pager's adapter. Scroll events update the current position and offset fields,
 * scroll the row and request a redraw, and onDraw reads those fields to place the underline. The
 * adapter must be set on the pager before setViewPager, because the tabs are built only at that
 * point.
 */
package com.baidu.blabla.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: one tab per page, titled by the adapter's getPageTitle. Tapping
 * a tab shows its page; the current tab is underlined and coloured, and the row scrolls to keep
 * it in view. The strip listens to the pager itself and hands the pager's events on to the
 * listener set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int TEXT_COLOR = 0xFF666666;

    /**
     * Also the colour of the underline paint.
     */
    private static final int SELECTED_TEXT_COLOR = 0xFF3D8AF7;

    /**
     * Child i is the tab for page i; scrollToTab, onDraw and setSelectedTextColor rely on that
     * index match.
     */
    private final LinearLayout mTabsContainer;

    private final Paint mIndicatorPaint = new Paint();

    private final int mIndicatorHeight;

    private final int mTabPadding;

    private ViewPager mPager;

    /**
     * Receives every pager event after the strip has handled it.
     */
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    /**
     * The page at the left of the current scroll position, with mCurrentPositionOffset as the
     * fraction (0 to 1) of the way towards the next page.
     */
    private int mCurrentPosition;

    private float mCurrentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the tabs fill the width when they are narrower than the strip, so their weights
        // share out the spare space.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Needed so that onDraw, which paints the underline, is called.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // Pixel sizes come from dp: at density 3 the underline is 6 px high and the side padding
        // of each tab is 36 px.
        mIndicatorHeight = (int) (2 * density);
        mTabPadding = (int) (12 * density);
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setColor(SELECTED_TEXT_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // This replaces any listener already set on the pager; other code listens through
        // setOnPageChangeListener on the strip instead.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentPositionOffset = positionOffset;
                // Example: page 2 with offset 0.5, a tab left of 200 and a tab width of 100 gives
                // scrollX = 200 + 50 - 100 = 150.
                scrollToTab(position, positionOffset);
                invalidate();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The colour follows the pager's current item, which has already changed when this
                // callback runs.
                setSelectedTextColor();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // When scrolling settles, the offset is set to 0 so the underline rests under
                    // exactly one tab.
                    mCurrentPosition = mPager.getCurrentItem();
                    mCurrentPositionOffset = 0f;
                    scrollToTab(mCurrentPosition, 0f);
                    invalidate();
                }
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * Builds the tabs again from the pager's adapter.
     */
    private void buildTabs() {
        // Old tabs are removed first, so a second setViewPager call does not add duplicates.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        // With no adapter there are no tabs, and onDraw finds no child to underline.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A final copy, so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Weight 1 with WRAP_CONTENT gives every tab its text width plus an equal share of any
            // spare width.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Only the state and the colours are reset here; the row is not scrolled until the pager
        // reports a scroll.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        setSelectedTextColor();
    }

    /**
     * Colours the current page's tab title as selected and the others as normal.
     */
    public void setSelectedTextColor() {
        // Without a pager, tab 0 is coloured as selected.
        int current = mPager == null ? 0 : mPager.getCurrentItem();
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == current ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            }
        }
    }

    private void scrollToTab(int position, float offset) {
        // Null when the position has no tab, for example before the tabs are built.
        View tab = mTabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Keeps the tab about a tab's width from the left edge.
        int scrollX = tab.getLeft() + (int) (offset * tab.getWidth()) - tab.getWidth();
        // The first tabs would give a negative position, which is clamped to 0: tab 0 with a width
        // of 100 gives -100, so the scroll goes to 0.
        scrollTo(Math.max(0, scrollX), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A position with no tab draws no underline.
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab == null) {
            return;
        }
        // The underline slides from the current tab towards the next as the pager scrolls.
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (mCurrentPositionOffset > 0f && next != null) {
            // Example: the current tab spans 0 to 100, the next spans 100 to 250 and the offset is
            // 0.4, so the underline runs from 40 to 160.
            left = left + mCurrentPositionOffset * (next.getLeft() - left);
            right = right + mCurrentPositionOffset * (next.getRight() - right);
        }
        int height = getHeight();
        // The underline sits along the bottom edge of the strip, mIndicatorHeight pixels high.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }
}
