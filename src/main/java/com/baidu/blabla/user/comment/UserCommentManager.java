/*
 * Builds the two GET requests for a page of comments. Both carry the current page number and page
 * size from LoadMoreManager, and errors go to the shared error listener in both cases. The parsed
 * CommentListModel goes to the first-page listener or to the load-more listener, depending on
 * which request was built.
 */
package com.baidu.blabla.user.comment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.blabla.base.manager.LoadMoreManager;
import com.baidu.blabla.base.network.BlablaJsonRequest;
import com.baidu.blabla.detail.comment.model.CommentListModel;

public class UserCommentManager extends LoadMoreManager {
    private Response.Listener<CommentListModel> mSuccessListener;
    private Response.Listener<CommentListModel> mLoadmoreListener;
    private Response.ErrorListener mErrorListener;

    public UserCommentManager(Response.Listener<CommentListModel> successListener, Response.Listener<CommentListModel> loadmoreListener, Response.ErrorListener errorListener) {
        mSuccessListener = successListener;
        mLoadmoreListener = loadmoreListener;
        mErrorListener = errorListener;
    }

    @Override
    protected BlablaJsonRequest getRequest() {
        // The query reads mPageNum at call time, so the page fetched depends on the value the base
        // class holds when it asks for the request.
        String url = "http://comments.example/blabla/comment/mycomment?" + linkParams("pn", mPageNum+"", "rn", RANGE_NUM+"");
        return new BlablaJsonRequest<CommentListModel>(Request.Method.GET, url, CommentListModel.class, mSuccessListener, mErrorListener);
    }

    @Override
    protected BlablaJsonRequest getLoadMoreRequest() {
        String url = "http://comments.example/blabla/comment/mycomment?" + linkParams("pn", mPageNum+"", "rn", RANGE_NUM+"");
        return new BlablaJsonRequest<CommentListModel>(Request.Method.GET, url, CommentListModel.class, mLoadmoreListener, mErrorListener);
    }
}
