/*
 * Runs a third-party social login inside a SapiWebView and reports the outcome to the launching
 * activity through its result code. The caller passes a SocialType under EXTRA_SOCIAL_TYPE.
 * onCreate reads it, then setupViews adds a custom view, installs the back, finish and
 * authorization callbacks, and loads the login page for that type. On failure the error number and
 * message go back as extras.
 */
package com.baidu.blabla.user.sapi;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.SocialType;

public class SocialLoginActivity extends BlablaActivity {

    public static final String EXTRA_SOCIAL_TYPE = "social_type";

    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_RESULT_MSG = "result_msg";
    /**
     * Custom result codes for setResult. A success result carries no data Intent. A failure result
     * carries EXTRA_RESULT_CODE and EXTRA_RESULT_MSG.
     */
    public static final int RESULT_AUTH_SUCCESS = 1001;
    public static final int RESULT_AUTH_FAILURE = 1002;

    private SocialType socialType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化类型，若没有参数，说明这是不可能的
        setContentView(R.layout.layout_sapi_webview);
        socialType = (SocialType) getIntent().getSerializableExtra(EXTRA_SOCIAL_TYPE);
        // Without a social type there is nothing to load, so the activity closes before setupViews
        // runs.
        if (socialType == null) {
            finish();
            return;
        }

        setupViews();
    }

    @Override
    protected void initView() {
    }

    protected void setupViews() {
        // Declared final so the anonymous back callback below can read it.
        final SapiWebView sapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
        // 添加自定义视图
        SapiWebViewUtil.addCustomView(this, sapiWebView);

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
                // Only the code is set here, so a caller must compare against RESULT_AUTH_SUCCESS
                // (1001), not RESULT_OK, to detect success.
                setResult(RESULT_AUTH_SUCCESS);
                finish();
            }

            @Override
            public void onFailed(int errorNo, String errorMsg) {
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT_CODE, errorNo);
                data.putExtra(EXTRA_RESULT_MSG, errorMsg);
                setResult(RESULT_AUTH_FAILURE, data);
                finish();
            }
        });
        // The second argument is passed to the SAPI library unchanged; its meaning lives in that
        // library.
        sapiWebView.loadSocialLogin(socialType, true);
    }
}
