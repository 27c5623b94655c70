/*
 * Shows the account library's forgotten-password page in a SapiWebView. Back steps through the
 * page's own history and closes the screen at its start. The page's finish signal and a successful
 * password change also close it, the latter after a short toast.
 */
package com.baidu.blabla.userCenter.sapi;

import android.os.Bundle;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.sapi2.SapiWebView;

public class ForgetPwdActivity extends BlablaActivity {
	private SapiWebView sapiWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sapi_webview);
		// Must run after setContentView, because findViewById only finds the web view once the
		// layout is inflated.
		setupViews();
	}

	@Override
	protected void initView() {

	}

	protected void setupViews() {
		sapiWebView = (SapiWebView) this.findViewById(R.id.sapi_webview);

		sapiWebView.setOnBackCallback(new SapiWebView.OnBackCallback() {
			@Override
			public void onBack() {
				goBack();
			}
		});

		sapiWebView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
			@Override
			public void onFinish() {
				finish();
			}
		});
		
		sapiWebView.setChangePwdCallback(new SapiWebView.ChangePwdCallback(){
			@Override
			public void onSuccess() {
				Toast.makeText(ForgetPwdActivity.this, R.string.sapi_change_pwd_success, Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		// Loaded last, so that every callback is registered before the page can trigger one.
		sapiWebView.loadForgetPwd();
	}
	
	/**
	 * At the first page of the web view's history, back closes the activity instead.
	 */
	private void goBack() {
		if (sapiWebView.canGoBack()) {
			sapiWebView.goBack();
		} else {
			finish();
		}
	}

}
