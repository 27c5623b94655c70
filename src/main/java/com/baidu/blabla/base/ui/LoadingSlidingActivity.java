/*
 * Base activity that shows a loading view while data is fetched and swaps to a tap-to-retry error
 * view when a Volley request fails. initView looks up both views and one reusable toast. The first
 * onResume calls getData, which shows the loading view and hides the error view, and the listener
 * from getErrorListener reverses that on failure.
 */
package com.baidu.blabla.base.ui;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.R;
import com.baidu.blabla.base.manager.BaseManager;

public abstract class LoadingSlidingActivity extends SlidingBackActivity {

    /**
     * Torn down in onDestroy before the superclass; it may stay null.
     */
    protected BaseManager mManager;

    protected View mLoadingView;

    protected View mErrorView;

    private Toast mToast;

    @Override
    public void onResume() {
        // mIsFirstIn comes from the superclass; the check limits getData to the first resume, not
        // every return to the activity.
        if (mIsFirstIn) {
            mIsFirstIn = false;
            getData();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mManager != null) {
            mManager.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        mErrorView = findViewById(R.id.empty_view);
        if (mErrorView != null) {
            // Tapping the error view retries: loading is shown again and getData runs once more.
            mErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    getData();
                }

            });
            hideEmptyView();
        }
        mLoadingView = findViewById(R.id.loading);
        // One toast is created here and reused, so showToast does nothing if called before
        // initView.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    protected void getData() {
        if (mLoadingView != null && !mLoadingView.isShown()) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mErrorView != null && mErrorView.isShown()) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    protected void hideEmptyView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    protected void showErrorView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    protected void dismissLoading(boolean isEmpty) {
        // isEmpty is unused; unlike getData, this and showLoading need R.id.loading in the layout
        // or they throw.
        mLoadingView.setVisibility(View.GONE);
    }

    protected void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    protected void showToast(String toast) {
        if (mToast != null) {
            mToast.setText(toast);
            mToast.show();
        }
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoadingView.setVisibility(View.GONE);
                showErrorView();
                showToast(getResources().getString(R.string.http_error));
            }
        };
    }
}
