/*
 * Watches connectivity through a broadcast receiver that is registered lazily, on the first
 * callback registration or state query. It keeps connected and wifi flags and notifies callbacks
 * only when a flag flips. The receiver is registered on the stored Application, so init must be
 * called first. A proxy is derived from the preferred mobile APN while connected off wifi and
 * cached until the next connectivity broadcast. It also keeps live activities keyed by identity
 * hash so exit and closeActivity can finish them, and remembers the top activity so ImageUtil
 * state for it can be cleared.
 */
package com.baidu.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplicationStateV2Impl extends ApplicationStateManager {

    private Application application;
    /**
     * One-element cache for getProxy: null means not computed yet, while an array holding null
     * records that no proxy was found.
     */
    private Proxy[] proxy;
    private boolean wifiConnected;
    private boolean connected;
    private List<Callback<Boolean>> wifiCallbacks = new ArrayList<Callback<Boolean>>();
    private List<Callback<Boolean>> connectedCallbacks = new ArrayList<Callback<Boolean>>();
    /**
     * Keyed by System.identityHashCode, so an overridden equals or hashCode on an activity does
     * not affect lookup.
     */
    private HashMap<Integer, Activity> activityMap = new HashMap<Integer, Activity>();
    private Object networkInitLock = new Object();
    private int networkType;
    private int networkSubtype;
    /**
     * Set only after the receiver is registered and the initial state has been read.
     */
    private boolean networkReceiverInitFlag;

    private Activity top;

    protected ApplicationStateV2Impl() {
        super();
    }

    @Override
    public void init(Application application) {
        this.application = application;
    }

    @Override
    public void addWifiCallback(Callback<Boolean> callback) {
        // The callback is added before the receiver starts. If this call starts the receiver, it
        // may be called at once with the initial state from resetNetwork; otherwise it gets no
        // immediate call.
        wifiCallbacks.add(callback);
        initNetworkReceiver();
    }

    @Override
    public boolean removeWifiCallback(Callback<Boolean> callback) {
        // Returns false if the callback was never added; matching uses equals.
        return wifiCallbacks.remove(callback);
    }

    @Override
    public void addConnectedCallback(Callback<Boolean> callback) {
        connectedCallbacks.add(callback);
        initNetworkReceiver();
    }

    @Override
    public boolean removeConnectedCallback(Callback<Boolean> callback) {
        return connectedCallbacks.remove(callback);
    }

    @Override
    public boolean isWifiConnected() {
        initNetworkReceiver();
        return wifiConnected;
    }

    @Override
    public boolean isInternetConnected() {
        initNetworkReceiver();
        return connected;
    }

    /**
     * Double-checked under networkInitLock so the receiver is registered once. resetNetwork runs
     * synchronously before the flag is set, so the caller sees seeded flags on return.
     */
    void initNetworkReceiver() {
        if (!networkReceiverInitFlag) {
            synchronized (networkInitLock) {
                if (!networkReceiverInitFlag) {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    application.registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            resetNetwork(context);
                        }

                    }, intentFilter);
                    resetNetwork(application);
                    networkReceiverInitFlag = true;
                }
            }
        }
    }

    /**
     * Runs on each connectivity broadcast. It always drops the cached proxy, then reports a change
     * only when the state differs: connected but not already marked connected with the same stored
     * type and subtype, or disconnected or without an active network while marked connected.
     */
    private void resetNetwork(Context context) {
        // reset proxy
        proxy = null;
        // reset wifi
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            boolean connected =  NetworkInfo.State.CONNECTED == networkInfo.getState();
            if (connected) {
                int networkType = networkInfo.getType();
                int networkSubtype = networkInfo.getSubtype();
                if (!(this.connected &&
                        this.networkType == networkType && this.networkSubtype == networkSubtype)) {
                    networkChange(connected, networkType, networkSubtype);
                }
            } else if (this.connected) {
                networkChange(false, -1 , -1);
            }
        } else if (this.connected) {
            networkChange(false, -1 , -1);
        }
    }

    /**
     * Wimax counts as wifi, as does TYPE_WIFI. Connected callbacks run before wifi callbacks, and
     * each list runs only when its flag changes. Example: a first state of connected on wifi flips
     * connected from false to true, calling connected callbacks with true, then flips wifi from
     * false to true, calling wifi callbacks with true.
     */
    private void networkChange(boolean connected, int networkType, int networkSubType) {
        boolean wifi = false;
        if (connected) {
            switch (networkType) {// TYPE_MOBILE, TYPE_WIFI, TYPE_MOBILE_MMS, TYPE_MOBILE_SUPL,
                                  // TYPE_MOBILE_DUN, TYPE_MOBILE_HIPRI, TYPE_WIMAX, TYPE_BLUETOOTH, TYPE_DUMMY,
                                  // TYPE_ETHERNET, TYPE_MOBILE_FOTA, TYPE_MOBILE_IMS, TYPE_MOBILE_CBS,
                                  // TYPE_WIFI_P2P, TYPE_MOBILE_IA, TYPE_MOBILE_EMERGENCY

                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    wifi = true;
                    break;
            }
        }
        // change Internet connect
        if (connected != this.connected) {
            this.connected = connected;
            for (Callback<Boolean> cb : connectedCallbacks) {
                cb.call(connected);
            }
        }
        // change wifi state
        if (wifi != this.wifiConnected) {
            this.wifiConnected = wifi;
            for (Callback<Boolean> cb : wifiCallbacks) {
                cb.call(wifi);
            }
        }
    }

    /**
     * Null while disconnected or on wifi; otherwise looked up once and cached, including a null
     * result, until resetNetwork clears the cache.
     */
    public Proxy getProxy() {
        return !connected || this.wifiConnected ? null : (proxy != null ? proxy[0]
                : (proxy = new Proxy[] { getProxy(this.application) })[0]);
    }

    /**
     * Reads the proxy host and port from the preferred APN row of the telephony provider. Any
     * exception, a missing row or a blank host yields null, and a port of zero or less falls back
     * to 80.
     */
    private Proxy getProxy(Context context) {
        try {
            if (isWifiConnected()) {
                return null;
            }
            final Uri PREFERRED_APN_URI = Uri
                    .parse("content://telephony/carriers/preferapn");
            Cursor cursor = context.getContentResolver().query(
                    PREFERRED_APN_URI, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        String proxyStr = cursor.getString(cursor
                                .getColumnIndex("proxy"));
                        int port = cursor.getInt(cursor.getColumnIndex("port"));
                        if (proxyStr != null && proxyStr.trim().length() > 0) {
                            Pattern p = Pattern
                                    .compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
                            Matcher m = p.matcher(proxyStr);
                            InetAddress address;
                            // A literal dotted IPv4 is built directly, with no name lookup;
                            // anything else goes through getByName.
                            if (m.matches()) {
                                // Casting to byte wraps values above 127 but keeps the octet's
                                // bits: 200 becomes -56, which is still 0xC8.
                                address = InetAddress.getByAddress(new byte[] {
                                        (byte) Integer.parseInt(m.group(1)),
                                        (byte) Integer.parseInt(m.group(2)),
                                        (byte) Integer.parseInt(m.group(3)),
                                        (byte) Integer.parseInt(m.group(4)) });
                            } else {
                                address = InetAddress.getByName(proxyStr);
                            }
                            return new Proxy(Proxy.Type.HTTP,
                                    new InetSocketAddress(address, port > 0 ? port : 80));
                        }
                    }
                } finally {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    @Override
    public void addActivity(Activity activity) {
        activityMap.put(System.identityHashCode(activity), activity);
    }

    @Override
    public Activity removeActivity(Activity activity) {
        // Each activity removal flushes the HttpUtil response cache and prints its size;
        // IOExceptions are ignored.
        if (HttpUtil.responseCache != null) {
            try {
                HttpUtil.responseCache.getCache().flush();
                System.out.println("Cache:" + HttpUtil.responseCache.getCache().size());
            } catch (IOException e) {
            }
        }
        return activityMap.remove(System.identityHashCode(activity));
    }

    public void exit() {
        // Activities are only asked to finish here; they leave the map when BaseActivity.onDestroy
        // calls removeActivity.
        for (Activity activity : activityMap.values()) {
            if(activity != null && !activity.isFinishing()){
                activity.finish();
            }
        }
    }

    public void closeActivity(Class<?> activity) {
        for (Activity a : activityMap.values()) {
            // isInstance also matches subclasses of the given class.
            if ((a != null) && (activity.isInstance(a))
                    && !(a.isFinishing())) {
                a.finish();
            }
        }
    }

    @Override
    public void setTopActivity(Activity top) {
        // Clears ImageUtil state for the previous top. BaseActivity passes null on pause, so this
        // runs when an activity pauses.
        if (this.top != null) {
            ImageUtil.getInstance().clear(this.top);
        }
        this.top = top;
    }

}
