/* Stand-in for the Baidu sign-in SDK (not served): keeps a local account in the app's preferences; no network. */
package com.baidu.sapi2;

/**
 * The signed-in account.
 */
public class SapiAccount {
    public String uid;
    public String bduss;
    public String ptoken;
    public String stoken;
    public String displayname;
}
