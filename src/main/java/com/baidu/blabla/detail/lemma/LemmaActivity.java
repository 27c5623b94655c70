/*
 * Shows one encyclopedia lemma page in a WebView and keeps link navigation inside this activity.
 * onCreate builds the first page URL from the intent's lemma id with makePageUrl, and every load
 * goes through loadUrl, which posts a LOAD_URL message that mHandler turns into loadURLSync on the
 * main thread. Link taps pass through mWebViewClient, which opens PictureActivity for image URLs
 * or rebuilds lemma URLs with makePageUrl and reloads them in the same WebView. mErrorShow and
 * currentUrl are shared between the client callbacks and the error view, whose click retries the
 * page that failed. A JavaScript bridge shows or hides the info bar, and the WebView's scroll
 * callback moves the update tip.
 */
package com.baidu.blabla.detail.lemma;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.base.Config;
import com.baidu.blabla.detail.lemma.dao.LemmaInfo;
import com.baidu.blabla.detail.lemma.dao.LemmaNavigationRelative;
import com.baidu.blabla.detail.lemma.manager.LemmaManager;
import com.baidu.blabla.detail.lemma.widget.LemmaWebview;
import com.baidu.common.util.AppInfoUtil;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.NetworkUtil;
import com.baidu.common.util.PreferenceHelper;
import com.baidu.common.util.TypeConversionUtil;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LemmaActivity extends BlablaActivity implements LemmaNavigationRelative.ILemmaInfo,
        LemmaWebview.IOnScrollChanged {

    /**
     * Extra holding the lemma id as a String; openUrl writes it and onCreate parses it with
     * Integer.parseInt, so it must be a decimal number.
     */
    private static final String KEY_LEMMAID = "lemma_id";

    private static final String KEY_TITLE = "lemma_title";

    private TextView mCurrentTitle;
    private View mError;
    /**
     * Set by onReceivedError and cleared by the error view's click; onPageFinished reads it to
     * choose between showing the WebView or the error view.
     */
    private boolean mErrorShow = false;
    private View mLoad;

    FrameLayout mWebContainer;

    private LemmaWebview mWeb;

    private static String TAG = "LemmaActivity";

    private static final int SET_SHOW_TOOL = 0x01;
    private static final int LOAD_URL = 0x02;
    private static final int RUN_JAVASCRIPT = 0x03;

    /**
     * Page type for the first page opened from the intent; makePageUrl adds "&fromBlabla=1" only
     * for this type.
     */
    private final int TYPE_NORMAL = 1001;

    /**
     * Page type for pages reached from links or retries; no extra marker is added.
     */
    private final int TYPE_SUB = 1002;


    private LinearLayout current_info_layout;

    private RelativeLayout tipCheckUpdate;
    private static final int TIME_DELAY = 1500;

    private AlphaAnimation alphaAnimation;

    /**
     * URL that the error view's click reloads; set at start, on error and when the picture setting
     * refreshes the page.
     */
    private String currentUrl = "";

    /**
     * For an href such as ".../subview/123/456.htm" the last two segments give "123" and
     * "456.htm", and splitting the last on "." leaves "456", so lemma 123 with sub-lemma 456 is
     * loaded as a TYPE_SUB page.
     */
    public void resetSubviewUrl(String hrefStr) {
        String[] segments = hrefStr.split("/");
        LogUtil.d(TAG, segments[segments.length - 2] + "," + segments[segments.length - 1]);
        if (segments.length > 0) {
            String currentAviewId = segments[segments.length - 2];
            String currentSubId = segments[segments.length - 1].split("\\.")[0];
            String url = makePageUrl(getApplicationContext(),
                    TypeConversionUtil.str2Int(currentAviewId), TypeConversionUtil.str2Int(currentSubId), TYPE_SUB);
            loadUrl(url);
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links carrying fromId get the font, flow, cuid and isShow parameters appended before
            // the pattern checks below.
            if (url.contains("fromId=")) {
                url = makePageUrl(getApplicationContext(), url);
            }
            WebView.HitTestResult hitTestResult = mWeb.getHitTestResult();
            if (hitTestResult == null) {
                // Without a hit test result only client view links carrying fromId are loaded by the WebView
                return !url.contains("/client/view") || !url.contains("fromId=");
            }
            int type = hitTestResult.getType();
            Pattern pattern = Pattern.compile(Config.IMG_URL_PATTERN);
            Matcher matcher = pattern.matcher(url);
            // Image URLs are checked first, so a matching link opens PictureActivity with the
            // captured key instead of loading a page; returning true keeps the WebView from
            // loading it.
            if (matcher.find()) {
                String imageKey = matcher.group(1);
                PictureActivity.show(LemmaActivity.this, imageKey);
                return true;
            }
            pattern = Pattern.compile("http://baike.baidu.com/client/info");
            matcher = pattern.matcher(url);
            // Info links are swallowed: returning true with no load means the tap does nothing.
            if (matcher.find()) {
                return true;
            }
            pattern = Pattern.compile(Config.LEMMA_URL_PATTERN);
            matcher = pattern.matcher(url);

            // Only an anchor tap on a lemma URL is rebuilt here, with group 1 as the lemma id and
            // group 2 as the sub-lemma id; the title is cleared until the new page sets it.
            if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE && matcher.find()) {
                int id = Integer.parseInt(matcher.group(1));
                String sub = matcher.group(2);
                String pageUrl = makePageUrl(getApplicationContext(), id, Integer.parseInt(sub), TYPE_SUB);
                mCurrentTitle.setText("");
                loadUrl(pageUrl);
                return true;
            }
            // Unknown hit types are left to the WebView itself by returning false.
            if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
                return false;
            }
            if (url.contains("subview")) {
                resetSubviewUrl(url);
                return true;
            }

            int slashIndex = url.lastIndexOf("/");
            int htmIndex = url.lastIndexOf(".htm");
            // Fallback for URLs ending in "<number>.htm": for ".../view/789.htm" slashIndex sits
            // before "789" and htmIndex before ".htm", so id is "789". Without a slash before
            // ".htm" the tap is dropped.
            if (slashIndex == -1 || htmIndex == -1 || slashIndex >= htmIndex) {
                return true;
            }
            String id = url.substring(slashIndex + 1, htmIndex);
            if (id == null) {
                return true;
            }
            try {
                // Lemma 789 is reloaded with sub id 0, so makePageUrl adds no sublemmaid; a
                // non-numeric id only shows a toast and the tap is still consumed.
                int lemmaId = Integer.valueOf(id);
                String pageUrl = makePageUrl(getApplicationContext(), lemmaId, 0, TYPE_SUB);
                mCurrentTitle.setText("");
                loadUrl(pageUrl);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(),
                        R.string.http_addr_error, Toast.LENGTH_LONG)
                        .show();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!mErrorShow) {
                if (mWeb != null && mError != null) {
                    mWeb.setVisibility(View.VISIBLE);
                    mError.setVisibility(View.GONE);
                }
            } else {
                if (mWeb != null && mError != null) {
                    mWeb.setVisibility(View.GONE);
                    mError.setVisibility(View.VISIBLE);
                }
            }
            mLoad.setVisibility(View.GONE);

            // Removing before sending keeps one pending SET_SHOW_TOOL message,
            // so only the last page finish within 1500 ms counts.
            if (mHandler.hasMessages(SET_SHOW_TOOL)) {
                mHandler.removeMessages(SET_SHOW_TOOL);
            }

            mHandler.sendEmptyMessageDelayed(SET_SHOW_TOOL, TIME_DELAY);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The loading indicator stays visible until onPageFinished or onReceivedError hides
            // it.
            mLoad.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mErrorShow = true;
            // The error view's retry loads the page that failed, also when a link led there.
            currentUrl = failingUrl;
            if (mWeb != null && mError != null && mLoad != null) {
                mWeb.setVisibility(View.GONE);
                mError.setVisibility(View.VISIBLE);
                mLoad.setVisibility(View.GONE);
            }
        }
    };


    private LemmaInfo mLemmaInfo = new LemmaInfo();

    /**
     * Created on the activity's thread, so loads and script calls posted through it run on the
     * main thread after the posting callback has returned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_URL) {
                if (mWeb != null) {
                    loadURLSync((String) msg.obj);
                }
            } else if (msg.what == RUN_JAVASCRIPT) {
                // Runs the message's script text in the current page through a javascript: URL.
                mWeb.loadUrl("javascript:" + msg.obj);
            }
        }
    };


    @Override
    public LemmaInfo getLemmaInfo() {
        return mLemmaInfo;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lemma);
        overridePendingTransition(R.anim.slide_in_right, R.anim.none);
        initView();
        // mLoad is looked up after initView, so it is null if a client callback fires before this
        // line.
        mLoad = findViewById(R.id.loading);
        JavaScriptInterface jsInterface = new JavaScriptInterface();
        // Pages call setCatalogTitleByJS and hasScrollToTop through the name "BdNaBaike". Below API 17 a page could
        // reach any Java object through the bridge, so it is added from API 17 only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWeb.addJavascriptInterface(jsInterface, "BdNaBaike");
        }
        Intent intent = getIntent();
        mCurrentTitle.setText(intent.getStringExtra(KEY_TITLE));

        // Parsing the String extra throws NumberFormatException if the intent lacks a numeric
        // lemma id.
        currentUrl = intent.getStringExtra(KEY_LEMMAID);

        currentUrl = makePageUrl(getApplicationContext(), Integer.parseInt(currentUrl), 0, TYPE_NORMAL);
        if (currentUrl != null) {
            setLemmaInfoByUrl(currentUrl);
        } else {
            mLemmaInfo.setBaseInfo("id", intent.getIntExtra(KEY_LEMMAID, -1));
            if (mLemmaInfo.getId() == -1) {
                finish();
                return;
            }
            mLemmaInfo.setBaseInfo("sub_id", intent.getIntExtra("subLemmaId", -1));
            // Sub-lemma URL for the id and sub id read from the int extras.
            currentUrl = makePageUrl(this, mLemmaInfo.getId(), mLemmaInfo.getSubId(), TYPE_SUB);

        }
        loadUrl(currentUrl);

    }

    @Override
    protected void initView() {
        tipCheckUpdate = (RelativeLayout) findViewById(R.id.tip_check_update);
        ImageView backHome = (ImageView) findViewById(R.id.left_view);
        current_info_layout = (LinearLayout) findViewById(R.id.current_info_layout);
        mError = findViewById(R.id.error);
        mCurrentTitle = (TextView) findViewById(R.id.category_pin);
        mWebContainer = (FrameLayout) findViewById(R.id.webview_container);
        // The WebView is built in code and added to the container so onDestroy can detach and
        // destroy it.
        mWeb = new LemmaWebview(this);
        mWeb.setWebViewClient(mWebViewClient);
        mWebContainer.addView(mWeb);
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeb != null && mError != null) {
                    mError.setVisibility(View.GONE);
                    mWeb.setVisibility(View.VISIBLE);
                }
                // Cleared before the reload so onPageFinished shows the WebView again. currentUrl
                // is the page that failed (onReceivedError).
                mErrorShow = false;
                loadUrl(currentUrl);
            }
        });
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Loading is deferred to mHandler rather than done inline, so calls from WebViewClient
     * callbacks do not start a new load inside the current one.
     */
    private void loadUrl(String url) {
        Message msg = Message.obtain();
        msg.what = LOAD_URL;
        msg.obj = url;
        mHandler.sendMessage(msg);
    }

    /**
     * Entry point for other screens; the title is shown in the title bar until a page changes it.
     */
    public static void openUrl(Context context, String lemmaid, String title) {
        Intent intent = new Intent();
        intent.setClass(context, LemmaActivity.class);
        intent.putExtra(KEY_LEMMAID, lemmaid);
        intent.putExtra(KEY_TITLE, title);
        context.startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the WebView before destroying it, and nulling mWeb makes a LOAD_URL message
        // still queued skip its load.
        if (mWeb != null) {
            mWeb.stopLoading();
            mWebContainer.removeAllViews();
            mWeb.removeAllViews();
            mWeb.destroy();
            mWeb = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Exit animation mirrors the slide-in set in onCreate; the back button also ends here.
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }


    /**
     * Ignores the URL and resets both ids to -1.
     */
    private void setLemmaInfoByUrl(String url) {
        mLemmaInfo.setBaseInfo("id", -1);
        mLemmaInfo.setBaseInfo("sub_id", -1);
    }

    /**
     * Bridge methods are called from a thread other than the UI thread, so each one posts its view
     * change to a main-thread handler.
     */
    private final class JavaScriptInterface {

        @JavascriptInterface
        public void setCatalogTitleByJS(final String title) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (current_info_layout != null) {
                        current_info_layout.setVisibility(View.VISIBLE);
                    }
                    // A missing title, the text "null" or the one literal title checked here hides
                    // the info bar again right after it was shown.
                    if (title == null || title.equalsIgnoreCase("null") || title.equals("百科名片")) {
                        current_info_layout.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Called when the page reports a scroll back to the top; the info bar is hidden.
         */
        @JavascriptInterface
        public void hasScrollToTop() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (current_info_layout != null) {
                        current_info_layout.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    private String makePageUrl(Context context, int lemmaId, int subLemmaId, int type) {
        LemmaManager lemmaManager = new LemmaManager(lemmaId);
        // Flow comes from getPicSetting without refreshing, so building a URL never triggers a
        // reload.
        String url = lemmaManager.makeUrl("app", "1", "font", "2", "flow", getPicSetting(false) + "", "uid",
                DeviceUtil.getIMEI(getApplicationContext()), "cuid", DeviceUtil.getCUID(getApplicationContext()), "ver", AppInfoUtil.getVersionName(this), "isShow", "1");
        if (subLemmaId > 0) {
            url = url + "&sublemmaid=" + subLemmaId;
        }
        if (type == TYPE_NORMAL) {
            url = url + "&fromBlabla=1";
        }

        // The id and hideAlbum are always appended last; for lemma 123, sub 456, TYPE_SUB the URL
        // ends "&sublemmaid=456&id=123&hideAlbum=1".
        url = url + "&id=" + lemmaId + "&hideAlbum=1";

        return url;
    }

    /**
     * Only used for URLs that already contain "fromId=", so the query string exists and parameters
     * are joined with "&".
     */
    private String makePageUrl(Context context, String fromUrl) {
        PreferenceHelper.getInstance();
        return fromUrl + "&font=2&flow=" + getPicSetting(false) + "&cuid=" +
                DeviceUtil.getCUID(getApplicationContext()) + "&isShow=1";
    }

    @Override
    public int getLemmaId() {
        return mLemmaInfo.getId();
    }

    @Override
    public int getSubLemmaId() {
        return mLemmaInfo.getSubId();
    }

    /**
     * Title "A" with subtitle "B" gives "A(B)"; a blank subtitle or one equal to the title
     * ignoring case gives the trimmed title, and an empty title gives null.
     */
    @Override
    public String getLemmaTitleDesc() {
        Log.i(TAG, mLemmaInfo.getSubTitle() + ":" + mLemmaInfo.getTitle());
        if (mLemmaInfo.getSubTitle().trim().length() > 0 && !mLemmaInfo.getTitle().equalsIgnoreCase(mLemmaInfo.getSubTitle())) {
            return mLemmaInfo.getTitle().trim() + "(" + mLemmaInfo.getSubTitle() + ")";
        } else {
            return mLemmaInfo.getTitle().length() > 0 ? mLemmaInfo.getTitle().trim() + "" : null;
        }
    }

    public void loadURLSync(String url) {
        // Below API 17 the WebView's disablePlatformNotifications is invoked by reflection; a
        // failure is only printed and the load still goes ahead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method localMethod = mWeb.getClass()
                        .getMethod("disablePlatformNotifications");
                localMethod.invoke(mWeb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null URL is ignored, and exceptions thrown by loadUrl are printed rather than passed
        // on.
        if (url == null) {
            return;
        }
        try {
            mWeb.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Main-thread handler used by setCatalogTitleByJS, separate from mHandler's message handling.
     */
    private Handler handler = new Handler();

    /**
     * Maps the picture preference to the flow value: automatic gives 0 on Wi-Fi and 2 otherwise,
     * full gives 0, and any other setting or an exception leaves 0.
     */
    private int getPicSetting(Boolean refresh) {
        int flow = 0;
        try {
            PreferenceHelper pref = PreferenceHelper.getInstance();
            int setting = pref.getInt(Config.PIC_SETTING, Config.PIC_SETTING_AUTO);
            if (setting == Config.PIC_SETTING_AUTO) {
                if (NetworkUtil.instance().isWifiAvailable()) {
                    flow = 0;
                } else {
                    flow = 2;
                }
            } else if (setting == Config.PIC_SETTING_FULL) {
                flow = 0;
            }
            // With refresh the current lemma is rebuilt with the new flow and reloaded.
            if (refresh) {
                currentUrl = makePageUrl(getApplicationContext(), mLemmaInfo.getId(), mLemmaInfo.getSubId(), TYPE_SUB);
                loadUrl(currentUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flow;
    }


    @Override
    public void changeTip(int l, int t, int oldl, int oldt) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipCheckUpdate.getLayoutParams();
        lp.setMargins(DeviceUtil.dipToPx(getApplicationContext(), 10.0f), 0, DeviceUtil.dipToPx(getApplicationContext(), 10.0f), 0);
        lp.topMargin = -t;
        lp.height = DeviceUtil.dipToPx(getApplicationContext(), 50.0f);
        tipCheckUpdate.setLayoutParams(lp);
    }
}
