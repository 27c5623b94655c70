/* Stand-in for the Baidu sign-in SDK (not served): keeps a local account in the app's preferences; no network. */
package com.baidu.sapi2.shell;

import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.shell.callback.GetUserInfoCallBack;
import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.GetUserInfoResponse;
import com.baidu.sapi2.shell.response.SapiResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Account services answered from the local account; answers arrive on the main looper.
 */
public class SapiAccountService {

    /** The portrait address of a uid, on the app's server. */
    public static final String PORTRAIT_URL = "http://baike.baidu.com/client/image/portrait_";

    /** Error code for a bduss that is not the signed-in account's. */
    private static final int ERROR_BDUSS_INVALID = 160103;

    /** Portraits set through setPortrait, by uid. */
    private static final Map<String, byte[]> sPortraits = new HashMap<String, byte[]>();

    public static synchronized byte[] getPortrait(String uid) {
        return sPortraits.get(uid);
    }

    public void getUserInfo(final GetUserInfoCallBack callBack, String bduss) {
        final SapiAccount account = accountOf(bduss);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callBack.onBdussInvalid();
                } else {
                    GetUserInfoResponse response = new GetUserInfoResponse();
                    response.displayname = account.displayname;
                    response.portrait = PORTRAIT_URL + account.uid;
                    callBack.onSuccess(response);
                }
                callBack.onFinish();
            }
        });
    }

    public void setPortrait(final SapiCallBack<SapiResponse> callBack, String bduss, String ptoken,
            String stoken, byte[] image, String contentType) {
        final SapiAccount account = accountOf(bduss);
        if (account != null) {
            synchronized (SapiAccountService.class) {
                sPortraits.put(account.uid, image);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callBack.onSystemError(ERROR_BDUSS_INVALID);
                } else {
                    callBack.onSuccess(new SapiResponse());
                }
            }
        });
    }

    private static SapiAccount accountOf(String bduss) {
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        return account != null && account.bduss.equals(bduss) ? account : null;
    }
}
