/*
 * Supplies the praise-list requests that LoadMoreManager sends. Both request methods build the
 * same GET URL from the inherited mPageNum and RANGE_NUM and differ only in the success listener
 * they attach. Nothing here changes mPageNum, so each method asks for whatever page mPageNum holds
 * when it is called.
 */
package com.baidu.blabla.user.praise;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.blabla.base.manager.LoadMoreManager;
import com.baidu.blabla.base.network.BlablaJsonRequest;
import com.baidu.blabla.user.praise.model.UserPraiseListModel;

public class UserPraiseManager extends LoadMoreManager {

    private Response.Listener<UserPraiseListModel> mSuccessListener;

    private Response.Listener<UserPraiseListModel> mLoadmoreListener;

    private Response.ErrorListener mErrorListener;

    /**
     * The three listeners are stored as given and reused for every request this manager builds.
     */
    public UserPraiseManager(Response.Listener<UserPraiseListModel> successListener, Response
            .Listener<UserPraiseListModel> loadmoreListener, Response.ErrorListener errorListener) {
        mSuccessListener = successListener;
        mLoadmoreListener = loadmoreListener;
        mErrorListener = errorListener;
    }

    @Override
    protected BlablaJsonRequest getRequest() {
        // With mPageNum at 2, for example, the query carries pn=2 and rn set to RANGE_NUM.
        String url = "http://baike.baidu.com/blabla/comment/praiselist?" + linkParams("pn", "" + mPageNum
                , "rn", "" + RANGE_NUM);
        return new BlablaJsonRequest<>(Request.Method.GET, url, UserPraiseListModel.class,
                mSuccessListener, mErrorListener);

    }

    @Override
    protected BlablaJsonRequest getLoadMoreRequest() {
        // Same URL as getRequest; only mLoadmoreListener replaces mSuccessListener.
        String url = "http://baike.baidu.com/blabla/comment/praiselist?" + linkParams("pn", "" + mPageNum
                , "rn", "" + RANGE_NUM);
        return new BlablaJsonRequest<>(Request.Method.GET, url, UserPraiseListModel.class,
                mLoadmoreListener, mErrorListener);
    }
}
