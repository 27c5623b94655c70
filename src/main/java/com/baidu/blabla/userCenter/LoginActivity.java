/*
 * Hosts the account SDK's login web page in a SapiWebView and turns its outcome into an Activity
 * result. setupViews wires the finish, authorization and social-login callbacks before loadLogin
 * starts the page. Social logins run in SocialLoginActivity, and their result comes back through
 * onActivityResult. That result is fed to the same authorizationListener the web view uses, so
 * both paths share one success and failure handling.
 */
package com.baidu.blabla.userCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.blabla.userCenter.sapi.ForgetPwdActivity;
import com.baidu.blabla.user.sapi.SapiWebViewUtil;
import com.baidu.blabla.userCenter.sapi.SocialLoginActivity;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.SocialType;

public class LoginActivity extends BlablaActivity {
    private SapiWebView sapiWebView;
    /**
     * 当前是否已经登陆
     */
    private boolean isLogin;
    private static final int REQUEST_SOCIAL_LOGIN = 1001;
    private static final int REQUEST_QR_LOGIN_APP = 1002;
    private static final int REQUEST_FAST_REG = 1003;
    private static final String DATA_NAME = "login_name";
    private static final String DATA_LOGIN = "islogin";

    /**
     * SapiWebView回调监听器
     */
    private AuthorizationListener authorizationListener = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            // Login state and display name are read back from SapiAccountManager rather than from
            // the callback. The result carrying the name and a login flag is set only when both
            // show a logged-in user.
            isLogin = SapiAccountManager.getInstance().isLogin();
            String userName = SapiAccountManager.getInstance().getSession("displayname");
            if (isLogin && userName != null) {
                Intent intent = new Intent();
                intent.putExtra(DATA_NAME, userName);
                intent.putExtra(DATA_LOGIN, true);
                setResult(RESULT_ISLOGIN, intent);
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            }
            //重新获取用户信息
            UserManager.getUserInfo(null, null);
            finish();
        }

        @Override
        public void onFailed(int resultCode, String resultMsg) {
            // Failure shows the code and closes the Activity; no result is set here.
            Toast.makeText(LoginActivity.this, String.format("登录失败(%d)", resultCode), Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public boolean onForgetPwd() {
            Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
            startActivity(intent);
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview);
        setupViews();
    }

    /**
     * Empty because setupViews does the view setup from onCreate.
     */
    @Override
    protected void initView() {
    }

    protected void setupViews() {
        sapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
        SapiWebViewUtil.addCustomView(this, sapiWebView);
        sapiWebView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                finish();
            }
        });

        sapiWebView.setAuthorizationListener(authorizationListener);

        sapiWebView.setSocialLoginHandler(new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Intent intent = new Intent(LoginActivity.this, SocialLoginActivity.class);
                // The message's what code is mapped to a SocialType that is passed to
                // SocialLoginActivity.
                intent.putExtra("social_type", SocialType.getSocialType(msg.what));
                startActivityForResult(intent, REQUEST_SOCIAL_LOGIN);
            }
        });
        sapiWebView.loadLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the web view first, before the social-login branch below.
        sapiWebView.onAuthorizedResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SOCIAL_LOGIN) {
            if (resultCode == SocialLoginActivity.RESULT_AUTH_SUCCESS) {
                authorizationListener.onSuccess();
            }
            if (resultCode == SocialLoginActivity.RESULT_AUTH_FAILURE) {
                // Missing extras fall back to -100 for the code and null for the message.
                authorizationListener.onFailed(data.getIntExtra("result_code", -100), data.getStringExtra("result_msg"));
            }
        }
    }
}
