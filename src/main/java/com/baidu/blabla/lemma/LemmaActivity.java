/*
 * Shows one encyclopedia entry page in a WebView that is built in code and added to a container.
 * onCreate turns the launch extra, either an entry id with an optional sub id or a ready URL, into
 * a page URL and posts it to mHandler, whose LOAD_URL case calls loadURLSync. When a proxy is set
 * on API 17 or above, the page is fetched with CommonUtil.send and loaded as HTML; otherwise the
 * WebView loads the URL itself. mWebViewClient catches taps on image, entry and sub-view links,
 * rebuilds them as page URLs and sends them back through the same handler, and it switches the
 * loading and error views. mLemmaInfo holds the id, sub id and title that the interface getters
 * return, and currentUrl holds the page the error view reloads.
 */
package com.baidu.blabla.lemma;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.baidu.blabla.detail.lemma.PictureActivity;
import com.baidu.blabla.lemma.dao.LemmaInfo;
import com.baidu.blabla.lemma.dao.LemmaNavigationRelative;
import com.baidu.blabla.lemma.widget.LemmaWebview;
import com.baidu.common.util.AppInfoUtil;
import com.baidu.common.util.ApplicationStateManager;
import com.baidu.common.util.CommonUtil;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.PreferenceHelper;
import com.baidu.common.util.TypeConversionUtil;

import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Serves as the ILemmaInfo source through the getters below and gets scroll callbacks from
 * LemmaWebview through changeTip.
 */
public class LemmaActivity extends BlablaActivity implements LemmaNavigationRelative.ILemmaInfo, LemmaWebview.IOnScrollChanged{

