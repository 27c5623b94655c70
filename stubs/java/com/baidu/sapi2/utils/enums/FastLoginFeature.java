/* Stand-in for the Baidu sign-in SDK (not served): keeps a local account in the app's preferences; no network. */
package com.baidu.sapi2.utils.enums;

public enum FastLoginFeature {
    SINA_WEIBO_WEBVIEW, TX_QQ_WEBVIEW
}
