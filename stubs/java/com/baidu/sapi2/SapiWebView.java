/* Stand-in for the Baidu sign-in SDK (not served): keeps a local account in the app's preferences; no network. */
package com.baidu.sapi2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.SocialType;

import java.util.UUID;

/**
 * The sign-in pages. Instead of a web form, loadLogin and loadSocialLogin sign a local account in
 * (a fresh random bduss, a uid fixed by the name) and call the screen's AuthorizationListener, and
 * loadForgetPwd confirms through the ChangePwdCallback, as the pages do when the user completes
 * them. Answers arrive on the main looper.
 */
public class SapiWebView extends WebView {

    /** The name of the account loadLogin signs in. */
    private static final String LOCAL_ACCOUNT_NAME = "blabla_user";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnFinishCallback mOnFinishCallback;

    private OnBackCallback mOnBackCallback;

    private ChangePwdCallback mChangePwdCallback;

    private AuthorizationListener mAuthorizationListener;

    private Handler mSocialLoginHandler;

    /** For tests: what the user of the next login page taps instead of signing in there. */
    private static SocialType sNextSocialTap;

    private static boolean sNextForgetPwdTap;

    public SapiWebView(Context context) {
        super(context);
    }

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        mOnFinishCallback = callback;
    }

    public void setOnBackCallback(OnBackCallback callback) {
        mOnBackCallback = callback;
    }

    public void setChangePwdCallback(ChangePwdCallback callback) {
        mChangePwdCallback = callback;
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        mAuthorizationListener = listener;
    }

    /** Receives the SocialType number of a social-site button of the login page. */
    public void setSocialLoginHandler(Handler handler) {
        mSocialLoginHandler = handler;
    }

    /**
     * For tests: the user of the next login page taps this social site's button instead of signing in.
     */
    public static synchronized void tapSocialOnNextLogin(SocialType type) {
        sNextSocialTap = type;
    }

    /**
     * For tests: the user of the next login page taps its "forgot password" link instead of signing in.
     */
    public static synchronized void tapForgetPwdOnNextLogin() {
        sNextForgetPwdTap = true;
    }

    public void loadLogin() {
        final SocialType social;
        final boolean forgetPwd;
        synchronized (SapiWebView.class) {
            social = sNextSocialTap;
            forgetPwd = sNextForgetPwdTap;
            sNextSocialTap = null;
            sNextForgetPwdTap = false;
        }
        if (social == null && !forgetPwd) {
            signIn(LOCAL_ACCOUNT_NAME);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (social != null) {
                    if (mSocialLoginHandler != null) {
                        mSocialLoginHandler.sendEmptyMessage(social.getType());
                    }
                } else if (mAuthorizationListener != null) {
                    mAuthorizationListener.onForgetPwd();
                }
            }
        });
    }

    public void loadSocialLogin(SocialType type, boolean isSupportWebViewLogin) {
        signIn(type.name().toLowerCase() + "_user");
    }

    public void loadForgetPwd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mChangePwdCallback != null) {
                    mChangePwdCallback.onSuccess();
                }
            }
        });
    }

    /** The pages start no activity of their own, so no result is theirs. */
    public void onAuthorizedResult(int requestCode, int resultCode, Intent data) {
    }

    private void signIn(String name) {
        SapiAccount account = new SapiAccount();
        account.displayname = name;
        account.uid = String.valueOf(1000000000L + (name.hashCode() & 0x7fffffffL));
        account.bduss = account.uid + "_" + randomToken() + randomToken();
        account.ptoken = randomToken();
        account.stoken = randomToken();
        SapiAccountManager.getInstance().login(getContext(), account);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAuthorizationListener != null) {
                    mAuthorizationListener.onSuccess();
                }
            }
        });
    }

    private static String randomToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    public interface OnBackCallback {
        void onBack();
    }

    public interface ChangePwdCallback {
        void onSuccess();
    }
}
