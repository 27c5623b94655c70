/*
 * Hosts an in-app browser that opens the http or https link passed in the launching intent, shows
 * load progress and the page title in its own title bar, and swaps the page for an error view when
 * loading fails. onCreate builds the view tree and WebView through initView before it reads and
 * checks the link. The web view client turns links containing a fixed lemma prefix into a
 * DetailActivity launch and loads all other links in the same WebView. The chrome client moves
 * fullscreen video views into a separate container and restores the page when they are hidden.
 * mErrorShow is the flag shared by the error callback, the page-finished check and the retry
 * click.
 */
package com.baidu.blabla.base.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.base.Config;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.wxapi.WXEntryActivity;
import com.baidu.common.util.LogUtil;

/**
 * The back key walks the WebView history first and only closes the activity when there is no page
 * left to return to.
 */
@SuppressLint("NewApi")
public class InnerBrowserActivity extends BlablaActivity {
    /* 参数：链接 */
    public static final String EXTRA_URL = "extra_url";
    /* 参数：标题 */
    public static final String EXTRA_TITLE = "extra_title";

    /**
     * Matched anywhere in a link, not only at its start; the last path segment before any query is
     * passed on as the lemma id.
     */
    private static final String LEMMA_PREFIX = "http://baike.baidu.com/item/";

    /**
     * Filled by onReceivedTitle and read by the share button, so it stays null until the first
     * page title arrives.
     */
    private String mTitle;
    /**
     * Only ever set from the intent: retry reloads this first link and sharing sends it, even
     * after the user has navigated elsewhere in the page.
     */
    private String mUrl;

    private WebView mWebView;
    private FrameLayout mContentView;
    private ProgressBar mProgressbar;
    private View mError;
    /**
     * Whether this container is shown is used as the flag for a fullscreen video being open, by
     * both the back key and onPause.
     */
    private FrameLayout mFullscreenContainer;
    /**
     * Owned by the chrome client: non-null exactly while a fullscreen custom view sits in
     * mFullscreenContainer.
     */
    private View mCustomView = null;
    private WebChromeClient mWebviewChromeClient;

    /**
     * Set by showError and cleared by a retry click; judgeError reads it after each page load.
     */
    private Boolean mErrorShow = false;

    private static final String TAG = "InnerBrowserActivity";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // While a fullscreen video is shown, the back key is not used for history and goes to the
        // default handling instead.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !mFullscreenContainer.isShown()) {
            if (mWebView.canGoBack()) { // 返回键退回
                mWebView.goBack();
            } else {
                finish();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wap_lemma_page);
        initView();

        final Intent intent = getIntent();
        mUrl = intent.getStringExtra(EXTRA_URL);

