/* Stand-in for the WeChat open SDK (not served): keeps the registration and the requests it is handed; talks to no WeChat app. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
