package com.baidu.blabla.user.chat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.blabla.base.manager.LoadMoreManager;
import com.baidu.blabla.base.network.BlablaJsonRequest;
import com.baidu.blabla.user.chat.model.UserParticipatedListModel;

public class UserParticipatedManager extends LoadMoreManager {
    private static final String TYPE_DISCUSSION = "2";
    private Response.Listener<UserParticipatedListModel> mLoadmoreListener;
    private Response.Listener<UserParticipatedListModel> mSuccessListener;
    private Response.ErrorListener mErrorListener;

    public UserParticipatedManager(Response.Listener<UserParticipatedListModel> success,
                                   Response.Listener<UserParticipatedListModel> loadmore,
                                   Response.ErrorListener error) {
        mSuccessListener = success;
        mLoadmoreListener = loadmore;
        mErrorListener = error;
    }

    @Override
    protected BlablaJsonRequest getRequest(){
        String url = "https://baike.baidu.com/blabla/user/lemmalist?" + linkParams(
            "type", TYPE_DISCUSSION,
            "pn",   "" + mPageNum,
            "rn",   "" + RANGE_NUM
        );

        return new BlablaJsonRequest<>(
            Request.Method.GET,
            url,
            UserParticipatedListModel.class,
            mSuccessListener,
            mErrorListener);
    }

    @Override
    protected BlablaJsonRequest getLoadMoreRequest(){
        String url = "https://baike.baidu.com/blabla/user/lemmalist?" + linkParams(
            "type", TYPE_DISCUSSION,
            "pn",   "" + mPageNum,
            "rn",   "" + RANGE_NUM
        );

        return new BlablaJsonRequest<>(
            Request.Method.GET,
            url,
            UserParticipatedListModel.class,
            mLoadmoreListener,
            mErrorListener);
    }
}