        if (TextUtils.isEmpty(mUrl) || !isWebUrl(mUrl)) {
            Toast.makeText(InnerBrowserActivity.this, "链接错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mWebView.loadUrl(mUrl);
    }

    private static boolean isWebUrl(String url) {
        // A link without a scheme, such as "baike.baidu.com/x", gives a null scheme, and both
        // comparisons then return false.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void initView() {
        // 设置分享按钮事件
        findViewById(R.id.share_btn).setOnClickListener(mOnClickListener);
        // 设置返回事件
        findViewById(R.id.backbutton).setOnClickListener(mOnClickListener);
        // 设置关闭图标
        ((ImageView) findViewById(R.id.backbutton))
                .setImageResource(R.drawable.btn_bar_close_selector);
        // 设置错误时的点击事件
        mError = findViewById(R.id.error);
        mError.setOnClickListener(mOnClickListener);
        // 设置全屏的开关界面
        mFullscreenContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);
        mContentView = (FrameLayout) findViewById(R.id.main_content);
        // 获取网页容器
        mWebView = new WebView(this);
        mContentView.addView(mWebView);
        mProgressbar = (ProgressBar) findViewById(R.id.inner_progress);
        // 获取网页设置选项
        WebSettings settings = mWebView.getSettings();
        // javascript支持
        settings.setJavaScriptEnabled(true);
        // 允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持插件
        settings.setPluginState(WebSettings.PluginState.ON);
        // 支持缩放 默认为支持缩放
        settings.setSupportZoom(true);
        // 调整到适应webview的大小，无需缩放，支持双击缩放
        // 针对部分网页，必须添加改段才能实现双击缩放
        settings.setUseWideViewPort(true);
        // 支持缩放，前提是本身支持缩放
        settings.setBuiltInZoomControls(true);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持加载图片
        settings.setLoadsImagesAutomatically(true);
        // 调整到适应webview的大小
        settings.setLoadWithOverviewMode(true);
        // 启用DOM存储
        settings.setDomStorageEnabled(true);
        // 修改UA
        String ua = settings.getUserAgentString();
        // Keeps the system user agent and appends Config.APP_UA after a single space.
        ua = ua + " " + Config.APP_UA;
        settings.setUserAgentString(ua);
        // 局部数据库的生成
        String databasePath = getApplication().getDir("database", MODE_PRIVATE).getPath();
        // The geolocation database is kept in a directory private to the app.
        settings.setGeolocationDatabasePath(databasePath);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // 允许访问文件
        settings.setAllowFileAccess(true);
        // 调整到适应webview的大小，无需缩放
        settings.setLoadWithOverviewMode(true);

        // 设置web客户端
        mWebviewChromeClient = new DefaultWebChromeClient();
        mWebView.setWebChromeClient(mWebviewChromeClient);
        // The client comes from the protected getWebViewClient, so a subclass can replace the link
        // and error handling.
        mWebView.setWebViewClient(getWebViewClient());
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backbutton:
                    finish();
                    break;
                // 点击分享微信
                case R.id.share_btn:
                    Intent shareIntent = new Intent();
                    Bundle shareBundle = new Bundle();
                    // The first format argument is an empty string and the title may still be null
                    // if the page has not reported one yet.
                    shareBundle.putString("share_content", String.format(
                            getString(R.string.detail_share_content), "", mTitle));
                    shareBundle.putString("share_title", mTitle);
                    shareBundle.putString("share_bla_url", mUrl);
                    shareIntent.putExtras(shareBundle);
                    shareIntent.setClass(InnerBrowserActivity.this, WXEntryActivity.class);
                    startActivity(shareIntent);
                    break;
                // Retry clears the flag first, so judgeError hides the error view once the page
                // finishes; if the load fails again, onReceivedError sets the flag back.
                case R.id.error:
                    mErrorShow = false;
                    if (mError != null && mError.isShown()) {
                        mError.setVisibility(View.GONE);
                    }
                    mWebView.clearView();
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.loadUrl(mUrl);
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the activity while a video is fullscreen runs the same hide path, which restores
        // portrait and notifies the page's callback.
        if (mFullscreenContainer.isShown()) {
            mWebviewChromeClient.onHideCustomView();
        }
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    /**
     * Hides the WebView and raises the error view above it; only a retry click makes the WebView
     * visible again.
     */
    protected void showError() {
        mErrorShow = true;
        mWebView.setVisibility(View.GONE);
        if (mError != null && !mError.isShown()) {
            mError.setVisibility(View.VISIBLE);
            mError.bringToFront();
        }
    }

    protected WebViewClient getWebViewClient() {
        return new DefaultWebViewClient();
    }

    /**
     * Runs after every page finish and matches the error view's visibility to mErrorShow; it never
     * changes the WebView's own visibility.
     */
    protected void judgeError() {
        if (!mErrorShow) {
            if (null != mError && mError.isShown()) {
                mError.setVisibility(View.GONE);
            }
        } else {
            if (null != mError && !mError.isShown()) {
                mError.setVisibility(View.VISIBLE);
            }
        }
    }

    class DefaultWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret;
            if (url.contains(LEMMA_PREFIX)) {
                // Worked example: for ".../item/12345?from=x", end is the index of '?',
                // lastIndexOf finds the slash before "12345", and the id is "12345"; without a
                // '?', end is the whole length.
                int end = (url.indexOf("?") > 0) ? url.indexOf("?") : url.length();
                String lemmaIdStr = url.substring(url.lastIndexOf("/", end) + 1, end);
                Intent intent = new Intent(InnerBrowserActivity.this, DetailActivity.class);
                intent.putExtra("lemmaId", lemmaIdStr);
                startActivity(intent);
                ret = true;
            } else {
                // Every other link is loaded in this same WebView, and true is returned so that
                // the system does not open it elsewhere.
                view.loadUrl(url);
                ret = true;
            }
            return ret;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            judgeError();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showError();
        }
    }

    private class DefaultWebChromeClient extends WebChromeClient {
        /**
         * Recorded when a view is shown, but onHideCustomView sets portrait directly instead of
         * restoring this value.
         */
        private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        private CustomViewCallback mCustomViewCallback;
        private View mVideoProgressView;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden only at exactly 100; every other value shows it again with the new
            // progress.
            if (newProgress == 100) {
                mProgressbar.setVisibility(View.GONE);
            } else {
                mProgressbar.setVisibility(View.VISIBLE);
                mProgressbar.setProgress(newProgress);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Switches to landscape first and then reuses the three-argument overload, which does
            // not read its orientation argument.
            InnerBrowserActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            onShowCustomView(view, mOriginalOrientation, callback);

            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            InnerBrowserActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mContentView.setVisibility(View.VISIBLE);
            // With no custom view shown, only the orientation and the page container are restored.
            if (mCustomView == null) {
                return;
            } else {
                // Hide the custom view.
                mCustomView.setVisibility(View.GONE);
                // Remove the custom view from its container.
                findViewById(R.id.titlebar).setVisibility(View.VISIBLE);
                mFullscreenContainer.removeView(mCustomView);
                mCustomView = null;
                mFullscreenContainer.setVisibility(View.GONE);
                try {
                    // An exception from the page's callback is logged rather than allowed to end
                    // the activity.
                    mCustomViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((TextView) findViewById(R.id.title)).setText(title);
            // Kept for the share button, which reads this title as both the share title and the
            // share content.
            mTitle = title;
            super.onReceivedTitle(view, title);
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated once on first request and then reused for every later video.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(InnerBrowserActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_loading_progress_view, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {

            // A second request while one view is already fullscreen is refused at once by telling
            // its callback that it was hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mFullscreenContainer.addView(view);
            findViewById(R.id.titlebar).setVisibility(View.GONE);
            mCustomView = view;
            mCustomViewCallback = callback;
            // On the two-argument path, landscape has already been requested, so the value
            // recorded here is landscape.
            mOriginalOrientation = InnerBrowserActivity.this.getRequestedOrientation();
            mContentView.setVisibility(View.GONE);
            mFullscreenContainer.setVisibility(View.VISIBLE);
            mFullscreenContainer.bringToFront();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Detaches the WebView from its container before its cache and history are cleared and
            // it is destroyed.
            mContentView.removeAllViews();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
