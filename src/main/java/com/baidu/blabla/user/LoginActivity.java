/*
 * Runs login through a SapiWebView: setupViews wires the finish, authorization and social-login
 * callbacks, then loads the login page. Social login buttons start SocialLoginActivity for a
 * result. onActivityResult turns that outcome into calls on the same authorizationListener the web
 * view uses, so both paths share one success and failure handling. A result is set only when the
 * account manager reports a logged-in session with a display name.
 */
package com.baidu.blabla.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.blabla.user.sapi.ForgetPwdActivity;
import com.baidu.blabla.user.sapi.SapiWebViewUtil;
import com.baidu.blabla.user.sapi.SocialLoginActivity;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.SocialType;

/**
 * Hosts the SAPI web login. On success it returns result code RESULT_ISLOGIN (1, not RESULT_OK)
 * with extras "login_name" and "islogin".
 */
public class LoginActivity extends BlablaActivity {

    private static final String DATA_LOGIN = "islogin";
    private static final int REQUEST_SOCIAL_LOGIN = 1001;
    private static final int REQUEST_QR_LOGIN_APP = 1002;
    private static final int REQUEST_FAST_REG = 1003;

    private SapiWebView sapiWebView;
    private boolean isLogin;
    private static final String DATA_NAME = "login_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview);
        setupViews();
    }

    @Override
    protected void initView() {
    }

    protected void setupViews() {
        sapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
        SapiWebViewUtil.addCustomView(LoginActivity.this, sapiWebView);
        sapiWebView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                LoginActivity.this.finish();
            }
        });
        sapiWebView.setAuthorizationListener(authorizationListener);
        // The web view sends a message whose what code maps to a SocialType, and that type goes to
        // SocialLoginActivity as the "social_type" extra.
        sapiWebView.setSocialLoginHandler(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Intent intent = new Intent(LoginActivity.this, SocialLoginActivity.class);
                intent.putExtra("social_type", SocialType.getSocialType(msg.what));
                startActivityForResult(intent, REQUEST_SOCIAL_LOGIN);
            }
        });
        sapiWebView.loadLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the web view first, whatever the request code, before the
        // social-login case is handled here.
        sapiWebView.onAuthorizedResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SOCIAL_LOGIN) {
            // SocialLoginActivity reports success with result code 1001 and failure with 1002.
            // On failure, data holds "result_code" (default -100) and "result_msg".
            if (resultCode == SocialLoginActivity.RESULT_AUTH_SUCCESS) {
                authorizationListener.onSuccess();
            }
            if (resultCode == SocialLoginActivity.RESULT_AUTH_FAILURE) {
                authorizationListener.onFailed(data.getIntExtra("result_code", -100), data.getStringExtra("result_msg"));
            }
        }
    }

    /**
     * Created as a field initializer, so it already exists when onCreate calls setupViews and
     * registers it with the web view.
     */
    private AuthorizationListener authorizationListener = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            // Login state and display name are read back from SapiAccountManager, not passed in.
            // Without both, no result is set and the caller sees Android's default
            // RESULT_CANCELED. User info is requested and the activity finishes either way.
            isLogin = SapiAccountManager.getInstance().isLogin();
            String username = SapiAccountManager.getInstance().getSession("displayname");
            if (isLogin && username != null) {
                Intent intent = new Intent();
                intent.putExtra(DATA_NAME, username);
                intent.putExtra(DATA_LOGIN, true);
                setResult(RESULT_ISLOGIN,intent);
                Toast.makeText(LoginActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
            }
            UserManager.getUserInfo(null,null);
            finish();
        }

        @Override
        public void onFailed(int resultCode, String resultMsg) {
            // Shows the failure code, for example -100 when the data from SocialLoginActivity has
            // no result_code, then finishes without setting a result.
            Toast.makeText(LoginActivity.this, String.format("登录失败(%d)", resultCode), Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public boolean onForgetPwd() {
            // Opens ForgetPwdActivity on top without finishing this activity.
            Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
            LoginActivity.this.startActivity(intent);
            return true;
        }
    };
}
