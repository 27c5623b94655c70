package com.baidu.blabla.base.manager;

import com.baidu.blabla.base.network.BlablaJsonRequest;
import com.baidu.common.util.LogUtil;

/**
 * 加载更多的manager,支持加载更多的manager继承此类来拓展
 */
public abstract class LoadMoreManager extends BaseManager {
    /**
     * Page size: a response with fewer than 20 items means there is no further page.
     */
    public static final int RANGE_NUM = 20;

    public int mPageNum = 0;
    public boolean mHasMoreData = true;

    /**
     * 调用请求,初次调用加载
     */
    public void doRequest() {
        // Restarts from page 0, so a refresh begins at the first page again.
        mPageNum = 0;
        BlablaJsonRequest request = getRequest();
        request.setTag(TAG);
        LogUtil.d(TAG, request.toString());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 加载更多数据
     */
    public void loadMore(boolean addPageNum) {
        // The page number is raised before the request is built. The first loadMore after
        // doRequest therefore asks for page 1; a retry (addPageNum false) asks for the same page.
        if (addPageNum) {
            mPageNum++;
        }
        // 加载更多
        BlablaJsonRequest request = getLoadMoreRequest();
        request.setTag(TAG);
        LogUtil.d(TAG, request.toString());
        RequestManager.getRequestQueue().add(request);
    }

    public boolean hasMoreData(int dataSize) {
        if (dataSize >= RANGE_NUM) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取第一次加载和刷新请求
     *
     * @return
     */
    protected abstract BlablaJsonRequest getRequest();

    /**
     * 获取加载更多请求
     *
     * @return
     */
    protected abstract BlablaJsonRequest getLoadMoreRequest();
}
