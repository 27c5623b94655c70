/*
 * Controls the background service. ACTION_DESTROY_SERVICE stops it at once, and any other action
 * goes to checkAlive three seconds later.
 */
package com.baidu.blabla.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.baidu.blabla.service.ServiceManager;

public class SocketCtrlReceiver extends BroadcastReceiver {

    /**
     * Created once per process and bound to the looper of the thread that first loads this class.
     */
    private final static Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        if (ReceiverConstants.ACTION_DESTROY_SERVICE.equals(action)) {
            ServiceManager.getInstance().stopService();
        } else {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ServiceManager.getInstance().checkAlive(action);
                }
            }, 3 * 1000);
        }
    }

}
