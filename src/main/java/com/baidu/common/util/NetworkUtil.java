/*
 * Classifies the current connection as Wi-Fi or a mobile generation, and keeps the WebView cookie
 * store in step. A singleton built on first use holds the connectivity and telephony services of
 * the application instance. getNetworkType and getNetworkTypeString test Wi-Fi first, then the
 * mobile network, and only then ask the telephony subtype whether it is 4G, 3G or 2G. The two
 * cookie helpers are static and work on the process-wide CookieManager.
 */
package com.baidu.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.blabla.BlablaApp;

public class NetworkUtil {
    /**
     * getNetworkType returns this when neither Wi-Fi nor mobile is connected, or when the mobile
     * subtype is in none of the three lists.
     */
    public static final int NETWORK_TYPE_UNKNOWN = -1;

    public static final int NETWORK_TYPE_WIFI = 0x00;

    public static final int NETWORK_TYPE_4G = 0x01;

    public static final int NETWORK_TYPE_3G = 0x02;

    public static final int NETWORK_TYPE_2G = 0x03;

    private static NetworkUtil sInstance;

    private TelephonyManager mTelephonyManager;

    private ConnectivityManager mConnManager;

    private NetworkUtil(Context context) {
    	mConnManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    	mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static NetworkUtil instance() {
        // Built on the first call from the application instance; no caller context is ever used.
        if (sInstance == null) {
            sInstance = new NetworkUtil(BlablaApp.instance());
        }

        return sInstance;
    }

    /**
     * Return the type of network , enum as
     * NETWORK_TYPE_WIFI,NETWORK_TYPE_4G,NETWORK_TYPE_3G,NETWORK_TYPE_2G,NETWORK_TYPE_UNKNOWN
     */
    public int getNetworkType() {
        int type = NETWORK_TYPE_UNKNOWN;

        // Wi-Fi wins when both networks are connected, because it is tested first.
        if (isWifiAvailable()) {
            type = NETWORK_TYPE_WIFI;
        } else if (isMobileNetAvailable()) {//手机网络
        	if(isConnection4G()){
        		type = NETWORK_TYPE_4G;
        	}else if(isConnection3G()){
        		type = NETWORK_TYPE_3G;
        	}else if(isConnection2G()){
        		type = NETWORK_TYPE_2G;
        	}
        }

        return type;
    }
    /**
     * Return the type of network , enum as
     * "Wifi","4G","3G","2G",or "Unknow"
     */
    public String getNetworkTypeString() {
    	// Same decision order as getNetworkType, but it returns a label instead of a code.
    	String  type="Unknow";
        if (isWifiAvailable()) {
            type="Wifi";
        } else if (isMobileNetAvailable()) {//手机网络
        	if(isConnection4G()){
        		type="4G";
        	}else if(isConnection3G()){
        		type="3G";
        	}else if(isConnection2G()){
        		type="2G";
        	}
        }
        else
        	type="Unknow";
        return type;
    }
        

   public boolean  isConnection4G(){
	   boolean flag=false;
	   // Reads the mobile subtype from telephony whether or not Wi-Fi is in use; only LTE counts
	   // as 4G.
	   switch (mTelephonyManager.getNetworkType()) {
	   case TelephonyManager.NETWORK_TYPE_LTE:
		   flag=true;
	    break;
	   default:
		   break;
	   }
	   return flag;
   }
    public boolean isConnection3G() {
    	boolean flag=false;
    	switch (mTelephonyManager.getNetworkType()) {
    	case TelephonyManager.NETWORK_TYPE_UMTS:
    	case TelephonyManager.NETWORK_TYPE_HSDPA:
    	case TelephonyManager.NETWORK_TYPE_HSPA:
    	case TelephonyManager.NETWORK_TYPE_HSPAP:
    	case TelephonyManager.NETWORK_TYPE_HSUPA:
    	case TelephonyManager.NETWORK_TYPE_EVDO_0:
    	case TelephonyManager.NETWORK_TYPE_EVDO_A:
    	case TelephonyManager.NETWORK_TYPE_EVDO_B:
    		flag=true;
    		break;
    	default:
    		break;
    	}
    	return flag;
    }
    public boolean isConnection2G() {
    	boolean flag=false;
    	switch (mTelephonyManager.getNetworkType()) {
    	case TelephonyManager.NETWORK_TYPE_1xRTT:
    	case TelephonyManager.NETWORK_TYPE_CDMA:
    	case TelephonyManager.NETWORK_TYPE_EDGE:
    	case TelephonyManager.NETWORK_TYPE_GPRS:
    	// An unknown subtype is listed here, so a connected mobile network with no known subtype
    	// is reported as 2G.
    	case TelephonyManager.NETWORK_TYPE_UNKNOWN:
    	case TelephonyManager.NETWORK_TYPE_IDEN:
    		flag=true;
    		break;
    	default:
    		break;
    	}
    	return flag;
    }
    
    public boolean isNetworkAvailable() {
        NetworkInfo info = mConnManager.getActiveNetworkInfo();
        return isLinkable(info);
    }

    public boolean isMobileNetAvailable() {
        NetworkInfo info = mConnManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return isLinkable(info);
    }

    public boolean isWifiAvailable() {
        NetworkInfo info = mConnManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return isLinkable(info);
    }

    private boolean isLinkable(NetworkInfo info) {
        // getNetworkInfo gives null for a network type the device lacks, and null counts as not
        // linkable; connected and available must both hold.
        return info != null && info.isConnected() && info.isAvailable();
    }

    /**
     * 设置并同步cookie.
     */
    public static void setCookie(Context context, String domain, String cookie) {
        // createInstance must come before the CookieSyncManager.getInstance call below, which
        // otherwise throws IllegalStateException.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(domain, cookie);
        // The cookie is stored under both the bare domain and the dot-prefixed domain.
        cookieManager.setCookie("." + domain, cookie);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 同步Cookie.
     * @param context context
     * @param url 需要同步cookie的地址
     */
    public static void syncCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is read before removeSessionCookie, so the cookies visible to url are written
        // back afterwards while session cookies for other URLs are dropped.
        String cookie = cookieManager.getCookie(url);
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        // getCookie joins the URL's cookies as "a=1; b=2", and setCookie takes one cookie.
        if (cookie != null) {
            for (String one : cookie.split(";")) {
                cookieManager.setCookie(url, one.trim());
            }
        }
        CookieSyncManager.getInstance().sync();
    }

}
