/*
 * Runs a third-party login, chosen by a SocialType passed as the EXTRA_SOCIAL_TYPE extra, inside a
 * SapiWebView and reports the result to the caller. Success sets RESULT_AUTH_SUCCESS with no data.
 * Failure sets RESULT_AUTH_FAILURE with the library's code and message under EXTRA_RESULT_CODE and
 * EXTRA_RESULT_MSG. Both then close the screen. The codes 1001 and 1002 are custom values, not
 * RESULT_OK, so callers must compare against these constants.
 */
package com.baidu.blabla.userCenter.sapi;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.user.sapi.SapiWebViewUtil;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.SocialType;

public class SocialLoginActivity extends BlablaActivity {

	public static final String EXTRA_SOCIAL_TYPE = "social_type";

	/**
	 * 授权成功
	 */
	public static final int RESULT_AUTH_SUCCESS = 1001;

	/**
	 * 授权失败
	 */
	public static final int RESULT_AUTH_FAILURE = 1002;

	public static final String EXTRA_RESULT_CODE = "result_code";

	public static final String EXTRA_RESULT_MSG = "result_msg";


	private SocialType socialType; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sapi_webview);
		// The caller must put a SocialType serializable under EXTRA_SOCIAL_TYPE; an absent extra
		// or another type yields null, or the cast fails.
		socialType = (SocialType) getIntent().getSerializableExtra(EXTRA_SOCIAL_TYPE);
		if(socialType == null){
			finish();
		}
		setupViews();
	}

	@Override
	protected void initView() {

	}

	protected void setupViews() {
		final SapiWebView sapiWebView = (SapiWebView) this.findViewById(R.id.sapi_webview);
		SapiWebViewUtil.addCustomView(SocialLoginActivity.this, sapiWebView);
		// Back walks the web view's history first and only closes the activity once there is
		// nothing to go back to.
		sapiWebView.setOnBackCallback(new SapiWebView.OnBackCallback() {
			@Override
			public void onBack() {
				if (sapiWebView.canGoBack()) {
					sapiWebView.goBack();
				} else {
					finish();
				}
			}
		});
		sapiWebView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
			@Override
			public void onFinish() {
				finish();
			}
		});

		sapiWebView.setAuthorizationListener(new AuthorizationListener() {
			@Override
			public void onSuccess() {
				// No intent is attached, so the caller's onActivityResult receives null data on
				// success.
				setResult(RESULT_AUTH_SUCCESS);
				finish();
			}

			@Override
			public void onFailed(int resultCode, String resultMsg) {
				// resultCode is stored as an int extra and resultMsg as a String, so the caller
				// must read them with the matching getter.
				Intent intent = new Intent();
				intent.putExtra(EXTRA_RESULT_CODE, resultCode);
				intent.putExtra(EXTRA_RESULT_MSG, resultMsg);
				setResult(RESULT_AUTH_FAILURE, intent);
				finish();
			}
		});
		
		sapiWebView.loadSocialLogin(socialType, true);
	}
}
