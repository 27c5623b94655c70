/*
 * Fetches home-screen data and the new-message status over Volley. doRequest hands the caller's
 * own listeners to an IndexRequest. doNewMessageRequest instead goes through the shared
 * mSuccessListener and mErrorListener, which copy results into the UserManager singleton and then
 * report to the stored callback.
 */
package com.baidu.blabla.index.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.base.ICallback;
import com.baidu.blabla.base.manager.BaseManager;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.base.model.DataModel;
import com.baidu.blabla.base.network.DataRequest;
import com.baidu.blabla.index.IndexRequest;
import com.baidu.blabla.index.model.HomeModel;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.common.util.LogUtil;

public class HomeManager extends BaseManager{

    private static final String TAG = "HomeManager";

    /**
     * Copy of IndexRequest.mJson, refreshed on each getJson call; nothing else in this class
     * writes it.
     */
    private String mJson;

    /**
     * Callback from the latest doNewMessageRequest; each call replaces it, so only the most recent
     * caller hears the outcome of any pending response.
     */
    private ICallback mHasNewListener;

    // 获取新消息
    private Response.Listener<DataModel> mSuccessListener = new Response.Listener<DataModel>() {
        @Override
        public void onResponse(DataModel response) {
            // A null response updates nothing and calls no callback.
            if(response != null) {
                // The praise count is copied even when no callback is set.
                UserManager.getInstance().mPraiseCount = response.mPraiseCount;
                if(mHasNewListener != null){
                    // Only mHasNew == 1 means new messages; 0 or any other value goes to onFail.
                    // The callback runs before mHasNewMessage is written, so inside it the flag
                    // still holds its previous value.
                    if(response.mHasNew == 1){
                        mHasNewListener.onSuccess();
                        UserManager.getInstance().mHasNewMessage = true;
                    } else {
                        mHasNewListener.onFail();
                        UserManager.getInstance().mHasNewMessage = false;
                    }
                }
            }
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A network failure reports onFail but leaves the UserManager fields as they were.
            if (mHasNewListener != null) {
                mHasNewListener.onFail();
            }
        }
    };

    public void doRequest(Response.Listener<HomeModel> listener, Response.ErrorListener errorListener){
        String url = "http://baike.baidu.com/blabla/home/rec?" + linkParams();
        IndexRequest request = new IndexRequest(Request.Method.GET, url, listener, errorListener);
        LogUtil.d(TAG, request.toString());
        request.setTag(TAG);
        request.setShouldCache(true);
        RequestManager.getRequestQueue().add(request);
    }

    public String getJson(){
        // The body of the latest parsed home response, read when asked for.
        mJson = IndexRequest.mJson;
        return mJson;
    }

    public void doNewMessageRequest(ICallback callback) {
        mHasNewListener = callback;
        String url = "http://baike.baidu.com/blabla/user/newmessage?" + linkParams();
        DataRequest request = new DataRequest(Request.Method.GET, url, mSuccessListener, mErrorListener);
        LogUtil.d(TAG, request.toString());
        request.setTag(TAG);
        RequestManager.getRequestQueue().add(request);
    }

}
