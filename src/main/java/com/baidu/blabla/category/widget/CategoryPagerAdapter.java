/*
 * Supplies one SuperCategoryCardFragment per tab of a CategoryModel to a ViewPager, titling each
 * page with the tab's name. Fragments are created lazily in getItem and kept by position in
 * mFragments, which initData sizes to the tab count. With a null model nothing is initialised and
 * getCount returns 0.
 */
package com.baidu.blabla.category.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.baidu.blabla.category.SuperCategoryCardFragment;
import com.baidu.blabla.category.model.CategoryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private CategoryModel mCategoryModel;
    private List<Fragment> mFragments;
    private int mCid;
    private Context mContext;

    public CategoryPagerAdapter(FragmentManager fm, CategoryModel categoryModel,Context context) {
        super(fm);
        if (categoryModel != null) {
            mCategoryModel = categoryModel;
            mContext = context;
            initData();
        }
    }

    private void initData() {
        // Filled with nulls so that set(position, ...) in getItem works for every position below
        // getCount; a 3-tab model gives [null, null, null].
        mFragments = new ArrayList<Fragment>(Collections.<Fragment>nCopies(getCount(), null));
        mCid = mCategoryModel.mCid;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCategoryModel.mlists.get(position).mCname;
    }

    @Override
    public int getCount() {
        return (mCategoryModel != null ? mCategoryModel.mlists.size() : 0);
    }

    @Override
    public Fragment getItem(int position) {
        // A fragment is created and kept at its position the first time that position is asked for.
        if (mFragments == null || mFragments.get(position) == null || mCategoryModel == null
                || mCategoryModel.mlists == null) {
            // The fragment gets the tab's own cid and its position, not the parent category's cid.
            SuperCategoryCardFragment fragment = SuperCategoryCardFragment.newInstance(
                    mCategoryModel.mlists.get(position).mCid, position, mContext);
            mFragments.set(position, fragment);
            return fragment;
        } else {
            return mFragments.get(position);
        }

    }
}
