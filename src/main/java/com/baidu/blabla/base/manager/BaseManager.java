/*
 * Base for managers that build network request parameters and cancel their own requests. Every
 * parameter set starts from buildCommonParams, which gathers device, app, network, channel, screen
 * and login data into a TreeMap. buildOwnParams adds a request's own key-value pairs on top, and
 * linkParams joins the result into a query string sorted by key. Each instance uses its runtime
 * class's simple name as TAG, and onDestroy passes that tag to cancelAll.
 */
package com.baidu.blabla.base.manager;

import android.text.TextUtils;

import com.baidu.blabla.BlablaApp;
import com.baidu.common.util.AppInfoUtil;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.MarketChannelHelper;
import com.baidu.common.util.NetworkUtil;
import com.baidu.sapi2.SapiAccountManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * 所有的manager的基类，适用所有的网络接口
 */
public abstract class BaseManager {
    protected static final String URL_KEY_APP_ID = "app";
    protected static final String URL_KEY_VERSION = "ver";
    protected static final String URL_KEY_CUID = "cuid";
    protected static final String URL_KEY_UID = "uid";
    protected static final String URL_KEY_SYS_VER = "sys_ver";
    protected static final String URL_KEY_NET_TYPE = "net_type";
    protected static final String URL_KEY_FROM = "from";
    protected static final String URL_KEY_SCREEN = "screen";
    protected static final String URL_KEY_PHONE_TYPE = "phone_type";
    protected static final String URL_KEY_BDUSS = "bduss";
    protected static final String URL_KEY_LEMMAID = "lemma_id";//词条ID
    protected static final String URL_KEY_PN = "pn";//页号
    protected static final String URL_KEY_RN = "rn";//返回记录数
    protected static final String URL_KEY_MESSAGE = "message";
    protected static final String URL_KEY_COMMENT = "comment";
    protected static final String URL_KEY_DATE = "date";//留言日期
    protected static final String URL_KEY_TITLE = "title";//标题
    protected static final String URL_KEY_MESSAGE_ID = "message_id";
    protected static final String URL_KEY_SIGN = "sign";
    protected static final String URL_KEY_TYPE = "type";
    protected static final String URL_KEY_TIME = "t";

    /**
     * Per instance; the constructor replaces this default with the subclass's simple name, so each
     * manager type has its own tag.
     */
    protected String TAG = "BaseManager";

    public BaseManager() {
        TAG = getClass().getSimpleName();
    }

    /**
     * 创建每次请求自带参数
     *
     * @return
     */
    protected static TreeMap<String, String> buildCommonParams() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(URL_KEY_CUID, DeviceUtil.getCUID(BlablaApp.instance()));
        // The uid parameter carries the IMEI from DeviceUtil, not an account id.
        params.put(URL_KEY_UID, DeviceUtil.getIMEI(BlablaApp.instance()));
        params.put(URL_KEY_APP_ID, "1");
        params.put(URL_KEY_VERSION, AppInfoUtil.getVersionName(BlablaApp.instance()));
        params.put(URL_KEY_SYS_VER, DeviceUtil.getSystemVersion());
        params.put(URL_KEY_NET_TYPE, NetworkUtil.instance().getNetworkTypeString());
        params.put(URL_KEY_FROM, MarketChannelHelper.getInstance()
                .getChannelID());
        // Height comes before width, in pixels, joined by an underscore, e.g. "1920_1080".
        params.put(URL_KEY_SCREEN, DeviceUtil.getScreenHeightPx()
                + "_" + DeviceUtil.getScreenWidthPx());
        // bduss is sent only while logged in; otherwise the key is absent from the map.
        if (SapiAccountManager.getInstance().isLogin()) {
            params.put(URL_KEY_BDUSS, SapiAccountManager.getInstance().getSession().bduss);
        }
        String phoneType = DeviceUtil.getDeviceType();
        if (!TextUtils.isEmpty(phoneType)) {
            // Spaces and ampersands are removed so the model name cannot split a query parameter,
            // e.g. "Galaxy S&X" becomes "GalaxySX"; a null or empty type is stored as it is.
            phoneType = phoneType.replace(" ", "");
            phoneType = phoneType.replace("&", "");
        }
        params.put(URL_KEY_PHONE_TYPE, phoneType);
        return params;
    }

    /**
     * 用于将参数拼接成url
     *
     * @param params key与value为相邻的两个值
     * @return 根据key value拼接成的String，如aaa=111&bbb=222&ccc=333
     */
    protected static String linkParams(String... params) {
        TreeMap<String, String> paramsMap = buildOwnParams(params);

        StringBuilder paramsStr = new StringBuilder();
        // TreeMap iterates in ascending key order, so the string is sorted alphabetically whatever
        // the argument order, e.g. "app=1&cuid=...".
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if (paramsStr.length() > 0) {
                paramsStr.append("&");
            }
            // Keys and values are appended as they are, without URL encoding.
            paramsStr.append(entry.getKey()).append("=").append(entry.getValue());
        }

        return paramsStr.toString();
    }

    /**
     * 创建包含自带参数的所有参数
     *
     * @param params 每次请求自己所需要的参数,key与value为相邻的两个值
     */
    protected static TreeMap<String, String> buildOwnParams(String... params) {
        TreeMap<String, String> commonParams = buildCommonParams();
        // Pairs are read as key and value at indices 2i and 2i+1. An odd count such as 3 gives
        // (3+1)/2 = 2 iterations and reads index 3, which is out of bounds, so callers must pass
        // an even count. A request key equal to a common key overwrites the common value.
        for (int i = 0; i < (params.length + 1) / 2; i++) {
            commonParams.put(params[i * 2], params[i * 2 + 1]);
        }
        return commonParams;
    }

    /**
     * 取消此manager发出的所有网络请求，
     * 在Activity和fragment被销毁的时候调用
     */
    public void onDestroy() {
        LogUtil.d(TAG, TAG);
        // Only queued requests whose tag equals this TAG are cancelled; LoadMoreManager sets that
        // tag on every request it adds.
        RequestManager.getRequestQueue().cancelAll(TAG);
    }
}
