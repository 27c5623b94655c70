/* Stand-in for the Baidu sign-in SDK (not served): keeps a local account in the app's preferences; no network. */
package com.baidu.sapi2.shell.callback;

import com.baidu.sapi2.shell.response.GetUserInfoResponse;

public interface GetUserInfoCallBack {
    void onSuccess(GetUserInfoResponse response);

    void onFinish();

    void onBdussInvalid();

    void onSystemError(int errorCode);

    void onNetworkFailed();
}
