/* Stand-in for the Baidu sign-in SDK (not served): keeps a local account in the app's preferences; no network. */
package com.baidu.sapi2;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.sapi2.shell.SapiAccountService;

/**
 * Answers from the account kept in the app's preferences file "sapi_account".
 */
public class SapiAccountManager {

    private static final String PREF_NAME = "sapi_account";

    private static SapiAccountManager sInstance;

    private static SilentShareListener sSilentShareListener;

    private static ReceiveShareListener sReceiveShareListener;

    private Context mContext;

    private final SapiAccountService mAccountService = new SapiAccountService();

    public static synchronized SapiAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new SapiAccountManager();
        }
        return sInstance;
    }

    public void init(SapiConfiguration configuration) {
        mContext = configuration.context;
    }

    public boolean isLogin() {
        return getSession() != null;
    }

    public SapiAccount getSession() {
        SharedPreferences prefs = prefs();
        if (prefs == null || prefs.getString("bduss", null) == null) {
            return null;
        }
        SapiAccount account = new SapiAccount();
        account.uid = prefs.getString("uid", null);
        account.bduss = prefs.getString("bduss", null);
        account.ptoken = prefs.getString("ptoken", null);
        account.stoken = prefs.getString("stoken", null);
        account.displayname = prefs.getString("displayname", null);
        return account;
    }

    public String getSession(String key) {
        SharedPreferences prefs = prefs();
        return prefs != null ? prefs.getString(key, null) : null;
    }

    public SapiAccountService getAccountService() {
        return mAccountService;
    }

    public void logout() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    /**
     * Signs the account in, as the login page does when it succeeds (called by SapiWebView).
     */
    void login(Context context, SapiAccount account) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        prefs().edit()
                .putString("uid", account.uid)
                .putString("bduss", account.bduss)
                .putString("ptoken", account.ptoken)
                .putString("stoken", account.stoken)
                .putString("displayname", account.displayname)
                .apply();
    }

    private SharedPreferences prefs() {
        return mContext == null ? null : mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void registerSilentShareListener(SilentShareListener listener) {
        sSilentShareListener = listener;
    }

    public static void unregisterSilentShareListener() {
        sSilentShareListener = null;
    }

    public static void registerReceiveShareListener(ReceiveShareListener listener) {
        sReceiveShareListener = listener;
    }

    public interface SilentShareListener {
        void onSilentShare();
    }

    public interface ReceiveShareListener {
        void onReceiveShare();
    }
}
