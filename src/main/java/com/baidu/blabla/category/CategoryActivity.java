/*
 * Reads a JSON list and a category name from the launching intent, decodes the list with Gson into
 * category models and picks the matching category. When one is found, it builds a tab strip over a
 * pager whose pages are SuperCategoryCardFragment instances. Selecting a tab calls getData on that
 * page's fragment, and resuming after the first entry refreshes the first page. A shared loading
 * view is shown and hidden around these loads. Requests tagged "CategoryManager" are cancelled
 * when the activity is destroyed.
 */
package com.baidu.blabla.category;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.base.ui.PagerSlidingTabStrip;
import com.baidu.blabla.category.model.CategoryModel;
import com.baidu.blabla.category.widget.CategoryPagerAdapter;
import com.baidu.blabla.index.model.HomeModel;
import com.baidu.blabla.index.search.SearchActivity;
import com.baidu.common.util.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BlablaActivity {
    private static final String TAG = "CategoryActivity";
    private static final String KEY_DATA  = "data";
    private String mJson; 
    private ViewPager mPager;
    private PagerSlidingTabStrip tabs;
    private CategoryPagerAdapter mAdapter;
    private List<CategoryModel> mCategoryList = new ArrayList<CategoryModel>();
    private CategoryModel mCategory = new CategoryModel();
    private String mCategoryPin;
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // getData must run before initView, because initView decides between building tabs and
        // hiding line2 by checking mCategory.
        getData();
        initView();        
    }
    
    @Override
    public void onResume() {
        // The refresh is skipped when mIsFirstIn is set or when there are no pages; the cast
        // assumes every adapter item is a SuperCategoryCardFragment.
        if (!mIsFirstIn && mAdapter != null && mAdapter.getCount() > 0) {
            SuperCategoryCardFragment fragment = (SuperCategoryCardFragment) mAdapter.getItem(0);
            fragment.refreshData();
        }
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued requests that carry this tag, so their listeners no longer fire once the
        // screen has gone.
        RequestManager.getRequestQueue().cancelAll("CategoryManager");
    }

    private void getData() {
        mJson = getIntent().getStringExtra("json_list");
        mCategoryPin = getIntent().getStringExtra("category_pin");
        // Without the json_list extra, mCategory becomes null; if parsing yields no list,
        // getCategory also returns null.
        if (mJson != null) {
            mCategoryList = getCategoryData();
            mCategory = getCategory(mCategoryList, mCategoryPin);
        } else {
            mCategory = null;
        }
    }
    
    /**
     * Returns the first model whose mCname equals categoryPin. If none matches, it returns the
     * last model visited, for example C for names A, B, C and pin D. It returns null for an empty
     * or null list.
     */
    private CategoryModel getCategory(List<CategoryModel> categoryList, String categoryPin) {
        if (categoryList != null) {
            CategoryModel model = null;
            for (Iterator<CategoryModel> itr = categoryList.iterator(); itr.hasNext();) {
                model = itr.next();
                if (model.mCname.equals(categoryPin)) {
                    return model;
                }
            }
            return model;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("ResourceAsColor")
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.category_pin);
        title.setText(mCategoryPin);        
        findViewById(R.id.left_view).setOnClickListener(mViewClickListener);
        findViewById(R.id.search_view).setOnClickListener(mViewClickListener);
        if (mCategory != null) {
            tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            mPager = (ViewPager) findViewById(R.id.pager);
            mAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), mCategory, this);
            mPager.setAdapter(mAdapter);
            // A limit equal to the page count keeps every page's fragment alive while it is off
            // screen, so each fragment's loaded list survives tab switches.
            mPager.setOffscreenPageLimit(mAdapter.getCount());
            tabs.setViewPager(mPager);
            // The listener is given to the tab strip rather than to the pager directly.
            tabs.setOnPageChangeListener(mOnPageChangeListener);
        } else {
            // With no category there are no tabs or pager, so mAdapter stays null and the page
            // listener and onResume refresh do nothing.
            findViewById(R.id.line2).setVisibility(View.GONE);
        }   
        // Looked up after the tabs are wired, so the page listener checks it for null before using
        // it.
        mLoadingView = findViewById(R.id.loading);
    }
        
    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;
                
            case R.id.search_view:
                /* start search */
                Intent i = new Intent(CategoryActivity.this, SearchActivity.class);
                startActivity(i);                
                break;

            default:
                break;
            }
            
        }
    };
    
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
            if (mAdapter != null) {
                // The loading view is shown and then hidden again as soon as getData returns; it
                // stays visible only when the adapter returns no fragment.
                SuperCategoryCardFragment fragment = (SuperCategoryCardFragment) mAdapter.getItem(position);
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                } 
                if (fragment != null) {
                    fragment.getData();
                    if (mLoadingView != null && mLoadingView.isShown()) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                }
            }
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
             // Fires on every scroll state change, so the tab strip recolours the selected tab's
             // text after drags and settles.
             if (tabs != null) {
                 tabs.setSelectedTextColor();
             }
            
        }
    };
    
    /**
     * Parses mJson, takes its "data" object and maps it with Gson onto HomeModel, returning its
     * mcategory list. It returns null when there is no "data" object, and also on a JSONException,
     * which is logged.
     */
    private List<CategoryModel> getCategoryData() {
        List<CategoryModel> categoryList = null;
        try {
            if (mJson != null) {
                JSONObject result = new JSONObject(mJson);
                JSONObject dataObj = null;
                // optJSONObject gives null when "data" is not an object, so a missing key and a
                // wrong type both leave dataObj null.
                if (result.has(KEY_DATA)) {
                    dataObj = result.optJSONObject(KEY_DATA);
                }
                if (dataObj != null) {
                    LogUtil.d(TAG, dataObj.toString());
                    Gson gson = new Gson();                
                    HomeModel homeModel = gson.fromJson(dataObj.toString(), HomeModel.class);
                    categoryList = homeModel.mcategory;
                    LogUtil.d(TAG, dataObj.toString());
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return categoryList;
    }
    
}
