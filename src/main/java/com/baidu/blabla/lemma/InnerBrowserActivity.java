/*
 * Shows a web page named by an intent extra in a WebView, with a title bar, back and share
 * buttons, a loading view and an error view that retries when tapped. MyWebViewClient keeps every
 * navigation inside the WebView and switches between the loading, page and error views. mErrorShow
 * carries the error state from onReceivedError to onPageFinished and to the retry click.
 * DefaultWebChromeClient copies each page title into the title bar and into mTitle for sharing. It
 * also moves fullscreen video into a separate container and turns the screen to landscape while
 * the video is shown. The back key and the back button step back through the WebView history
 * before finishing.
 */
package com.baidu.blabla.lemma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.wxapi.WXEntryActivity;
import com.baidu.common.util.LogUtil;

@SuppressLint("NewApi")
public class InnerBrowserActivity extends Activity {

    /**
     * Intent extra holding the page address; onCreate finishes the activity when it is missing or
     * empty.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    private static final String TAG = "InnerBrowserActivity";

    /**
     * Last title reported by the page, sent in the share bundle under mShareContentWX; it stays
     * null until a title arrives.
     */
    private String mTitle;
    private String mUrl;
    private FrameLayout mContentView;
    private FrameLayout mFullscreenContainer;
    /**
     * The fullscreen view handed over by the page, or null when none is shown; onShowCustomView
     * uses it to turn away a second one.
     */
    private View mCustomView = null;
    private WebView mWebView;
    private View mLoadingView;
    private View mError;
    /**
     * Set by onReceivedError and cleared by the retry click; onPageFinished reads it, so a load
     * that finishes after an error keeps the error view up.
     */
    private Boolean mErrorShow = false;


    /**
     * These three strings serve as keys of the share bundle passed to WXEntryActivity, not as
     * shared content.
     */
    private String mShareContentWX="share_Wx";
    private String mShareContentWBUrl="share_Wb_rul";
    private String mShareContentWB="share_Wb";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first and closes the activity only when there is nothing
        // left to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        }
        // Only the back key is taken here; the others (volume and the rest) go on as usual.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wap_lemma_page);
        initView();

