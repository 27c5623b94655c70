/*
 * Base activity that fetches its data once, on the first onResume, and manages a loading dialog
 * and an empty view that retries the fetch when tapped. Subclasses supply getData and
 * judgeEmptyView, and dismissLoading runs the empty check before it closes the dialog.
 */
package com.baidu.blabla.base.ui;

import android.view.View;

import com.android.volley.Response;
import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.base.LoadingHelper;
import com.baidu.blabla.base.manager.BaseManager;

/**
 * loading activity，需要子类实现ActionBar的基本设置
 */
public abstract class LoadingActivity extends BlablaActivity implements Response.ErrorListener {
    /**
     * log
     */
    private static final String TAG = "LoadingActivity";
    /**
     * 空view
     */
    protected View mEmptyView;
    /**
     * 管理数据的类
     */
    protected BaseManager mManager;
    /**
     * loading帮助类
     */
    private LoadingHelper mLoadingHelper;
    /**
     * 是否是第一次进入页面
     */
    private boolean mIsFirstIn = true;

    @Override
    public void onResume() {
        super.onResume();
        // The flag makes later resumes, such as returning from another screen, skip the fetch.
        if (mIsFirstIn) {
            mIsFirstIn = false;
            getData();
        }
    }

    @Override
    protected void initView() {
        mEmptyView = findViewById(R.id.empty_view);
        if (mEmptyView != null) {
            mEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //重新请求数据
                    showLoading();
                    getData();
                }
            });
            // The empty view starts hidden until showEmptyView is called.
            hideEmptyView();
        }
    }

    /**
     * 隐藏空界面
     */
    protected void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * 显示空界面
     */
    protected void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 取得数据
     */
    protected abstract void getData();

    /**
     * 关闭loading dialog
     */
    protected void dismissLoading() {
        // The empty check runs even when no dialog was ever shown.
        judgeEmptyView();
        if (mLoadingHelper != null && mShowing) {
            mLoadingHelper.dismissLoading();
        }
    }

    /**
     * 显示loading界面
     */
    protected void showLoading() {
        if (mLoadingHelper == null) {
            // The helper is created on first use, so calling dismissLoading before any showLoading
            // does nothing to the dialog.
            mLoadingHelper = new LoadingHelper(LoadingActivity.this);
        }
        // A call while the dialog is already showing dismisses it instead, so two calls in a row
        // close it again.
        if (mLoadingHelper.isShowing()) {
            mLoadingHelper.dismissLoading();
        } else {
            mLoadingHelper.showLoading(null, getResources().getString(R.string.loading), false, true);
        }
    }

    /**
     * 判断是否显示空界面
     */
    protected abstract void judgeEmptyView();

}
