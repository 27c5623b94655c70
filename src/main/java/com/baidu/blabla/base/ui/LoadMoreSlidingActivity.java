/*
 * Base screen for a paged list. The subclass supplies the manager, the EndlessAdapter, the
 * listeners and an optional header, and this class wires them so the list footer calls the
 * manager's loadMore and the first display calls doRequest. Errors from either the first request
 * or a later page hide loading, show a toast and put the adapter into its retry state.
 */
package com.baidu.blabla.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.R;
import com.baidu.blabla.base.manager.LoadMoreManager;
import com.baidu.blabla.base.model.BaseModel;

/**
 * 带有分页加载的滑动activity，默认不加头
 * 有需要可以重写getListHeader方法添加头
 * @param <T>
 */
public abstract class LoadMoreSlidingActivity<T extends BaseModel> extends LoadingSlidingActivity {

    /**
     * 滑动的页面布局的listview
     */
    protected ListView mListView;
    /**
     * 列表适配器
     */
    protected EndlessAdapter mAdapter;
    /**
     * 加载更多管理
     */
    protected LoadMoreManager mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initManager must assign mManager here. This class declares its own mManager, which hides
        // the inherited field of the same name, so the copy on the next line is what lets the
        // parent see it.
        initManager();
        // The parent's field is the one its onDestroy cancels.
        super.mManager = mManager;
    }

    /**
     * 初始化manager
     */
    protected abstract void initManager();

    @Override
    protected void initView() {
        super.initView();
        mListView = (ListView) findViewById(R.id.list_view);
        // Headers are added before setAdapter, which ListView before Android 4.4 requires.
        if (getListHeader() != null) {
            mListView.addHeaderView(getListHeader());
        }
        mAdapter = getAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setVisibility(View.VISIBLE);
        mAdapter.setLoadingMoreListener(new EndlessAdapter.ILoadMoreListener() {
            @Override
            public void loadMoreData(boolean addPageNum) {
                // addPageNum passes through unchanged from the adapter: true for an automatic
                // footer load and false for a tap-to-retry.
                if (mManager != null) {
                    mManager.loadMore(addPageNum);
                }
            }
        });
        mListView.setOnItemClickListener(getOnItemClickListener());
        findViewById(R.id.left_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 关闭加载界面
     * @param isEmpty 是否显示空提示文字
     */
    @Override
    protected void dismissLoading(boolean isEmpty) {
        if (isEmpty) {
            TextView textview = (TextView) findViewById(R.id.list_empty_text);
            // The text comes from getEmptyText, which is empty unless a subclass overrides it.
            textview.setText(getEmptyText());
            findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
        }
        // The loading view is hidden whether or not the list is empty.
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * 获取空界面提示文字
     */
    protected String getEmptyText() {
        return "";
    }

    @Override
    protected void getData() {
        super.getData();
        if (this.mManager != null) {
            // Only the first page is requested here; later pages come through loadMore from the
            // adapter.
            this.mManager.doRequest();
        }
    }

    /**
     * 获取listview的头
     */
    protected View getListHeader() {
        return null;
    }

    /**
     * 获取错误监听器
     */
    @Override
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoadingView.setVisibility(View.GONE);
                showErrorView();
                showToast(getResources().getString(R.string.http_error));
                if (mAdapter != null) {
                    // onException stops the footer from loading automatically and turns it into a
                    // retry row.
                    mAdapter.onException(new Exception());
                }
            }
        };
    }

    /**
     * 加载更多时，错误的监听，外部需要监听加载更多错误时
     * 可以重写该方法
     */
    protected Response.ErrorListener getLoadMoreErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mAdapter != null) {
                    // Unlike the first-load listener, this leaves the loaded rows visible and
                    // shows no error view.
                    mAdapter.onException(new Exception());
                }
                showToast(getResources().getString(R.string.http_error));
            }
        };
    }

    /**
     * 获取适配器
     * @return 适配器adapter
     */
    protected abstract EndlessAdapter getAdapter();

    /**
     * 获取响应监听器
     * @return 监听器
     */
    protected abstract com.android.volley.Response.Listener<T> getResponseListener();

    /**
     * 获取分页请求响应监听器
     * @return 监听器
     */
    protected abstract com.android.volley.Response.Listener<T> getLoadMoreListener();

    /**
     * 列表Item的点击事件处理响应
     */
    protected abstract AdapterView.OnItemClickListener getOnItemClickListener();
}
