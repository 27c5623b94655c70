/*
 * Wraps an autobahn WebSocketConnection with the app's connection state, keep-alive bookkeeping
 * and request routing. connect opens the socket with identity headers, but only from STATE_INIT.
 * onOpen, onClose and incoming frames update the state, mLastAliveTime and the ping count, and
 * checkAlive uses these to decide on a pull or a reconnect. Outgoing requests go through a
 * dedicated HandlerThread, which gives each one a socket id mapped to the caller's id, encodes it
 * with BinaryProtocol and sends it. Incoming frames are either server requests, which are
 * acknowledged and broadcast, or responses, which go to the OnResponseListener under the caller's
 * id.
 */
package com.baidu.blabla.service.websocket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.LongSparseArray;

import com.baidu.blabla.BlablaApp;
import com.baidu.blabla.base.Config;
import com.baidu.blabla.receiver.ReceiverConstants;
import com.baidu.blabla.service.ServiceManager;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.NetworkUtil;
import com.baidu.sapi2.SapiAccountManager;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketMessage;
import de.tavendo.autobahn.WebSocketOptions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class IKnowWebSocket extends WebSocketConnection implements WebSocket.ConnectionHandler {
    private static final String TAG = "IKnowWebSocket";

    /**
     * Shared encoder, used only from RequestHandler on the request thread.
     */
    private static final BinaryProtocol sProtocol = new BinaryProtocol();

    private static final int MSG_REQUEST = 1000;

    public static final int STATE_INIT = 0;

    public static final int STATE_CONNECTING = 1;

    public static final int STATE_CONNECTED = 2;

    public static final int STATE_CLOSING = 3;

    public static final int STATE_CLOSE = 4;

    /**
     * Maps socket request id to client request id; filled when a request is sent and read when a
     * response with that id arrives.
     */
    private LongSparseArray<Integer> mRequestMap = new LongSparseArray<Integer>();

    /**
     * Socket request ids start at 1, because incrementAndGet runs before the first use.
     */
    private AtomicLong mIdAllocator = new AtomicLong();

    private int mReconnectCount = 0;
    private int mPingCount = 0;
    /**
     * Epoch ms of the last frame, ping, pong or open, and 0 after close; checkAlive compares it
     * with Config.sMinPingInterval.
     */
    private long mLastAliveTime = 0;
    private long mLastReconnectTime = 0;
    /**
     * Epoch ms of the last server request, open or reconnect; checkAlive treats the link as idle
     * once sNoMsgAutoReconnectInterval has passed since then.
     */
    private long mLastMsgReceivedOrConnectionChangeTime = 0;
    /**
     * Moves to CONNECTING in connect, CONNECTED in onOpen, CLOSING in disconnect and CLOSE in
     * onClose, and back to INIT only when connect fails.
     */
    private int state = STATE_INIT;

    private Context mContext;

    private RequestHandlerThread mThread;

    /**
     * Serializes requests on one background looper. Its handler exists only after
     * onLooperPrepared, so until then submitRequest reports an error instead of queuing.
     */
    class RequestHandlerThread extends HandlerThread {

        private Handler mHandler;

        public RequestHandlerThread() {
            super(TAG);
        }

        @Override
        protected void onLooperPrepared() {
            mHandler = new RequestHandler();
        }

        public void submitRequest(Message message) {
            LogUtil.d(TAG, "submitRequest: " + message.what);
            // A request is queued only when the handler exists and the socket is connected;
            // otherwise the caller's id gets onError right away.
            if (mHandler != null && IKnowWebSocket.this.isConnected()) {
                mHandler.sendMessage(message);
            } else {
                if (mOnResponseListener != null) {
                    mOnResponseListener.onError(message.arg1, "socket not ready");
                }
            }
        }
    }

    class RequestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(TAG, "handleMessage: "+msg.what);
            switch (msg.what) {
                case MSG_REQUEST:
                    // The mapping is stored before the frame is sent, so a response can find it.
                    // For example, client id 7 becomes socket id 1, and a response carrying id 1
                    // is delivered as id 7.
                    long requestId = mIdAllocator.incrementAndGet();
                    int clientRequestId = msg.arg1;
                    mRequestMap.put(requestId, clientRequestId);
                    Request request = new Request(requestId);
                    String error;
                    try {
                        // The connection is checked again on this thread because it may have
                        // dropped after queuing; that case and encode failures both end in onError
                        // with the reason.
                        if (IKnowWebSocket.this.isConnected()) {
                            byte[] data = sProtocol.encode(request);
                            IKnowWebSocket.this.sendBinaryMessage(data);
                            return;
                        } else {
                            error = "socket is lost";
                        }
                    } catch (IOException e) {
                        error = e.getMessage();
                    } catch (JSONException e ) {
                        error = e.getMessage();
                    }
                    if (mOnResponseListener != null) {
                        mOnResponseListener.onError(clientRequestId, error);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public IKnowWebSocket(Context context) {
        mContext = context;
        mThread = new RequestHandlerThread();
        // Starting the thread here gets its looper ready early.
        mThread.start();
    }

    @Override
    public void disconnect() {
        // Setting CLOSING first means the later onClose still moves to CLOSE and broadcasts;
        // exceptions from the library's disconnect are only logged.
        state = STATE_CLOSING;
        mReconnectCount = 0;
        mPingCount = 0;
        try {
            super.disconnect();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    @Override
    public boolean reconnect() {
        // Counts attempts and stamps both times. From STATE_INIT a fresh connect is made and true
        // is reported; in any other state the library's reconnect result is returned.
        mLastMsgReceivedOrConnectionChangeTime = System.currentTimeMillis();
        mReconnectCount++;
        mLastReconnectTime = System.currentTimeMillis();
        boolean result = true;
        if (state == STATE_INIT) {
            connect();
        } else {
            LogUtil.d("checkAlive", "reconnect");
            result = super.reconnect();

        }
        return result;
    }

    public void connect() {
        // Runs only with network and from STATE_INIT. The disconnect call sets CLOSING, and the
        // state becomes CONNECTING only once connect is accepted; a WebSocketException puts it
        // back to INIT so a later call can try again.
        if (!NetworkUtil.instance().isNetworkAvailable() || state != STATE_INIT)
            return;
        disconnect();
        try {

            String socketUrl = "ws://socket.example:80";
            // The handshake headers identify the app and device, and they add the account session
            // only when the user is logged in.
            List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
            headers.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
            headers.add(new BasicNameValuePair("cuid", DeviceUtil.getCUID(BlablaApp.instance())));
            if (SapiAccountManager.getInstance().isLogin()) {
                headers.add(new BasicNameValuePair("bduss", SapiAccountManager.getInstance()
                        .getSession().bduss));
            }
            headers.add(new BasicNameValuePair("device_version", "1"));
            headers.add(new BasicNameValuePair("protocol_version", "1"));
            connect(socketUrl, null,
                    this,
                    new WebSocketOptions(),
                    headers);
            state = STATE_CONNECTING;
            LogUtil.d(TAG, "websocket connected");
        } catch (WebSocketException e) {
            state = STATE_INIT;
            LogUtil.e(TAG, "websocket connection failed", e);
        }
    }

    @Override
    public void onOpen() {
        // A successful open resets the reconnect and ping counters and starts both activity
        // clocks.
        state = STATE_CONNECTED;
        mLastAliveTime = System.currentTimeMillis();
        mLastMsgReceivedOrConnectionChangeTime = mLastAliveTime;
        mReconnectCount = 0;
        mPingCount = 0;
        LogUtil.d(TAG, "connect success");
    }

    @Override
    public void onClose(int code, String reason) {
        LogUtil.d(String.format("code:%s; reason:%s; state:%s", code, reason, state));
        // Only the first close after any other state acts on it. It clears mLastAliveTime and
        // broadcasts ACTION_CHECK_SERVICE, the same action as ServiceManager's alarm, so a check
        // runs without waiting.
        if (state != STATE_CLOSE) {
            state = STATE_CLOSE;
            mLastAliveTime = 0;
            Intent intent = new Intent(ReceiverConstants.ACTION_CHECK_SERVICE);
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    protected void processAppMessage(Object message) {
        // receive ping or pong from server
        LogUtil.d(TAG, "processAppMessage");
        if (message != null) {

            // A pong proves the link works and clears the pending ping count, while a ping from
            // the server only refreshes the alive time.
            if (message instanceof WebSocketMessage.Pong) {
                LogUtil.d("pong Received");
                mLastAliveTime = System.currentTimeMillis();
                mPingCount = 0;
            } else if (message instanceof WebSocketMessage.Ping) {
                mLastAliveTime = System.currentTimeMillis();
            }

        }
    }

    @Override
    public void onTextMessage(String payload) {
        LogUtil.d("data received --> " + payload);
        mLastAliveTime = System.currentTimeMillis();
        TextProtocol protocol = new TextProtocol();

        // Payloads that cannot be decoded are logged and dropped.
        if (!protocol.decode(payload)) {
            LogUtil.d("Error decoding text message:%s", payload);
            return;
        }

        // skip requests that were already received
        if (ServiceManager.getInstance().isSocketRequestRepeat(protocol.requestId)) {
            return;
        }

        // A server-initiated request is acknowledged with a text response and broadcast with its
        // content, uri and id; only these requests refresh the idle clock that checkAlive reads.
        if (protocol.isRequest()) {
            Intent intent = new Intent(ReceiverConstants.ACTION_MESSAGE_RECEIVE);
            intent.putExtra(ReceiverConstants.PARAM_MESSAGE_CONTENT, protocol.getJson());
            intent.putExtra(ReceiverConstants.PARAM_MESSAGE_REQUEST_URI, protocol.uri);
            intent.putExtra(ReceiverConstants.PARAM_MESSAGE_REQUEST_ID, protocol.requestId);
            String response = makeResponseMessage(protocol);
            sendTextMessage(response);
            mContext.sendBroadcast(intent);
            mLastMsgReceivedOrConnectionChangeTime = mLastAliveTime;
        } else {
            // A response is delivered only if RequestHandler issued its id; unknown ids are
            // dropped.
            if (mOnResponseListener != null && mRequestMap.indexOfKey(protocol.getRequestId()) >= 0) {
                int clientRequestId = mRequestMap.get(protocol.getRequestId());
                mOnResponseListener.onResponse(clientRequestId, protocol.uri, protocol.getJson());
            }
        }
    }

    /**
     * Builds the acknowledgement: source SOURCE_RECEIVE, the incoming request id, version and uri,
     * and an empty parameter map, encoded as text.
     */
    public static String makeResponseMessage(Protocol protocol) {
        LogUtil.d(TAG, "makeResponseMessage");
        TextProtocol responseProtocol = new TextProtocol();
        responseProtocol.source = Protocol.SOURCE_RECEIVE;
        responseProtocol.requestId = protocol.getRequestId();
        responseProtocol.version = protocol.getVersion();
        responseProtocol.uri = protocol.uri;
        Map<String, String> param = new HashMap<String, String>();
        return responseProtocol.encode(param);
    }

    @Override
    public void onRawTextMessage(byte[] payload) {
        LogUtil.d(TAG, "onRawTextMessage");
        mLastAliveTime = System.currentTimeMillis();
        try {
            // Raw text is decoded as UTF-8 and then handled exactly like a text frame.
            onTextMessage(new String(payload, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBinaryMessage(byte[] payload) {
        LogUtil.d(TAG, "onBinaryMessage");
        mLastAliveTime = System.currentTimeMillis();
        BinaryProtocol protocol = new BinaryProtocol();
        if (!protocol.decode(payload)) {
            return;
        }
        if (ServiceManager.getInstance().isSocketRequestRepeat(protocol.getRequestId())) {
            return;
        }
        // Handled like a text frame, except that the broadcast has no request id extra; the
        // acknowledgement still goes out as text.
        if (protocol.isRequest()) {
            Intent intent = new Intent(ReceiverConstants.ACTION_MESSAGE_RECEIVE);
            intent.putExtra(ReceiverConstants.PARAM_MESSAGE_CONTENT, protocol.getJsonData());
            intent.putExtra(ReceiverConstants.PARAM_MESSAGE_REQUEST_URI, protocol.uri);
            String response = makeResponseMessage(protocol);
            sendTextMessage(response);
            mContext.sendBroadcast(intent);
            mLastMsgReceivedOrConnectionChangeTime = mLastAliveTime;
        } else {
            if (mOnResponseListener != null && mRequestMap.indexOfKey(protocol.getRequestId()) >= 0) {
                int clientRequestId = mRequestMap.get(protocol.getRequestId());
                mOnResponseListener.onResponse(clientRequestId, protocol.uri,
                        protocol.getJsonData());
            }
        }
    }

    /*
     * Returns true when the connection is alive and recently active, so no message pull is needed.
     */
    public boolean checkAlive() {
        // When not connected, a reconnect starts and false is returned. When connected,
        // recentlyActive is true while less than sNoMsgAutoReconnectInterval has passed since the
        // last server request or connection change; once it has passed, that time resets to now so
        // the next window starts fresh.
        boolean recentlyActive = false;
        if (!isConnected()) {
            reconnect();
        } else {
            long now = System.currentTimeMillis();
            recentlyActive = now - mLastMsgReceivedOrConnectionChangeTime < Config.sNoMsgAutoReconnectInterval;
            if (!recentlyActive) {
                mLastMsgReceivedOrConnectionChangeTime = now;
            }

            // Each check that finds no frame for sMinPingInterval raises mPingCount. With a limit
            // of 3 the count goes 0 to 1, then 1 to 2, then 2 to 3, and the fourth stale check
            // forces a disconnect and reconnect and returns false; a pong or onOpen resets the
            // count to 0.
            if (now - mLastAliveTime >= Config.sMinPingInterval) {
                if (mPingCount >= Config.sTimeoutPingLimit) {
                    recentlyActive = false;
                    disconnect();
                    reconnect();
                } else {
                    LogUtil.d("checkAlive", "send ping " + mPingCount);
                    mPingCount++;
                }
            }
        }
        return recentlyActive;
    }

    /**
     * May be null; every call site checks it before calling.
     */
    private OnResponseListener mOnResponseListener;

    public void setOnResponseListener(OnResponseListener onResponseListener) {
        mOnResponseListener = onResponseListener;
    }
    /**
     * The client request id travels in arg1, and the message is handled on the request thread.
     */
    public void sendRequestMessage(int clientRequestId) {
        LogUtil.d(TAG, "sendRequestMessage:" + clientRequestId);
        Message message = Message.obtain(null, MSG_REQUEST, clientRequestId,0);
        mThread.submitRequest(message);
    }

    public interface OnResponseListener {

        /**
         * get response
         * 
         * @param clientRequestId
         * @param uri
         * @param content
         */
        void onResponse(int clientRequestId, String uri, String content);

        /**
         * request failed
         * 
         * @param clientRequestId
         * @param errorInfo
         */
        void onError(int clientRequestId, String errorInfo);
    }
}