        mUrl = getIntent().getStringExtra(EXTRA_URL);
        // finish does not return from this method, so the loadUrl below still runs with the empty
        // value.
        if (TextUtils.isEmpty(mUrl)) {
            Toast.makeText(this, "链接错误", Toast.LENGTH_SHORT).show();
            finish();
        }
        mWebView.loadUrl(mUrl);
    }

    private void initView() {
        findViewById(R.id.share_btn).setOnClickListener(mOnClickListener);
        findViewById(R.id.backbutton).setOnClickListener(mOnClickListener);
        mError = findViewById(R.id.error);
        mError.setOnClickListener(mOnClickListener);
        mLoadingView = findViewById(R.id.loading);
        mFullscreenContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);
        mContentView = (FrameLayout) findViewById(R.id.main_content);
        mWebView = (WebView) findViewById(R.id.webview_player);
        findViewById(R.id.collect_btn).setVisibility(View.GONE);
        WebSettings settings = mWebView.getSettings();
        // JavaScript is on and may open windows, while file access is off, including access from
        // file URLs.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        // A wide viewport together with overview mode lays pages out at their full width, scaled
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);

        // Pages always come from the network, never from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // Passing null makes the WebView use its default user agent.
        settings.setUserAgentString(null);
        // The geolocation database is kept in the app-private directory named database.
        String cacheDirPath = getApplication().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(cacheDirPath);

        settings.setDatabaseEnabled (true);
        settings.setDomStorageEnabled (true);
        settings.setAllowFileAccess (false);
        settings.setLoadWithOverviewMode(true);
        // Both clients read this activity's view fields, so those fields must be assigned above
        // before onCreate starts the first load.
        mWebView.setWebChromeClient(new DefaultWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backbutton:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                    break;

                case R.id.error:
                    // Clearing the flag before reloading lets onPageFinished hide the error view
                    // if this load succeeds.
                    mErrorShow = false;
                    // The loading view is only brought to front when it is already on screen;
                    // otherwise onPageStarted makes it visible.
                    if (mLoadingView != null && mLoadingView.isShown()) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.bringToFront();
                    }
                    if (mError != null && mError.isShown()) {
                        mError.setVisibility(View.GONE);
                    }
                    mWebView.clearView();
                    // onReceivedError hid the WebView, so it is shown again before the reload.
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.loadUrl(mUrl);
                    break;

                case R.id.share_btn:
                    Intent shareIntent = new Intent();
                    Bundle bundle=new Bundle();
                    // The Wb text is the title bar text plus a fixed resource string, while the Wx
                    // entry carries mTitle.
                    bundle.putString(mShareContentWB, ((TextView)findViewById(R.id.title)).getText().toString()+getString(R.string.detail_share_content));
                    bundle.putString(mShareContentWBUrl, "1");
                    bundle.putString(mShareContentWX, mTitle);
                    shareIntent.putExtras(bundle);
                    shareIntent.setClass(InnerBrowserActivity.this, WXEntryActivity.class);
                    InnerBrowserActivity.this.startActivity(shareIntent);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the null assignment keep this teardown from running on a WebView that
        // was already destroyed.
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    class MyWebViewClient extends WebViewClient {
        /**
         * Every link loads in this same WebView, and returning true tells the WebView that this
         * client handled the load.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;

        }

        /**
         * Shows the loading view at each page start, including link clicks and reloads.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mLoadingView != null && !mLoadingView.isShown()) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * With no error, both overlays are hidden; after an error, the loading view goes and the
         * error view stays.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!mErrorShow){
                if (mLoadingView != null && mLoadingView.isShown()) {
                    mLoadingView.setVisibility(View.GONE);
                }
                if (mError != null && mError.isShown()) {
                    mError.setVisibility(View.GONE);
                }
            } else {
                if (mLoadingView != null && mLoadingView.isShown()) {
                    mLoadingView.setVisibility(View.GONE);
                }
                if (mError != null && !mError.isShown()){
                    mError.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The WebView itself is hidden, so the error view stands in for the failed page until the
         * retry click shows it again.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            super.onReceivedError(view, errorCode, description, failingUrl);
            mErrorShow = true;
            mWebView.setVisibility(View.GONE);
            if (mLoadingView != null && mLoadingView.isShown()) {
                mLoadingView.setVisibility(View.GONE);
            }
            if (mError != null && !mError.isShown()) {
                mError.setVisibility(View.VISIBLE);
                mError.bringToFront();
            }
        }
    }

    private class DefaultWebChromeClient extends WebChromeClient {
        private View mVideoProgressView;
        private CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        /**
         * Asks for landscape first, then hands the view to the three-argument overload, which
         * places it in the fullscreen container.
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            onShowCustomView(view, mOriginalOrientation, callback);
            super.onShowCustomView(view, callback);
        }

        /**
         * Portrait mode and the content view come back even when no custom view is held; the steps
         * after the null check run only for a held one.
         */
        @Override
        public void onHideCustomView() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mContentView.setVisibility(View.VISIBLE);
            if (mCustomView == null) {
                return;
            }
            // Hide the custom view.
            mCustomView.setVisibility(View.GONE);
            findViewById(R.id.titlebar).setVisibility(View.VISIBLE);
            // Remove the custom view from its container.
            mFullscreenContainer.removeView(mCustomView);
            mCustomView = null;
            mFullscreenContainer.setVisibility(View.GONE);
            // The view has already been removed at this point, so a failure in the callback is
            // only logged.
            try {
                mCustomViewCallback.onCustomViewHidden();
            } catch (Exception e) {
                LogUtil.e(TAG,e.getMessage(),e);
            }
        }

        /**
         * Both the title bar text and mTitle feed the share button.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((TextView) findViewById(R.id.title)).setText(title);
            mTitle = title;
            super.onReceivedTitle(view, title);
        }

        /**
         * Inflated on the first request and reused afterwards.
         */
        @Override
        public View getVideoLoadingProgressView() {
            if (mVideoProgressView == null) {
                mVideoProgressView = LayoutInflater.from(InnerBrowserActivity.this).inflate(
                        R.layout.video_loading_progress_view, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                WebChromeClient.CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The video view goes into the fullscreen container while the title bar and normal
            // content are hidden, and onHideCustomView undoes each of these steps.
            mFullscreenContainer.addView(view);
            findViewById(R.id.titlebar).setVisibility(View.GONE);
            mCustomView = view;
            mCustomViewCallback = callback;
            mOriginalOrientation = getRequestedOrientation();
            mContentView.setVisibility(View.GONE);
            mFullscreenContainer.setVisibility(View.VISIBLE);
            mFullscreenContainer.bringToFront();
        }
    }
}
