/*
 * Shows a SapiWebView that loads the forgotten-password page. The activity closes when the page
 * reports it is finished, when a password change succeeds (after a short toast), or when back is
 * pressed with no page history left. onCreate sets the layout before setupViews so the web view
 * can be found, and every callback is set before loadForgetPwd starts the page.
 */
package com.baidu.blabla.user.sapi;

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
        setupViews();
    }

    /**
     * Left empty; the views are wired in setupViews, which onCreate calls.
     */
    @Override
    protected void initView() {
    }

    protected void setupViews() {
        sapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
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
        sapiWebView.setChangePwdCallback(new SapiWebView.ChangePwdCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(ForgetPwdActivity.this, R.string.sapi_change_pwd_success, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        sapiWebView.loadForgetPwd();
    }

    /**
     * Steps back through the web view's history one page at a time and closes the activity only
     * when there is no page to return to.
     */
    private void goBack(){
        if(sapiWebView.canGoBack()){
            sapiWebView.goBack();
        }else{
            finish();
        }
    }
}
