/*
 * Serves pre-built page views to a ViewPager. The page view itself is the key that instantiateItem
 * returns, so isViewFromObject is an identity check. destroyItem only detaches the view from the
 * container, while the list keeps it so the page can be added again.
 */
package com.baidu.blabla.message.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 表情面板的ViewPager Adapter，每页是一个表情GridView
 */
public class FacePagerAdapter extends PagerAdapter {

    private ArrayList<View> mViews;

    public FacePagerAdapter(ArrayList<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews != null ? mViews.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
