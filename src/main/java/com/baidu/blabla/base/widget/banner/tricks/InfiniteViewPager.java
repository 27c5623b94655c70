/*
 * Wraps requested page indexes onto the adapter's item count and, when the adapter is an
 * InfinitePagerAdapter, shifts them by its real count, so pages are chosen away from index zero;
 * setting an adapter jumps straight to a start page.
 */
package com.baidu.blabla.base.widget.banner.tricks;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPagerEx {

    public static final int INIT_PAGE_NUM  = 120;

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(INIT_PAGE_NUM);
    }

    @Override
    public void setCurrentItem(int item) {
        // Example: with count 10 and real count 4, item 23 selects 4 + 23 % 10 = 7.
        super.setCurrentItem(getOffsetAmount() + item % getAdapter().getCount());
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Only smooth scrolls are wrapped; an instant jump uses the raw index.
        super.setCurrentItem(
                smoothScroll ? getOffsetAmount() + item % getAdapter().getCount() : item, smoothScroll);
    }

    public void nextItem() {
        super.setCurrentItem(getCurrentItem() + 1);
    }

    private int getOffsetAmount() {
        if (getAdapter() instanceof InfinitePagerAdapter) {
            InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
            return infAdapter.getRealCount();
        } else {
            return 0;
        }
    }
}
