/*
 * Long-running service that owns one IKnowWebSocket and bridges it to bound clients through
 * Messengers. Clients bind, register their reply Messenger, and send alive checks or requests to
 * ServiceHandler, which forwards requests to the socket by client request id. The socket calls
 * back onResponse or onError, and each of these sends one message to every registered client.
 * START_STICKY asks the system to recreate the service after it is killed, and onCreate then
 * connects a new socket.
 */
package com.baidu.blabla.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.baidu.blabla.service.websocket.IKnowWebSocket;
import com.baidu.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WebSocketService extends Service implements IKnowWebSocket.OnResponseListener {

    /**
     * Filled by MSG_CLIENT_REGISTER and emptied by MSG_CLIENT_UNREGISTER; a client whose send
     * fails stays in the list.
     */
    private List<Messenger> mClients = new ArrayList<Messenger>();

    Messenger mMessenger;

    private IKnowWebSocket mSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        mSocket = new IKnowWebSocket(this.getApplicationContext());
        mSocket.connect();
        mSocket.setOnResponseListener(this);        
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, WebSocketService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mSocket.disconnect();
        this.stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSocket.disconnect();
        mMessenger = null;
        LogUtil.d("onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The Messenger is built once and reused across binds, and onDestroy clears it.
        if (mMessenger == null) {
            mMessenger = new Messenger(mHandler);
        }
        return mMessenger.getBinder();
    }

    /**
     * Handle incoming messages from ServiceManager
     */
    private Handler mHandler = null;

    /**
     * Created in the constructor, so it runs on that thread's looper and handles client messages
     * one at a time.
     */
    class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ServiceMessage.MSG_ALIVE_CHECK:
                    // A false result means the socket was reconnecting or idle too long, so the
                    // ServiceManager fallback pull runs.
                    boolean recentlyActive = mSocket.checkAlive();
                    if (!recentlyActive) {
                        ServiceManager.getInstance().pullMessage();
                    }
                    break;
                case ServiceMessage.MSG_CLIENT_REGISTER:
                    mClients.add(msg.replyTo);
                    break;
                case ServiceMessage.MSG_CLIENT_UNREGISTER:
                    mClients.remove(msg.replyTo);
                    break;
                case ServiceMessage.MSG_REQUEST:
                    // arg1 holds the client's own request id; the socket maps it to a socket
                    // request id and reports back under the client's id.
                    int clientRequestId = msg.arg1;
                    mSocket.sendRequestMessage(clientRequestId);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    }

    public WebSocketService() {
        super();
        mHandler = new ServiceHandler();
    }

    @Override
    public void onResponse(int clientRequestId, String uri, String content) {

        // One message carries the client request id in arg1 and the content in obj, and it is sent
        // to every registered client; a failing client is only logged.
        Message message = Message.obtain(null, ServiceMessage.MSG_RESPONSE, clientRequestId, 0);
        message.obj = content;
        for (int i = mClients.size() - 1; i >= 0; i--) {
            Messenger client = mClients.get(i);
            try {
                client.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int clientRequestId, String errorInfo) {
        // Same fan-out as onResponse, using MSG_REQUEST_ERROR with the error text in obj.
        Message message = Message.obtain(null, ServiceMessage.MSG_REQUEST_ERROR, clientRequestId,0);
        message.obj = errorInfo;
        for (int i = mClients.size() - 1; i >= 0; i--) {
            Messenger client = mClients.get(i);
            try {
                client.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