    /**
     * Both launchers store their value under this key: openLemma stores a numeric id string and
     * openUrl a full URL, and onCreate tells them apart with isDigitsOnly.
     */
    private static final String KEY_LEMMAID = "lemma_id";
    private static final String KEY_TITLE = "lemma_title";
	private LemmaWebview mWeb;
    private View mError;
    private View mLoad;
	private TextView mCurrentTitle;
    FrameLayout mWebContainer;
	/**
	 * Message codes for mHandler: LOAD_URL carries the URL in obj, and RUN_JAVASCRIPT carries
	 * script text without the javascript: prefix.
	 */
	private static final int SET_SHOW_TOOL = 1;
	private static final int LOAD_URL = 2;
    private static final int RUN_JAVASCRIPT = 3;
    /**
     * Delay in milliseconds before SET_SHOW_TOOL is delivered after each finished page.
     */
    private static final int TIME_DELAY = 1500;
    private static String TAG = "LemmaActivity";
    private AlphaAnimation alphaAnimation;
    private RelativeLayout tipCheckUpdate;
    private LinearLayout current_info_layout;
	@Override
	protected void initView() {
		tipCheckUpdate = (RelativeLayout) findViewById(R.id.tip_check_update);
		 ImageView backHome = (ImageView)findViewById(R.id.left_view);
        current_info_layout = (LinearLayout) findViewById(R.id.current_info_layout);
		mError = findViewById(R.id.error);
		mCurrentTitle = (TextView) findViewById(R.id.category_pin);
        mWebContainer = (FrameLayout) findViewById(R.id.webview_container);

	    mWeb = new LemmaWebview(this);
        mWeb.setWebViewClient(this.mWebViewClient);
        mWebContainer.addView(mWeb);

        // Tapping the error view retries: it hides the error, clears mErrorShow so the next
        // onPageFinished shows the page, and reloads currentUrl, which onReceivedError set to the
        // failing URL.
        mError.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            if(mWeb != null && mError != null){
	                mError.setVisibility(View.GONE);
				mWeb.setVisibility(View.VISIBLE);
	            }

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lemma);
        // Entry animation, paired with the slide-out in finish.
        overridePendingTransition(R.anim.slide_in_right, R.anim.none);
		initView();
		// mLoad is looked up only here, after initView, and onPageStarted and onPageFinished use
		// it without a null check.
		mLoad = findViewById(R.id.loading);
		JavaScriptInterface jsInterface = new JavaScriptInterface();
		// Page scripts reach the methods of JavaScriptInterface through the global name
		// "BdNaBaike". Below API 17 a page could reach any Java object through the bridge, so it is
		// added from API 17 only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWeb.addJavascriptInterface(jsInterface, "BdNaBaike");
		}
		Intent intent = getIntent();
		mCurrentTitle.setText(intent.getStringExtra(KEY_TITLE));
		String idOrUrl = intent.getStringExtra(KEY_LEMMAID);
		currentUrl = idOrUrl;
		// The KEY_LEMMAID extra is a lemma id (openLemma, with the sub id it may carry) or a page URL
		// (openUrl), which is loaded as it is.
		if (TextUtils.isDigitsOnly(idOrUrl)) {
			// TYPE_NORMAL adds fromBlabla=1. A missing subLemmaId extra gives 0, so no sublemmaid
			// parameter is added; for example "123" becomes the view URL for entry 123.
			currentUrl = makePageUrl(getApplicationContext(), Integer.parseInt(idOrUrl), intent.getIntExtra("subLemmaId", 0), TYPE_NORMAL);
		}
		if (null != currentUrl) {
			// Reads the id and sub id back from the query of the page URL.
			setLemmaInfoByUrl(currentUrl);
		} else {
			// Reading the key as an int yields -1 when no int is stored under it, and the activity
			// then closes before anything loads.
			mLemmaInfo.setBaseInfo("id", intent.getIntExtra(KEY_LEMMAID, -1));
			if (mLemmaInfo.getId() == -1) {
				finish();
				return;
			}
			mLemmaInfo.setBaseInfo("sub_id", intent.getIntExtra("subLemmaId", -1));
			// Sub pages use TYPE_SUB, so the fromBlabla flag is left out.
			currentUrl = makePageUrl(LemmaActivity.this, mLemmaInfo.getId(), mLemmaInfo.getSubId(), TYPE_SUB);
		}

		// The load is posted, so the page request runs in a later main-thread message after
		// onCreate returns.
		loadUrl(currentUrl);
	}

	/**
	 * Every load, from onCreate, the retry, link handling and getPicSetting, reaches loadURLSync
	 * through this one handler message.
	 */
	private void loadUrl(String url) {
		Message msg = Message.obtain();
		msg.what = LOAD_URL;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mWeb) {
			mWeb.stopLoading();
            mWebContainer.removeAllViews();
			mWeb.removeAllViews();
			mWeb.destroy();
		    mWeb = null;
		}
	}

    /**
     * Moves bridge calls to the main thread, because JavascriptInterface methods run on a WebView
     * background thread and views may only be changed on the main thread.
     */
    private Handler handler = new Handler();

    private final class JavaScriptInterface {
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void setCatalogTitleByJS(final String title) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(current_info_layout != null){
                        current_info_layout.setVisibility(View.VISIBLE);
                    }
                    if (title == null || title.equalsIgnoreCase("null")
                            || title.equals("百科名片")) {
                        current_info_layout.setVisibility(View.GONE);
                    }
                }
            });

		}
        // 是否滚动到顶部
        @JavascriptInterface
        public void hasScrollToTop(){
            // Posts through mHandler instead of handler; both were created on the main thread with
            // the activity, so either runs the task there.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(current_info_layout != null){
                        current_info_layout.setVisibility(View.GONE);
                    }

                }
            });
        }
	}



	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_URL) {
				if(mWeb != null) {
					loadURLSync((String) msg.obj);
				}

			} else if (msg.what == RUN_JAVASCRIPT) {
                mWeb.loadUrl("javascript:" + msg.obj);
            }
		}
	};
    /**
     * Returning true from shouldOverrideUrlLoading stops the WebView from loading the URL itself.
     * This client returns false in two cases: an untapped navigation that matches none of the
     * patterns, or a URL containing both /client/view and fromId= when there is no hit result.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links carrying fromId= get the font, picture-flow, cuid and isShow parameters
            // appended before any of the matching below.
            if(url.contains("fromId="))
            {
                url = makePageUrl(getApplicationContext(), url);
            }

			// The hit test result describes the last touch, which is how a tapped link is told
			// apart from other navigation.
			WebView.HitTestResult hit = mWeb.getHitTestResult();
		    if (hit == null) {
                // Without a hit result, only a URL holding both /client/view and fromId= is left
                // to the WebView; for example, a view URL without fromId= returns true and nothing
                // loads.
                return !url.contains("/client/view") || !url.contains("fromId=");
		    }
			
			int type = hit.getType();	
			// An image link opens PictureActivity with the first capture group of
			// Config.IMG_URL_PATTERN as the image key, instead of navigating.
			Pattern pattern = Pattern.compile(Config.IMG_URL_PATTERN);
			Matcher matcher = pattern.matcher(url);			
			if(matcher.find()){
				String imageKey = matcher.group(1);
				PictureActivity.show(LemmaActivity.this, imageKey);
				return true;
			}
			// Info-page links are swallowed: returning true without a load leaves the current page
			// as it is.
			pattern = Pattern.compile("http://baike.baidu.com/client/info");
			matcher = pattern.matcher(url);
			if(matcher.find()){
				return true;
			}
            pattern = Pattern.compile(Config.LEMMA_URL_PATTERN);
            matcher = pattern.matcher(url);
            // A tapped link with a sublemmaid reloads as a sub page. The title is cleared until
            // the new page supplies one.
            if(type == WebView.HitTestResult.SRC_ANCHOR_TYPE && matcher.find()) {
                // Groups 1 and 2 of Config.LEMMA_URL_PATTERN are read as the entry id and the sub
                // id.
                int id = Integer.parseInt(matcher.group(1));
                int sub = Integer.parseInt(matcher.group(2));
                String pageUrl = makePageUrl(getApplicationContext(), id, sub, TYPE_SUB);
                mCurrentTitle.setText("");
                loadUrl(pageUrl);

                return true;
            }
			// UNKNOWN_TYPE is a navigation not caused by a tap, such as a redirect; the
			// WebView loads it as is.
			if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
				return false;
			} else {
				// Sub-view links are rebuilt from their last two path segments by resetSubviewUrl.
				if (url.contains("subview")) {
					resetSubviewUrl(url);
					return true;
				}
				// Otherwise the last path segment before .htm is read as an entry id; for example,
				// .../12345.htm loads entry 12345 with sub id 0. A non-numeric segment shows an
				// address-error toast, and any other URL is blocked.
				int slashIndex = url.lastIndexOf("/");
				int htmIndex = url.lastIndexOf(".htm");
				if (slashIndex != -1 && htmIndex != -1) {
					if (slashIndex < htmIndex) {
						String  id = url.substring(slashIndex + 1, htmIndex);
						if(id == null) {
							return true;
						}
						try {
							int lemmaId = Integer.valueOf(id);
							String pageUrl = makePageUrl(getApplicationContext(), lemmaId, 0, TYPE_SUB);
							mCurrentTitle.setText("");
                            loadUrl(pageUrl);

						} catch (NumberFormatException e) {
							e.printStackTrace();
							Toast.makeText(getBaseContext(), R.string.http_addr_error, Toast.LENGTH_LONG).show();
						}
					}
				}
				return true;
			}
		    
	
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
			// A pending SET_SHOW_TOOL is dropped first, so only one is queued, TIME_DELAY ms after
			// the latest finish.
			if (mHandler.hasMessages(SET_SHOW_TOOL)) {
				mHandler.removeMessages(SET_SHOW_TOOL);
			}
			
			mHandler.sendEmptyMessageDelayed(SET_SHOW_TOOL, TIME_DELAY);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The loading view appears at every page start, link targets included; onPageFinished,
			// onReceivedError and loadContent hide it.
			mLoad.setVisibility(View.VISIBLE);
		    super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Set before the views switch, so the onPageFinished that follows keeps the error view
			// up.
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
	/**
	 * Ids come from onCreate or setLemmaInfoByUrl and the title from loadContent; the object is
	 * handed out through getLemmaInfo and the getters below.
	 */
	private LemmaInfo mLemmaInfo = new LemmaInfo();
	
	/**
	 * Takes the second-to-last path segment as the entry id and the last segment up to its first
	 * dot as the sub id, both converted with TypeConversionUtil.str2Int; for example,
	 * .../123/456.htm loads entry 123 with sub id 456.
	 */
	public void resetSubviewUrl(String url) {
		String[] stringList = url.split("/");
		LogUtil.d(TAG, stringList[stringList.length-2] + "," + stringList[stringList.length-1]);
		if (stringList.length > 0) {
			String lemmaId = stringList[stringList.length-2];
			String subLemmaStr = stringList[stringList.length-1];
			String[] subStringList = subLemmaStr.split("\\.");
			String subLemmaId = subStringList[0];// current sublemma id
			String pageUrl = makePageUrl(getApplicationContext(), TypeConversionUtil.str2Int(lemmaId), TypeConversionUtil.str2Int(subLemmaId), TYPE_SUB);
            loadUrl(pageUrl);
        }
    }

    /**
     * Chooses the load path from whether ApplicationStateManager holds a proxy and from the API
     * level. Below API 17, enablePlatformNotifications or disablePlatformNotifications is invoked
     * by reflection, and a failure there is only logged before the URL loads. With a proxy from
     * API 17 on, the page text is fetched by CommonUtil.send and handed to loadContent.
     */
    public void loadURLSync(String url){
        if (ApplicationStateManager.getInstance().getProxy() != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    mWeb.getClass().getMethod("enablePlatformNotifications").invoke(mWeb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (url != null) {
                    try {
                        mWeb.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                com.baidu.common.util.Callback<String> cb = new com.baidu.common.util.Callback<String>(){
                    @Override
                    public void call(String res){
                        // The page may come after onDestroy has released the WebView.
                        if (mWeb == null) {
                            return;
                        }
                        mWeb.setHttpAuthUsernamePassword("10.0.0.172", "", "", "");
                        loadContent(url, res);
                    }
                };
                CommonUtil.send(cb, url);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    mWeb.getClass().getMethod("disablePlatformNotifications").invoke(mWeb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (url != null) {
                try {
                    mWeb.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the fetched HTML with the request URL as its base, so relative links resolve against
     * the page. If the WebView has no title yet, the text of the <title> element is used instead.
     * A title is stored only when it ends with the site suffix, which is cut off and the rest
     * trimmed.
     */
    private void loadContent(String url, String res) {
        mLoad.setVisibility(View.GONE);
        mWeb.loadDataWithBaseURL(url, res, "text/html", "utf-8", null);
        String title = mWeb.getTitle();
        if (title == null) {
            // Without a <title> tag, start is -1, and the start > 0 check below skips the
            // extraction.
            int start = res.indexOf("<title>");
            int end = res.indexOf("</title>", start);
            if (end > 0 && start > 0) {
                title = res.substring(res.indexOf('>', start) + 1, end);
            }
        }
        if (title != null && title.endsWith("- 百度百科")) {
        	mLemmaInfo.setBaseInfo("title", title.substring(0, title.length() - 7).trim());
        }
    }

	/**
	 * Set by onReceivedError and cleared by the error view's retry; onPageFinished reads it.
	 */
	private boolean mErrorShow = false;

	/**
	 * lemma_id has to be all digits for onCreate to build a URL. The sub id extra is added only
	 * when it is positive, so onCreate reads 0 otherwise.
	 */
	public static void openLemma(final Context context, String lemma_id,
			int subLemmaId) {
		Intent intent = new Intent();
		intent.setClass(context, LemmaActivity.class);
		intent.putExtra(KEY_LEMMAID, lemma_id);
		if (subLemmaId > 0) {
			intent.putExtra("subLemmaId", subLemmaId);
		}
		context.startActivity(intent);
	}

	/**
	 * @param id: lemma id
     * @param sublemmaId: sub lemma id
	 */
    private String makePageUrl(Context ctx, int id, int sublemmaId, int type) {
        String url = CommonUtil.buildURL("http://baike.baidu.com/client/view/" 
                + id, "app=1", "font=2",
                "flow=" + getPicSetting(false), 
                "uid=" + DeviceUtil.getIMEI(getApplicationContext()),
                "cuid=" + DeviceUtil.getCUID(getApplicationContext()),
                "ver=" + AppInfoUtil.getVersionName(this),
                "isShow=1");

        if (sublemmaId > 0) {
            url = url + "&sublemmaid=" + sublemmaId;
        }
        if (type == TYPE_NORMAL) {
            url = url + "&fromBlabla=1";
        }

        url = url + "&id=" + id + "&hideAlbum=1";
        return url;
    }

    // for fromId
    private String makePageUrl(Context ctx, String fromUrl) {
        PreferenceHelper.getInstance(ctx);
        // Joins with & only, so fromUrl must already have a query; the caller passes only URLs
        // containing fromId=.
        return fromUrl + "&font=2&flow=" + getPicSetting(false) + "&cuid=" + DeviceUtil.getCUID(getApplicationContext())
                + "&isShow=1";
    }

    /**
     * Both ids start at -1 and stay there when their parameter is missing or not an integer. Names
     * match case-sensitively, so only "sublemmaid" (as makePageUrl writes it) and "id" are read.
     * URI.create throws on a malformed URL.
     */
    private void setLemmaInfoByUrl(String url) {
		mLemmaInfo.setBaseInfo("id", -1);
		mLemmaInfo.setBaseInfo("sub_id", -1);
		List<NameValuePair> params = URLEncodedUtils.parse(URI.create(url), "GBK");
		if (params != null) {
			for (NameValuePair p : params) {
				if ("sublemmaid".equals(p.getName())) {
					String sub = p.getValue();
					try {
						mLemmaInfo.setBaseInfo("sub_id", Integer.valueOf(sub));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else if ("id".equals(p.getName())) {
					String lemmaid = p.getValue();
					try {
						mLemmaInfo.setBaseInfo("id", Integer.valueOf(lemmaid));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public LemmaInfo getLemmaInfo() {
		return mLemmaInfo;
	}



	/**
	 * Selects makePageUrl's extras: TYPE_NORMAL adds fromBlabla=1 and TYPE_SUB does not.
	 */
	private final int TYPE_NORMAL = 1001;
	private final int TYPE_SUB = 1002;
	/**
	 * The page treated as current: the launch page, a reload from getPicSetting(true), or the last
	 * failing URL. Link targets are not recorded here.
	 */
	private String currentUrl = "";

    @Override
    public int getLemmaId() {
        return mLemmaInfo.getId();
    }

    @Override
    public int getSubLemmaId() {
        return mLemmaInfo.getSubId();
    }

    @Override
    public String getLemmaTitleDesc() {
        Log.i(TAG, mLemmaInfo.getSubTitle() + ":" + mLemmaInfo.getTitle());
        return mLemmaInfo.getSubTitle().trim().length() > 0
        && !mLemmaInfo.getTitle().equalsIgnoreCase(mLemmaInfo.getSubTitle()) ?
        		mLemmaInfo.getTitle().trim() + "(" + mLemmaInfo.getSubTitle() + ")" :
        			mLemmaInfo.getTitle().length() > 0 ? mLemmaInfo.getTitle().trim() : null;
    }


	/**
	 * Maps the stored picture setting to a flow value: auto gives 0 on Wi-Fi and 2 otherwise, full
	 * gives 0, and any other setting keeps 0. With refresh true it also rebuilds currentUrl and
	 * reloads; the inner makePageUrl passes false, so this does not recurse. Exceptions are
	 * logged, and flow keeps the value it had reached.
	 */
	private int getPicSetting(Boolean refresh) {
		int flow = 0;
		try {
			PreferenceHelper phelper = PreferenceHelper.getInstance(this);
			int setting = phelper.getInt(Config.PIC_SETTING, Config.PIC_SETTING_AUTO);
			if(setting == Config.PIC_SETTING_AUTO) {
				if (CommonUtil.isWifiConnected()) {
					flow = 0;
				} else {
					flow = 2;
				}
			} else if(setting == Config.PIC_SETTING_FULL) {
				flow = 0;
			}
			if(refresh) {
				currentUrl = makePageUrl(getApplicationContext(), mLemmaInfo.getId(), mLemmaInfo.getSubId(), TYPE_SUB);
				loadUrl(currentUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flow;
	}

    @Override
    public void changeTip(int l, int t, int oldl, int oldt){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipCheckUpdate.getLayoutParams();
        params.setMargins(DeviceUtil.dipToPx(getApplicationContext(),10), 0, DeviceUtil.dipToPx(getApplicationContext(),10), 0);
        params.topMargin = -t;
        params.height = DeviceUtil.dipToPx(getApplicationContext(),50);
        tipCheckUpdate.setLayoutParams(params);
    }

    /**
     * The URL goes under the id key. onCreate loads it unchanged unless it is all digits, then
     * reads the id and sub id from its query.
     */
    public static void openUrl(final Context context, String url, String lemmaTitle) {
        Intent intent = new Intent();
        intent.setClass(context, LemmaActivity.class);
        intent.putExtra(KEY_LEMMAID, url);
        intent.putExtra(KEY_TITLE, lemmaTitle);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.none,R.anim.slide_out_right);

    }
}
