/*
 * A settings screen with actions for going back, toggling push, checking for updates, opening
 * feedback, showing the About screen and logging out. All of these are dispatched by view id
 * through one shared click listener. initView registers that listener, shows the logout row only
 * when SapiAccountManager reports a login, and shows the update badge from a stored preference.
 * The update check is asynchronous: tapping the check row shows the progress bar and hides the
 * badge. checkUpdateResponse later hides the bar and shows a toast or an update dialog.
 */
package com.baidu.blabla.userCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.blabla.BlablaApp;
import com.baidu.blabla.R;
import com.baidu.blabla.base.ui.SlidingBackActivity;
import com.baidu.blabla.base.widget.SlidButtonView;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.blabla.userCenter.widget.UpdateDialog;
import com.baidu.common.util.NetworkUtil;
import com.baidu.common.util.PreferenceHelper;
import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.kirin.objects.KirinCheckState;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.ufosdk.UfoSDK;

import java.util.HashMap;

import org.json.JSONObject;

public class MoreSettingActivity extends SlidingBackActivity implements CheckUpdateListener, PostChoiceListener {
    private RelativeLayout mExitLayout;
    private static final String mTip = "已退出";
    private SlidButtonView mButtonView;
    private ImageView mAppUpdateRemindImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_setting);

        initView();
    }

    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_view:
                    finish();
                    break;
                case R.id.setting_push:
                    //设置推送状态
                    if (mButtonView.getPushStatus()) {
                        mButtonView.setPushStatus(false);
                    } else {
                        mButtonView.setPushStatus(true);
                    }
                    break;
                case R.id.setting_check:
                    if (NetworkUtil.instance().isNetworkAvailable()) {
                        // Passing this Activity as the listener routes the answer to
                        // checkUpdateResponse.
                        StatUpdateAgent.checkUpdate(MoreSettingActivity.this, true, MoreSettingActivity.this);
                        progressBar.setVisibility(View.VISIBLE);
                        mAppUpdateRemindImage.setVisibility(View.INVISIBLE);
                    } else {
                        // Without a network no check starts, so the progress bar stays hidden.
                        Toast.makeText(MoreSettingActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.setting_feedback:
                    Intent intent = UfoSDK.getFeedbacklistIntent(MoreSettingActivity.this);
                    startActivity(intent);
                    break;
                case R.id.setting_about:
                    Intent i = new Intent(MoreSettingActivity.this, CurrentVersionActivity.class);
                    startActivity(i);
                    break;
                case R.id.setting_exit:
                    Toast.makeText(MoreSettingActivity.this, mTip, Toast.LENGTH_SHORT).show();
                    // Logs out of both the account SDK and the app's UserManager, then hides the
                    // logout row so it cannot be tapped again.
                    SapiAccountManager.getInstance().logout();
                    UserManager.logout();
                    findViewById(R.id.setting_logout).setVisibility(View.GONE);
                    break;
            }
        }
    };

    private ProgressBar progressBar;

    @Override
    protected void initView() {
        // Initialising UfoSDK here puts it in place before the feedback row's click asks it for
        // the feedback list intent.
        UfoSDK.init(this);
        UfoSDK.setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.left_view).setOnClickListener(mViewClickListener);
        findViewById(R.id.setting_exit).setOnClickListener(mViewClickListener);
        findViewById(R.id.setting_push).setOnClickListener(mViewClickListener);
        findViewById(R.id.setting_feedback).setOnClickListener(mViewClickListener);
        findViewById(R.id.setting_about).setOnClickListener(mViewClickListener);
        findViewById(R.id.setting_check).setOnClickListener(mViewClickListener);

        RelativeLayout mExitLayout = (RelativeLayout) findViewById(R.id.setting_logout);
        // Logout is offered only when an account session exists when the screen is created.
        if (SapiAccountManager.getInstance().isLogin())
            mExitLayout.setVisibility(View.VISIBLE);
        else
            mExitLayout.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.myProgressBar_more);
        mAppUpdateRemindImage = (ImageView) findViewById(R.id.more_remind_update);

        //如果有需要升级的，则显示
        mAppUpdateRemindImage.setVisibility(PreferenceHelper.getInstance(BlablaApp.instance()).getBoolean("is_app_can_update_", false) ? View.VISIBLE : View.GONE);
        //设置推送状态
        mButtonView = (SlidButtonView) findViewById(R.id.btn_setting_push);
        mButtonView.setOnChangedListener(new SlidButtonView.OnChangedListener() {
            @Override
            public void OnChanged(boolean checkState) {
                // Every change of the switch is written under the key "push_switch".
                PreferenceHelper.getInstance(MoreSettingActivity.this).putBoolean("push_switch", checkState);
            }
        });
    }

    @Override
    public void checkUpdateResponse(KirinCheckState state, HashMap<String, String> dataContainer) {
        // Any other state than up-to-date or newer-version hides the spinner with an error toast.
        if (state == KirinCheckState.ALREADY_UP_TO_DATE) {
            // runOnUiThread makes the view and toast work run on the UI thread, whichever thread
            // delivers this callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MoreSettingActivity.this, getResources().getString(R.string.is_latest_version), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (state == KirinCheckState.NEWER_VERSION_FOUND) {
            // The release note and download URL are read from the callback's map before posting
            // and are handed to UpdateDialog.doUpdate.
            final String noteInfo = dataContainer.get("note");
            final String appUrl = dataContainer.get("appurl");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    UpdateDialog updateDialog = new UpdateDialog(MoreSettingActivity.this, getResources().getString(R.string.update_title), MoreSettingActivity.this);
                    updateDialog.doUpdate(appUrl, noteInfo);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MoreSettingActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    // 必须重写，但是不使用
    @Override
    public void PostUpdateChoiceResponse(JSONObject jsonObject) {

    }

}
