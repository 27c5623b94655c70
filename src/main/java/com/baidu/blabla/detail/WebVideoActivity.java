/*
 * Runs video web pages inside the in-app browser with its own WebViewClient. The client filters
 * some navigations, reports load errors through the inherited error hooks and strips page elements
 * with injected script. getWebViewClient overrides the parent's hook to return this client.
 */
package com.baidu.blabla.detail;

import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.blabla.base.web.InnerBrowserActivity;

/**
 * 视频网页播放页
 * 
 */
public class WebVideoActivity extends InnerBrowserActivity {

    private static final String TAG = "WebVideoActivity";
    // 安装包链接
    private static final String APK_EXTENSION = ".apk";
    // 搜狐视频播放
    private static final String URL_SOUHU_VIDEO = "sohuvideo://";
    // 注入Js Code
    private static final String INJECT_JS = "javascript:;(function(){var num = 0;var timer = setInterval(function() {if(location.href.search(/iqiyi\\.com/) >= 0) {if(window.Qiyi && Qiyi.$) {Qiyi.$('.mod-downLoad_app').hide();Qiyi.$('#snavcon').hide();Qiyi.$('.mod-video_extendBar').hide();Qiyi.$('#sideBar').hide();Qiyi.$('#nativeAppPop').hide();clearInterval(timer);}} else if(location.href.search(/youku\\.com/) >= 0) {if(window.jQuery) {jQuery('.interact-box').hide();clearInterval(timer);}} else if(location.href.search(/sohu\\.com/) >= 0) {if(window.$) {$('.js_sh_app_dl').hide();$('.js_appbar').hide();$('.js-myFocus').hide();clearInterval(timer); }}if(num > 100) {clearInterval(timer);}num = num + 1;}, 100);})()";

    @Override
    protected WebViewClient getWebViewClient() {
        return new VideoWebViewClient();
    }

    class VideoWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL. Any URL containing .apk
            // anywhere, not only at the end, is blocked with a toast, and URLs containing the
            // scheme in URL_SOUHU_VIDEO are dropped silently; all others get the default handling.
            if (url.contains(APK_EXTENSION)) {
                Toast.makeText(WebVideoActivity.this, "该功能失效！", Toast.LENGTH_SHORT).show();
                return true;
            } else if (url.contains(URL_SOUHU_VIDEO)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            judgeError();
            // Injected after every page load. The script polls every 100 ms and hides
            // site-specific elements once the page's script library is present (read from window,
            // so a library that is never defined does not throw). It gives up after about 100
            // ticks (roughly 10 seconds).
            view.loadUrl(INJECT_JS);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // The parent's error handling runs first, then showError.
            super.onReceivedError(view, errorCode, description, failingUrl);
            showError();
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Resends the form data without asking the user, so reloading a page reached by a POST
            // submits it again.
            resend.sendToTarget();
        }
    }
}
