/*
 * Builds and queues GET requests for pages of the user's favorite list, with mPageNum as the page
 * cursor shared by both request methods. doRequest sends the page at the current cursor.
 * loadMoreData advances the cursor by one before sending, so its first call fetches page 1.
 * hasMoreData judges from a returned list whether another page may exist.
 */
package com.baidu.blabla.user.favorite.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.blabla.base.manager.BaseManager;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.base.network.BlablaJsonRequest;
import com.baidu.blabla.user.favorite.model.FavoriteListModel;
import com.baidu.blabla.user.favorite.model.FavoriteModel;
import com.baidu.common.util.LogUtil;

import java.util.List;

/**
 * Builds paged requests for the user's favorite list; each asks for RANGE_NUM items per page.
 */
public class FavoriteManager extends BaseManager {

    /**
     * Page size sent as "rn"; hasMoreData also uses it as the size of a full page.
     */
    private static final int RANGE_NUM = 25;

    /**
     * Page cursor sent as "pn"; it starts at 0 and only loadMoreData changes it.
     */
    private int mPageNum = 0;

    private static final String URL_KEY_PN = "pn";

    private boolean hasMore = true;

    public void doRequest(Response.Listener<FavoriteListModel> listener, Response.ErrorListener errorListener) {
        // With the cursor at 0 the query carries pn=0, rn=25 and type=1.
        String url = "https://baike.baidu.com/blabla/user/lemmalist?" + linkParams(URL_KEY_PN, ""
                + mPageNum, "rn", "" + RANGE_NUM, "type", "1");

        BlablaJsonRequest request = new BlablaJsonRequest<>(Request.Method.GET,
                url, FavoriteListModel.class, listener, errorListener);

        // Only this first-page request sets caching and a tag; loadMoreData's requests set
        // neither.
        request.setShouldCache(true);

        request.setTag(TAG);
        LogUtil.d(TAG, "favorites page " + mPageNum);
        RequestManager.getRequestQueue().add(request);
    }

    public void loadMoreData(Response.Listener<FavoriteListModel> listener, Response.ErrorListener
            errorListener) {
        // Incrementing before building the URL makes the cursor name the page just requested; from
        // 0 the first call asks for pn=1.
        mPageNum++;
        String url = "https://baike.baidu.com/blabla/user/lemmalist?" +
                linkParams("rn", RANGE_NUM+"", "pn", mPageNum+"", "type", "1");
        BlablaJsonRequest request = new BlablaJsonRequest<>(Request.Method.GET,
                url, FavoriteListModel.class, listener, errorListener);
        RequestManager.getRequestQueue().add(request);
    }

    public boolean hasMoreData(List<FavoriteModel> list) {
        // A list of at least RANGE_NUM items counts as a full page, so more may follow: 25 items
        // gives true, while 24 items or null gives false. The result is also stored in hasMore.
        if (list != null && list.size() >= RANGE_NUM) {
            hasMore = true;
            return true;
        }
        hasMore = false;
        return false;
    }

}
