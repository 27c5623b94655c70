/*
 * Builds the GET requests for one category's item list and queues them on the shared Volley
 * request queue, keeping the page cursor between calls. doRequest fetches the first page with no
 * page parameter, and loadMoreData fetches later pages by advancing mPageNum. hasMoreData decides
 * from a returned page's size whether another page can exist. Every request carries the same tag,
 * and results go straight to the caller's listeners as CategoryListModel.
 */
package com.baidu.blabla.category.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.blabla.base.manager.BaseManager;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.category.CategoryRequest;
import com.baidu.blabla.category.model.CategoryListChildModel;
import com.baidu.blabla.category.model.CategoryListModel;
import com.baidu.common.util.LogUtil;

import java.util.List;

/**
 * 分类列表Manager（保存分页信息和处理数据请求）
 */
public class CategoryManager extends BaseManager {

    private static final String TAG = "CategoryManager";

    private static final String URL_KEY_CID = "cid";
    /**
     * Page size sent as rn; hasMoreData compares a page's length against this same value.
     */
    private static final int RANGE_NUM = 25;

    private String mCid;
    /**
     * Page number of the last page asked for; 1 stands for the page doRequest loads, and only
     * loadMoreData changes it.
     */
    private int mPageNum = 1;

    private boolean hasMore = true;

    public CategoryManager(String cid) {
        mCid = cid;
    }

    /**
     * 数据请求
     * 
     * @param listener
     *            成功Listener
     * @param errorListener
     *            错误Listener
     */
    public void doRequest(Response.Listener<CategoryListModel> listener, Response.ErrorListener errorListener) {
        String url = "http://baike.baidu.com/blabla/home/categorydetail?"
                + linkParams(URL_KEY_CID, mCid, "rn", RANGE_NUM + "");
        CategoryRequest request = new CategoryRequest(Request.Method.GET, url, listener,
                errorListener);
        request.setShouldCache(true);
        // The shared tag lets every request from this manager be cancelled together through the
        // queue's cancelAll(tag).
        request.setTag(TAG);
        LogUtil.d(TAG, request.toString());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 加载更多
     * 
     * @param listener
     *            成功Listener
     * @param errorListener
     *            错误Listener
     */
    public void loadMoreData(boolean addPageNum, Response.Listener<CategoryListModel> listener,
            Response.ErrorListener errorListener) {
        // Increment before building the URL, so the first call asks for pn=2 and the next for
        // pn=3; a retry of a failed page (addPageNum false) asks for the same page again.
        if (addPageNum) {
            mPageNum += 1;
        }
        String url = "http://baike.baidu.com/blabla/home/categorydetail?"
                + linkParams(URL_KEY_CID, mCid, "rn", RANGE_NUM + "", "pn", mPageNum + "");
        CategoryRequest request = new CategoryRequest(Request.Method.GET, url, listener,
                errorListener);
        request.setTag(TAG);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 标记是否有更多数据
     * 
     * @return 是否有更多数据
     */
    public boolean hasMoreData(List<CategoryListChildModel> categoryList) {
        // A full page means more may follow: 25 items gives true, while 24 items or null gives
        // false. When the total is an exact multiple of 25, the last full page still gives true,
        // so one more page is asked for before the end is seen.
        if (categoryList == null || categoryList.size() < RANGE_NUM) {
            hasMore = false;
            return false;
        } else {
            hasMore = true;
            return true;
        }
    }

}
