/*
 * Builds the paged search GET requests and keeps their state: the URL-encoded query in mKey, the
 * page in mPageNum, and the has-more flag that SearchActivity sets. doSearchRequest must run
 * first. It resets the page to 0, and each loadMore then asks for the next page with the same key.
 */
package com.baidu.blabla.index.search;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.blabla.base.manager.BaseManager;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.base.network.BlablaJsonRequest;
import com.baidu.common.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchManager extends BaseManager {

    private String mKey;
    /**
     * Written by SearchActivity's success listener, not by this class.
     */
    public boolean mHasMoreData = true;

    public int mPageNum = 0;
    public static final int RANGE_NUM = 20;


    public void doSearchRequest(String key, Response.Listener<SearchListModel> listener, Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mPageNum = 0;
        try {
            // UTF-8 URL encoding, e.g. "a b" becomes "a+b"; if the charset were refused, the raw
            // key would be used.
            mKey = URLEncoder.encode(key, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            mKey = key;
        }
        String url = "http://baike.baidu.com/blabla/home/search?" + linkParams("title", mKey, "pn", "" + mPageNum, "rn", "" + RANGE_NUM);
        BlablaJsonRequest<SearchListModel> request = new BlablaJsonRequest<SearchListModel>(Request.Method.GET, url, SearchListModel.class, listener, errorListener);
        request.setTag(TAG);
        LogUtil.d(TAG, request.toString());
        RequestManager.getRequestQueue().add(request);
    }

    public void loadMore(Response.Listener<SearchListModel> listener, Response.ErrorListener errorListener) {
        if(TextUtils.isEmpty(mKey)){
            return;
        }

        // Incremented before the URL is built, so the first loadMore after a search sends pn=1; a
        // failed request leaves the number advanced.
        ++mPageNum;
        String url = "http://baike.baidu.com/blabla/home/search?" + linkParams("title", mKey, "pn", "" + mPageNum, "rn", "" + RANGE_NUM);
        BlablaJsonRequest<SearchListModel> request = new BlablaJsonRequest<SearchListModel>(Request.Method.GET, url, SearchListModel.class, listener, errorListener);
        request.setTag(TAG);
        LogUtil.d(TAG, request.toString());
        RequestManager.getRequestQueue().add(request);
    }

    @Override
    public void onDestroy() {
        // Cancels every queued request carrying TAG, the tag that both request methods set.
        RequestManager.getRequestQueue().cancelAll(TAG);
    }
}
