/*
 * Sends the network calls for a lemma's comments through the shared Volley queue. Instances page
 * the comment list through the LoadMoreManager hooks and post new comments signed with a time
 * derived from the server timestamp. Static helpers send praise, share, report and delete calls
 * for a single comment id. The static START_TIME and the instance field mTime must both be set
 * before sendComment, because the time sent is the server time plus the local seconds elapsed
 * since recordTime.
 */
package com.baidu.blabla.detail.comment.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.blabla.BlablaApp;
import com.baidu.blabla.base.ICallback;
import com.baidu.blabla.base.manager.LoadMoreManager;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.base.network.BlablaJsonRequest;
import com.baidu.blabla.detail.comment.model.CommentListModel;
import com.baidu.blabla.detail.comment.model.CommentModel;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.MD5;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求评论管理器
 */
public class CommentManager extends LoadMoreManager{

    private static final String TAG = "CommentManager";
    private static final String URL_KEY_COMMENT_ID = "comment_id";
    private static final String URL_KEY_TOPIC_ID = "topic_id";
    private static final String URL_KEY_TOPIC_TITLE = "topic_title";
    private static final String URL_KEY_PICTURE_ID = "pic_id";//图片id，最多一张

    /**
     * Report reasons, passed as the type argument of reportCommentRequest and sent as-is in the
     * query.
     */
    public static final String REPORT_TYPE_AD = "1";
    public static final String REPORT_TYPE_OBSCENE = "2";
    public static final String REPORT_TYPE_ATTACK = "3";
    public static final String REPORT_TYPE_OTHER = "0";

    private Response.Listener<CommentListModel> mSuccessListener;
    private Response.Listener<CommentListModel> mLoadmoreListener;
    private Response.ErrorListener mErrorListener;

    private String mLemmaId;
    /**
     * Sent as the type query parameter of the list requests and defaults to 1; setType only
     * affects requests built after the call.
     */
    private int mType = 1;

    // 刷新时间控制
    public static long START_TIME = System.currentTimeMillis();
    /**
     * Public and not set here; if it stays 0, sendComment's time is only the local seconds since
     * START_TIME.
     */
    public long mTime; // 评论列表返回的时间戳

    public CommentManager(String id, Response.Listener<CommentListModel> successListener, Response.Listener<CommentListModel> loadmoreListener,
                          Response.ErrorListener errorListener) {
        mLemmaId = id;
        mSuccessListener = successListener;
        mLoadmoreListener = loadmoreListener;
        mErrorListener = errorListener;
    }

    public static void recordTime() {
        START_TIME = System.currentTimeMillis();
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    protected BlablaJsonRequest getRequest() {
        String url = "http://baike.baidu.com/blabla/comment/commentlist?"
                + linkParams("lemma_id",mLemmaId,"type",mType+"","pn",mPageNum+"","rn",RANGE_NUM+"");
        return new BlablaJsonRequest<CommentListModel>(Request.Method.GET, url, CommentListModel.class,mSuccessListener,mErrorListener);
    }

    @Override
    protected BlablaJsonRequest getLoadMoreRequest() {
        String url = "http://baike.baidu.com/blabla/comment/commentlist?"
                + linkParams("lemma_id",mLemmaId,"type",mType+"","pn",mPageNum+"","rn",RANGE_NUM+"");
        // Load-more failures share mErrorListener with the first page, so that listener cannot
        // tell the two kinds of request apart.
        return new BlablaJsonRequest<CommentListModel>(Request.Method.GET, url, CommentListModel.class,mLoadmoreListener,mErrorListener);
    }

    /**
     * 发送评论的请求
     */
    public void sendComment(Response.Listener listener, Response.ErrorListener errorListener, final CommentModel model) {
        // A null model sends nothing and calls neither listener.
        if (model != null) {
            // 服务器时间加上本地经过的秒数
            long time = (System.currentTimeMillis() - START_TIME) / 1000 + mTime;
            String topicId = "";
            String topic = "";
            String picId = "";
            // Only the first topic is used; with no topics, topic id and title go out as empty
            // strings.
            if (model.mTopicLists.size() > 0 && model.mTopicLists.get(0) != null){
                topicId = model.mTopicLists.get(0).mTopicId;
                topic = model.mTopicLists.get(0).mTopicTitle;
            }
            if(model.mPictureList != null && model.mPictureList.size() > 0){
                picId = model.mPictureList.get(0);
            }
            // A final copy is needed because the anonymous request below can only capture final
            // locals.
            final String topicTitle = topic;

            // The same time value goes into both this signature and the t parameter, so the two
            // must stay in step; the content in the hash is the raw text that getParams also
            // sends.
            String sign = MD5.getMD5String(mLemmaId + "_" + DeviceUtil.getCUID(BlablaApp.instance()) + "_" + time + "_" + model.mContent);
            String url = "http://baike.baidu.com/blabla/comment/sendcomment?"
                    + linkParams("lemma_id",mLemmaId,"sign",sign,"t",time+"",URL_KEY_TOPIC_ID,topicId,URL_KEY_PICTURE_ID,picId);
            // Ids go in the query string, while the comment text and topic title go in the POST
            // form body that Volley builds from getParams.
            StringRequest request = new StringRequest(Request.Method.POST,url,listener,errorListener){
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("comment",model.mContent);
                    map.put(URL_KEY_TOPIC_TITLE,topicTitle);
                    return map;
                }
            };
            LogUtil.d(TAG, request.toString());
            // Sending is asynchronous; the outcome reaches only the listener or errorListener
            // passed in.
            RequestManager.getRequestQueue().add(request);
        }
    }

    /**
     * The request is sent and forgotten: the response is only logged and errors are ignored, so
     * the caller cannot learn the result.
     */
    public static void sendPraiseRequest(String id, String type) {
        String url = "http://baike.baidu.com/blabla/comment/praisecomment?"
                + linkParams(URL_KEY_COMMENT_ID,id,"type",type);
        StringRequest request = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // nothing to do
                LogUtil.d(TAG, s);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // nothing to do
            }
        });
        LogUtil.d(TAG, request.toString());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Like sendPraiseRequest, this is sent and forgotten, with no result reported to the caller.
     */
    public static void sendShareRequest(String id) {
        String url = "http://baike.baidu.com/blabla/comment/sharecomment?"
                + linkParams(URL_KEY_COMMENT_ID,id);
        StringRequest request = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // nothing to do
                LogUtil.d(TAG, s);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // nothing to do
            }
        });
        LogUtil.d(TAG, request.toString());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * The callback may be null; a non-null callback gets onSuccess on any HTTP response, whatever
     * its body says, and onFail only on a Volley error.
     */
    public static void reportCommentRequest(String type,String id, final ICallback callback) {
        String url = "http://baike.baidu.com/blabla/comment/reportcomment?"
                + linkParams(URL_KEY_COMMENT_ID,id,"type",type);
        StringRequest request = new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        LogUtil.d(TAG, s);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFail();
                        }
                    }
                });
        LogUtil.d(TAG, request.toString());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Uses GET like the other single-comment actions; success and failure reach the optional
     * callback the same way as in reportCommentRequest.
     */
    public static void deleteCommentRequest(String id,final ICallback callback) {
        String url = "http://baike.baidu.com/blabla/comment/deletecomment?"
                + linkParams(URL_KEY_COMMENT_ID,id);
        StringRequest request = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (callback != null) {
                    callback.onSuccess();
                }
                LogUtil.d(TAG, s);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
        LogUtil.d(TAG, request.toString());
        RequestManager.getRequestQueue().add(request);
    }

}
