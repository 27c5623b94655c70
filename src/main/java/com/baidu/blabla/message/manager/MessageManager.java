/*
 * Builds Volley requests for one lemma's chat room and adds them to the shared request queue:
 * sending a signed message, paging the message list, fetching tips, and logging in and out of the
 * room. mLemmaId is set once by the constructor and goes into every URL. mMessageId, mTime and
 * mHasMoreMessage are only read here, so whoever holds the manager must keep them current;
 * mIsFirstPage starts true and is set false only by loadMoreMessage. loginChatroom and
 * logoutChatRoom also update the shared PushObserver's chat room id.
 */
package com.baidu.blabla.message.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.blabla.BlablaApp;
import com.baidu.blabla.base.manager.BaseManager;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.base.network.BlablaJsonRequest;
import com.baidu.blabla.message.model.MessageListModel;
import com.baidu.blabla.message.model.TipsRequest;
import com.baidu.blabla.push.PushObserver;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.MD5;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息页面相关工具类
 *
 */
public class MessageManager extends BaseManager {
    /**
     * The send, list and tip requests are tagged with TAG, so they can be cancelled as a group
     * through Volley's cancelAll; login and logout requests get no tag.
     */
    private static final String TAG = "MessageManager";
    private static final String TYPE_LOGIN = "in";
    private static final String TYPE_LOGOUT = "out";
    /** 计时起点，单位毫秒 */
    public static long START_TIME = System.currentTimeMillis();
    /** 词条id */
    private String mLemmaId = "";
    /** 最后一条消息记录id */
    public String mLastMessageId = "0";
    /** 是否第一次Message Api请求 */
    public boolean mIsFirstPage = true;
    /** 是否有更多消息 */
    public boolean mHasMoreMessage = true;
    /** Message 接口请求成功Listener */
    private Response.Listener mSuccessListener = new Response.Listener() {
        // This listener and the failure listener below only log, and they are used for login and
        // logout; the failure listener also receives tip request errors.
        @Override
        public void onResponse(Object response) {
            if (response != null) {
                LogUtil.d(TAG, "login success:" + response);
            }
        }
    };
    /** Message 接口请求失败Listener */
    private Response.ErrorListener mFailedListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogUtil.d(TAG, "fail");
        }
    };
    /** 消息请求翻页相关数据中的messageId */
    public String mMessageId;
    /** 消息请求翻页相关数据中t字段 */
    public long mTime;

    public MessageManager(String lemmaId) {
        this.mLemmaId = lemmaId;
    }

    public static void recordTime() {
        START_TIME = System.currentTimeMillis();
    }

    /**
     * 加载更多消息
     *
     * @param listener 请求成功Listener
     * @param errorListener 请求失败Listener
     * @return true 有更多消息,false 没有更多消息
     */
    public boolean loadMoreMessage(Response.Listener listener,
                                   Response.ErrorListener errorListener) {
        // When mHasMoreMessage is false, no request is sent. Otherwise this turns off first-page
        // mode for good, so the list request includes message_id.
        if (mHasMoreMessage) {
            mIsFirstPage = false;
            doGetMessageRequest(listener, errorListener, "");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 向服务端发送消息
     * @param listener 请求成功Listener
     * @param errorListener 请求失败Listener
     * @param message 发送的消息
     */
    public void doSendMessageRequest(Response.Listener listener,
                                      Response.ErrorListener errorListener,
                                      final String message) {
        // Time in seconds is mTime plus the whole seconds since START_TIME. For example, mTime
        // 1000 with 5500 ms elapsed gives 1000 + 5 = 1005.
        long time = (System.currentTimeMillis() - START_TIME) / 1000 + mTime;
        // The signature is the MD5 of lemmaId_CUID_time_message; the same time goes into t, so the
        // signed string and the query carry the same value.
        String sign = MD5.getMD5String(mLemmaId + "_" + DeviceUtil.getCUID(BlablaApp.instance())
                + "_" + time + "_" + message);
        String url = "http://baike.baidu.com/blabla/im/sendmessage?" + linkParams(
                "lemma_id", mLemmaId,
                "sign", sign,
                "t", time + "");
        // The message text goes in the POST form body through getParams, not in the URL.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("message", message);
                return map;
            }
        };
        LogUtil.d(TAG, request.toString());
        request.setTag(TAG);
        RequestManager.getRequestQueue().add(request);
    }

    public void doGetMessageRequest(Response.Listener<MessageListModel> listener,
                                           Response.ErrorListener errorListener, String rn) {
        String url;
        // The first page asks without message_id; later pages pass mMessageId as the paging
        // cursor.
        if (mIsFirstPage) {
            url = "http://baike.baidu.com/blabla/im/getmessage?" + linkParams("lemma_id", mLemmaId);
        } else {
            url = "http://baike.baidu.com/blabla/im/getmessage?"
                    + linkParams("lemma_id", mLemmaId, "message_id", mMessageId);
        }
        // BlablaJsonRequest turns the response into a MessageListModel for the listener.
        BlablaJsonRequest request = new BlablaJsonRequest
                (Request.Method.GET, url, MessageListModel.class, listener, errorListener);
        request.setTag(TAG);
        LogUtil.d(TAG, request.toString());
        RequestManager.getRequestQueue().add(request);
    }

    public void doGetTipRequest(Response.Listener listener) {
        // This endpoint takes the key lemmaId rather than lemma_id, and failures go to
        // mFailedListener, which only logs.
        String url = "http://baike.baidu.com/blabla/mis/gettips?" + linkParams("lemmaId", mLemmaId);
        TipsRequest request = new TipsRequest(Request.Method.GET, url, listener, mFailedListener);
        LogUtil.d(TAG, request.toString());
        request.setTag(TAG);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 登录聊天室
     */
    public void loginChatroom() {
        doLoginRequest(mSuccessListener, mFailedListener);
        // The shared PushObserver gets this lemma as its room right after the login is queued,
        // without waiting for the login to succeed.
        PushObserver.getInstance().mChatroomId = mLemmaId;
    }

    /**
     * 退出聊天室
     */
    public void logoutChatRoom() {
        // The last message id seen goes with the logout, and the push listener and room id are
        // cleared at once, whatever the request's outcome.
        doLogoutRequest(mSuccessListener, mFailedListener, mLastMessageId);
        PushObserver.getInstance().setNewMessageListener(null);
        PushObserver.getInstance().mChatroomId = "";
    }

    /**
     * Login请求
     *
     * @param listener 请求成功listener
     * @param errorListener 请求失败listener
     */
    private void doLoginRequest(Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "http://baike.baidu.com/blabla/im/useraction?"
                + linkParams("lemma_id", mLemmaId, "type", TYPE_LOGIN);
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        LogUtil.d(TAG, request.toString());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * logout请求
     *
     * @param listener 请求成功listener
     * @param errorListener 请求失败listener
     * @param messageId 最后一条消息记录id
     */
    private void doLogoutRequest(Response.Listener listener,
                                 Response.ErrorListener errorListener,
                                 String messageId) {
        String url = "http://baike.baidu.com/blabla/im/useraction?" + linkParams(
                "lemma_id", mLemmaId,
                "type", TYPE_LOGOUT,
                "message_id", messageId
        );
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        RequestManager.getRequestQueue().add(request);
    }
}
