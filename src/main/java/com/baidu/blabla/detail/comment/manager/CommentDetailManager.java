/*
 * Builds the paged requests for a single comment's detail, keyed by the comment id given at
 * construction. The LoadMoreManager superclass calls getRequest for the first page and
 * getLoadMoreRequest for later pages. Both send the same query, with the current mPageNum as pn
 * and RANGE_NUM as rn. They differ only in which success and error listeners receive the parsed
 * CommentModel.
 */
package com.baidu.blabla.detail.comment.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.blabla.base.manager.LoadMoreManager;
import com.baidu.blabla.base.network.BlablaJsonRequest;
import com.baidu.blabla.detail.comment.model.CommentModel;

/**
 *  评论详情请求管理器
 */
public class CommentDetailManager extends LoadMoreManager{

    private static final String URL_KEY_COMMENT_ID = "comment_id";

    private Response.Listener<CommentModel> mSuccessListener;
    private Response.Listener<CommentModel> mLoadmoreListener;
    private Response.ErrorListener mErrorListener;
    private Response.ErrorListener mLoadMoreErrorListener;
    private String mCommentId;
    /**
     * Sent unchanged as the rn parameter with every page, both first load and load-more.
     */
    private static final int RANGE_NUM = 42;

    public CommentDetailManager(String id,Response.Listener<CommentModel> successListener, Response.Listener<CommentModel> loadmoreListener,
                               Response.ErrorListener errorListener,Response.ErrorListener loadmoreErrorListener) {
        mCommentId = id;
        mSuccessListener = successListener;
        mLoadmoreListener = loadmoreListener;
        mErrorListener = errorListener;
        mLoadMoreErrorListener = loadmoreErrorListener;
    }

    @Override
    protected BlablaJsonRequest getRequest() {
        String url = "http://baike.baidu.com/blabla/comment/commentdetail?"
                + linkParams(URL_KEY_COMMENT_ID,mCommentId,"pn",mPageNum+"","rn",RANGE_NUM+"");
        // The first page reports to mSuccessListener and mErrorListener, kept apart from the
        // load-more listeners so callers can treat a fresh load differently from an appended page.
        return new BlablaJsonRequest<CommentModel>(Request.Method.GET, url, CommentModel.class,mSuccessListener,mErrorListener);
    }

    @Override
    protected BlablaJsonRequest getLoadMoreRequest() {
        String url = "http://baike.baidu.com/blabla/comment/commentdetail?"
                + linkParams(URL_KEY_COMMENT_ID,mCommentId,"pn",mPageNum+"","rn",RANGE_NUM+"");
        // The URL is identical to getRequest, so which page comes back depends only on mPageNum
        // when this is called.
        return new BlablaJsonRequest<CommentModel>(Request.Method.GET, url, CommentModel.class,mLoadmoreListener,mLoadMoreErrorListener);
    }

}
