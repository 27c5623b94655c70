/*
 * Keeps one process-wide client of WebSocketService. create starts and binds the service, then
 * arms a one-shot wake-up alarm that broadcasts ACTION_CHECK_SERVICE after
 * Config.sCheckAliveInterval. Once bound, the service's binder is wrapped in a Messenger, and a
 * register message hands it mClientMessenger so that replies arrive in ServiceHandler. checkAlive
 * re-arms the alarm, then either asks the service to check its socket or restarts it. destroy
 * unregisters, unbinds and clears the singleton, and pullMessage is the shared fallback, throttled
 * by a timestamp.
 */
package com.baidu.blabla.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.baidu.blabla.base.Config;
import com.baidu.blabla.receiver.ReceiverConstants;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.NetworkUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class ServiceManager {

    /**
     * Set only by create and cleared by destroy, so getInstance returns null before create and
     * after destroy.
     */
    private static ServiceManager sInstance = null;

    private Context mContext;
    
    private AlarmManager alarmManager;

    private PendingIntent checkAliveIntent;
    
    /**
     * Null until onServiceConnected, and null again after a failed send in checkAlive; checkAlive
     * restarts the service whenever it finds this null.
     */
    private Messenger mServiceMessenger;

    private AtomicInteger mIdAllocator = new AtomicInteger();
    
    /**
     * Epoch milliseconds of the last accepted pullMessage call; 0 lets the first call through.
     */
    private long mLastPullMessageTime = 0;
    
    private int checkAliveCount = 0;
    
    /**
     * Reply channel handed to the service on register and unregister; its handler uses the looper
     * of the thread that constructs the manager.
     */
    private Messenger mClientMessenger = new Messenger(new ServiceHandler());

    /**
     * Synchronized so two concurrent first calls cannot build two managers; later calls ignore
     * their context.
     */
    public static synchronized void create(Context context) {
        if (sInstance == null) {
            sInstance = new ServiceManager();
            sInstance.init(context);
        }
    }

    public static ServiceManager getInstance() {
        return sInstance;
    }

    /**
     * The alarm is one-shot, so each checkAlive must set it again to keep the checks going.
     */
    private void init(Context context) {
        this.mContext = context;
        startService();
        
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ReceiverConstants.ACTION_CHECK_SERVICE);
        checkAliveIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Config.sCheckAliveInterval,
                checkAliveIntent);
    }

    /**
     * startService keeps the service running past unbind, while bindService delivers its binder to
     * mConnection; if either throws SecurityException, pullMessage runs instead.
     */
    public void startService() {
        Intent intent = WebSocketService.createIntent(mContext);
        try {
            mContext.startService(intent);
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            pullMessage();
        }
    }

    public void stopService() {
        Intent intent = WebSocketService.createIntent(mContext);
        try {
            mContext.stopService(intent);
        } catch (SecurityException e) {
            pullMessage();
        }
    }

    public void registerLogin() {

    }

    public void registerLogout() {

    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The register message carries mClientMessenger in replyTo, and the service adds it to
            // the list of clients it sends responses to.
            mServiceMessenger = new Messenger(service);
            try {
                Message msg = Message.obtain(null, ServiceMessage.MSG_CLIENT_REGISTER);
                msg.replyTo = mClientMessenger;
                mServiceMessenger.send(msg);
                registerLogin();
            } catch (RemoteException e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    };

    /**
     * Cancel followed by set replaces any pending alarm, so only one is ever scheduled. With no
     * network nothing else happens; otherwise pullMessage runs, and the service is either asked to
     * check its socket or, when no messenger is held, started and bound again.
     */
    public void checkAlive(String action) {
        alarmManager.cancel(checkAliveIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Config.sCheckAliveInterval,
                checkAliveIntent);
        if (NetworkUtil.instance().isNetworkAvailable()) {
            pullMessage();

            if (mServiceMessenger != null) {
                Message message = Message.obtain(null, ServiceMessage.MSG_ALIVE_CHECK);
                try {
                    mServiceMessenger.send(message);
                } catch (RemoteException e) {
                    // A failed send means the binder is gone, and clearing the messenger makes the
                    // next check restart the service.
                    pullMessage();
                    mServiceMessenger = null;
                }
            } else {
                startService();
            }
        }
    }

    /**
     * Unregister is sent while the messenger is still held, and only then is the service unbound
     * and the singleton cleared, so create can build a new manager.
     */
    public void destroy() {
        try {
            Message msg = Message.obtain(null, ServiceMessage.MSG_CLIENT_UNREGISTER);
            msg.replyTo = mClientMessenger;
            if (mServiceMessenger != null) {
                mServiceMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mContext.unbindService(mConnection);
        sInstance = null;
    }

    /**
     * Handles messages the service sends to mClientMessenger; only MSG_RESPONSE, whose obj is the
     * response string, is handled here, and every other code goes to the default Handler.
     */
    class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ServiceMessage.MSG_RESPONSE:
                    String response = (String) msg.obj;
                    LogUtil.e("ServiceHandler", response + ",,");
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    }

    /**
     * Throttle: the timestamp moves only once more than Config.sMinPullInterval has passed. With
     * an interval of 60000 and a last time of 0, a call at 30000 leaves it at 0, and a call at
     * 70000 sets it to 70000.
     */
    public void pullMessage() {
        long now = System.currentTimeMillis();
        if (now - mLastPullMessageTime > Config.sMinPullInterval) {
            mLastPullMessageTime = now;
        }
    }

    /**
     * Returns false for every id, so the socket callbacks never drop an incoming message as a
     * repeat.
     */
    public boolean isSocketRequestRepeat(long requestId) {
        return false;
    }
}
