/*
 * Abstract application-wide state service covering connectivity state and change callbacks, the
 * mobile proxy, a registry of live activities and exiting them. Its single shared instance is
 * created eagerly as ApplicationStateV2Impl, and init must receive the Application before the
 * network methods are used.
 */
package com.baidu.common.util;

import android.app.Activity;
import android.app.Application;

import java.net.Proxy;

public abstract class ApplicationStateManager {

    private static ApplicationStateManager instance = new ApplicationStateV2Impl();

    public static ApplicationStateManager getInstance() {
        return instance;
    }

    abstract public void init(Application application);

    abstract public void addWifiCallback(Callback<Boolean> callback);

    abstract public boolean removeWifiCallback(Callback<Boolean> callback);

    abstract public void addConnectedCallback(Callback<Boolean> callback);

    abstract public boolean removeConnectedCallback(Callback<Boolean> callback);

    abstract public boolean isWifiConnected();

    abstract public boolean isInternetConnected();

    abstract public Proxy getProxy();

    abstract public void addActivity(Activity activity);

    abstract public Activity removeActivity(Activity activity);

    abstract public void setTopActivity(Activity top);

    abstract public void exit();

}
