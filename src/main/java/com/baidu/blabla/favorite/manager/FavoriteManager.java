/*
 * Pages through the user's favorite list. doRequest fetches the page at the current page number,
 * and loadMoreData advances that number and fetches the next page. hasMoreData uses the size of a
 * returned page to decide whether another is worth asking for. Both requests go on the shared
 * request queue and are parsed into FavoriteListModel.
 */
package com.baidu.blabla.favorite.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.blabla.base.manager.BaseManager;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.base.network.BlablaJsonRequest;
import com.baidu.blabla.favorite.model.FavoriteListModel;
import com.baidu.blabla.favorite.model.FavoriteModel;
import com.baidu.common.util.LogUtil;

import java.util.List;

public class FavoriteManager extends BaseManager{
	
    private static final String TAG="FavoriteManager";
	private String mBduss;

    private static final String URL_KEY_BDUSS = "bduss";
    private static final String URL_KEY_PN = "pn";

    private static final int RANGE_NUM = 25;
    /**
     * Zero-based page index sent as pn; only loadMoreData changes it.
     */
    private int mPageNum = 0;
	
	private boolean hasMore = true;
	
	public FavoriteManager(String bduss){
		mBduss = bduss;
	}
	
    public void doRequest(final Response.Listener<FavoriteListModel> listener,
    		final Response.ErrorListener errorListener) {
    	
        // Reads mPageNum without changing it, so repeated calls fetch the same page again.
        String url = "https://baike.baidu.com/blabla/user/lemmalist?"
                + linkParams(URL_KEY_BDUSS, mBduss, URL_KEY_PN, "" + mPageNum, "rn", "" + RANGE_NUM, "type", "1");

        BlablaJsonRequest<FavoriteListModel> request = new BlablaJsonRequest<FavoriteListModel>(
                Request.Method.GET, url, FavoriteListModel.class, listener,
                errorListener);

        request.setShouldCache(true);
        LogUtil.d(TAG, "favorites page " + mPageNum);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 加载下一页
     */
    public void loadMoreData(Response.Listener<FavoriteListModel> listener,
    		Response.ErrorListener errorListener) {
    	
        // The index is advanced before the URL is built, so from the initial 0 the first call asks
        // for page 1, and it stays advanced whatever the response.
        mPageNum++;
        String url = "https://baike.baidu.com/blabla/user/lemmalist?"
                + linkParams(URL_KEY_BDUSS, mBduss, "rn", "" + RANGE_NUM, URL_KEY_PN, "" + mPageNum, "type", "1");

        BlablaJsonRequest<FavoriteListModel> request = new BlablaJsonRequest<FavoriteListModel>(
                Request.Method.GET, url, FavoriteListModel.class, listener, errorListener);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 是否还有可以加载的数据
     */
    public boolean hasMoreData(List<FavoriteModel> list) {
        // A full page means more may follow: 25 items gives true, while 24 items or a null list
        // gives false.
        if (list != null && list.size() >= RANGE_NUM) {
            hasMore = true;
        } else {
            hasMore = false;
        }
        return hasMore;
    }
}
