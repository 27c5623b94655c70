/* Stand-in for the WeChat open SDK (not served): keeps the registration and the requests it is handed; talks to no WeChat app. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * sendReq keeps each request (getSentRequests) and answers that it was sent. handleIntent answers
 * an intent that carries a WeChat answer (extras EXTRA_ERR_CODE and EXTRA_TRANSACTION) with
 * onResp; no WeChat app sends one here, so other intents give false.
 */
public class WXAPIFactory {

    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    private static final List<String> sRegisteredApps = new ArrayList<String>();

    private static final List<BaseReq> sSentRequests = new ArrayList<BaseReq>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                synchronized (WXAPIFactory.class) {
                    sRegisteredApps.add(id);
                }
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Always true, and nothing reaches WeChat; the WeChat SDK gives false when it
                // cannot hand the request to WeChat.
                synchronized (WXAPIFactory.class) {
                    sSentRequests.add(req);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                // Every answer becomes a SendMessageToWX.Resp without errStr, whereas the WeChat
                // SDK builds the answer type that the intent names.
                BaseResp resp = new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }

    public static synchronized List<String> getRegisteredApps() {
        return new ArrayList<String>(sRegisteredApps);
    }

    public static synchronized List<BaseReq> getSentRequests() {
        return new ArrayList<BaseReq>(sSentRequests);
    }
}
