/*
 * Builds the GET requests that fetch one page of topics for a lemma. The base LoadMoreManager
 * chooses when getRequest or getLoadMoreRequest runs and supplies mPageNum, RANGE_NUM and
 * linkParams. Both requests carry lemma_id, pn (page number) and rn (page size). They differ only
 * in which success listener gets the parsed TopicListModel: the first-page one or the load-more
 * one. Errors from both go to the shared error listener. The three-argument constructor leaves
 * mLoadmoreListener null.
 */
package com.baidu.blabla.detail.topic.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.blabla.base.manager.LoadMoreManager;
import com.baidu.blabla.base.network.BlablaJsonRequest;
import com.baidu.blabla.detail.topic.model.TopicListModel;

public class TopicManager extends LoadMoreManager {

    private String mLemmaId;

    private Response.Listener<TopicListModel> mSuccessListener;
    private Response.Listener<TopicListModel> mLoadmoreListener;
    private Response.ErrorListener mErrorListener;

    public TopicManager(String lemmaId,
            Response.Listener<TopicListModel> successListener,
            Response.Listener<TopicListModel> loadmoreListener,
            Response.ErrorListener errorListener) {
        mLemmaId = lemmaId;
        mSuccessListener = successListener;
        mLoadmoreListener = loadmoreListener;
        mErrorListener = errorListener;
    }

    public TopicManager(String lemmaId,
            Response.Listener<TopicListModel> successListener,
            Response.ErrorListener errorListener) {
        mLemmaId = lemmaId;
        mSuccessListener = successListener;
        mErrorListener = errorListener;
    }

    @Override
    protected BlablaJsonRequest getRequest() {
        StringBuilder builder = new StringBuilder("http://baike.baidu.com/blabla/comment/lemmatopiclist?");
        // pn is read when the request is built, so it takes whatever page number the base manager
        // holds at that moment. The "" + concatenation turns the ints into Strings.
        builder.append(linkParams(
                "lemma_id", mLemmaId,
                "pn", "" + mPageNum,
                "rn", RANGE_NUM + ""));
        return new BlablaJsonRequest<TopicListModel>(
                Request.Method.GET,
                builder.toString(),
                TopicListModel.class,
                mSuccessListener,
                mErrorListener);
    }

    /**
     * Same address and parameters as getRequest, so which page comes back depends only on
     * mPageNum.
     */
    @Override
    protected BlablaJsonRequest getLoadMoreRequest() {
        StringBuilder builder = new StringBuilder("http://baike.baidu.com/blabla/comment/lemmatopiclist?");
        builder.append(linkParams(
                "lemma_id", mLemmaId,
                "pn", "" + mPageNum,
                "rn", RANGE_NUM + ""));
        return new BlablaJsonRequest<TopicListModel>(
                Request.Method.GET,
                builder.toString(),
                TopicListModel.class,
                mLoadmoreListener,
                mErrorListener);
    }
}
