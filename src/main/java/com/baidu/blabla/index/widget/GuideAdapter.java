/*
 * Serves a caller-built list of page views to a ViewPager, using each view itself as its page key.
 * Pages are added on instantiate and removed on destroy. POSITION_NONE makes every page rebuild on
 * notifyDataSetChanged, so after setListViews the caller must notify for the swap to show.
 */
package com.baidu.blabla.index.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GuideAdapter extends PagerAdapter {

	private int mSize;
	private ArrayList<View> mPages;

	public GuideAdapter(Context context, ArrayList<View> listViews) {
		mPages = listViews;
		// Size is captured once, so later additions or removals on the same list are not seen
		// until setListViews is called again; a null list gives zero pages.
		mSize = listViews == null ? 0 : listViews.size();
	}

	public void setListViews(ArrayList<View> listViews) {
		mPages = listViews;
		mSize = listViews == null ? 0 : listViews.size();
	}

	public int getCount() {
		return mSize;
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public View instantiateItem(View collection, int position) {
		View view = mPages.get(position);
		((ViewPager) collection).addView(view);
		return view;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
