/*
 * Settings screen with two push switches, an update check, feedback, an about page and logout.
 * Switch states live in PreferenceHelper under "push_switch" and "praise_push_switch", both
 * defaulting to true; initView loads them into the SlidButtonViews, and the shared click and
 * change handlers write them back. The update check passes this activity to StatUpdateAgent as its
 * listener, and checkUpdateResponse moves each outcome onto the UI thread to hide the progress bar
 * and show a toast or an UpdateDialog. Logout clears both the SAPI session and UserManager and
 * hides the logout row.
 */
package com.baidu.blabla.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.base.ui.SlidingBackActivity;
import com.baidu.blabla.base.widget.SlidButtonView;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.blabla.user.widget.UpdateDialog;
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

public class MoreSettingActivity extends SlidingBackActivity implements CheckUpdateListener ,PostChoiceListener {

    /**
     * One listener serves every clickable row, dispatched by view id. It reads view fields that
     * initView assigns; clicks are delivered only after onCreate has run initView, so those fields
     * are set by then.
     */
    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.left_view:
                    MoreSettingActivity.this.finish();
                    break;
                case R.id.setting_push://推送开关
                    // Tapping the row flips the switch and saves the new state. Dragging the
                    // switch itself is saved by its OnChangedListener set in initView.
                    if (mButtonView.getPushStatus()) {
                        mButtonView.setPushStatus(false);
                        PreferenceHelper.getInstance().putBoolean("push_switch", false);
                    } else {
                        mButtonView.setPushStatus(true);
                        PreferenceHelper.getInstance().putBoolean("push_switch", true);
                    }
                    break;
                case R.id.setting_praise_push://点赞推送开关
                    if (mPushButton.getPushStatus()) {
                        mPushButton.setPushStatus(false);
                        PreferenceHelper.getInstance().putBoolean("praise_push_switch", false);
                    } else {
                        mPushButton.setPushStatus(true);
                        PreferenceHelper.getInstance().putBoolean("praise_push_switch", true);
                    }
                    break;
                case R.id.setting_check:// 版本更新
                    // With no network, only an error toast shows. Otherwise the spinner replaces
                    // the update badge until checkUpdateResponse hides the spinner; nothing in
                    // this class shows the badge again while the screen is open.
                    if(!NetworkUtil.instance().isNetworkAvailable()){
                        Toast.makeText(MoreSettingActivity.this,R.string.http_error,Toast.LENGTH_SHORT).show();
                    }else{
                        StatUpdateAgent.checkUpdate(MoreSettingActivity.this,true,MoreSettingActivity.this);
                        progressBar.setVisibility(View.VISIBLE);
                        mAppUpdateRemindImage.setVisibility(View.INVISIBLE);
                    }

                    break;
                case R.id.setting_feedback://问题反馈
                    Intent feedbackIntent = UfoSDK.getFeedbacklistIntent(MoreSettingActivity.this);
                    MoreSettingActivity.this.startActivity(feedbackIntent);
                    break;
                case R.id.setting_about://关于
                    Intent i = new Intent(MoreSettingActivity.this,
                            CurrentVersionActivity.class);
                    MoreSettingActivity.this.startActivity(i);
                    break;
                case R.id.setting_exit:
                    // Both the SAPI account and UserManager are logged out, and the logout row is
                    // hidden because no session is left to end.
                    Toast.makeText(MoreSettingActivity.this, mTip, Toast.LENGTH_SHORT).show();
                    SapiAccountManager.getInstance().logout();
                    UserManager.logout();
                    View logoutView = findViewById(R.id.setting_logout);
                    logoutView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    private static final String mTip = "已退出";
    private ImageView mAppUpdateRemindImage;
    private ProgressBar progressBar;
    private SlidButtonView mPushButton;
    private SlidButtonView mButtonView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_setting);
        initView();
    }

    @Override
    protected void initView() {
        // UfoSDK is initialised here, before the feedback row can ask it for the feedback list
        // intent.
        UfoSDK.init(MoreSettingActivity.this);
        UfoSDK.setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.left_view).setOnClickListener(mViewClickListener);
        findViewById(R.id.setting_exit).setOnClickListener(mViewClickListener);
        findViewById(R.id.setting_push).setOnClickListener(mViewClickListener);
        findViewById(R.id.setting_praise_push).setOnClickListener(mViewClickListener);
        findViewById(R.id.setting_feedback).setOnClickListener(mViewClickListener);
        findViewById(R.id.setting_about).setOnClickListener(mViewClickListener);
        findViewById(R.id.setting_check).setOnClickListener(mViewClickListener);
        RelativeLayout mExitLayout = (RelativeLayout) findViewById(R.id.setting_logout);
        // The logout row shows only while SapiAccountManager reports a login.
        if(SapiAccountManager.getInstance().isLogin()){
            mExitLayout.setVisibility(View.VISIBLE);
        }else{
            mExitLayout.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar_more);
        mAppUpdateRemindImage = (ImageView) findViewById(R.id.more_remind_update);
        // The update badge follows the stored "is_app_can_update_" flag and stays hidden when the
        // flag is unset.
        mAppUpdateRemindImage.setVisibility(PreferenceHelper.getInstance().getBoolean("is_app_can_update_",false)? View.VISIBLE:View.GONE);

        mPushButton = (SlidButtonView) findViewById(R.id.btn_praise_push);
        // Both switches default to on when no preference is stored, and each change made on a
        // switch is saved at once.
        mPushButton.setPushStatus(PreferenceHelper.getInstance().getBoolean("praise_push_switch", true));
        mPushButton.setOnChangedListener(new SlidButtonView.OnChangedListener() {

            @Override
            public void OnChanged(boolean checkState) {
                PreferenceHelper.getInstance().putBoolean("praise_push_switch", checkState);
            }
        });

        mButtonView = (SlidButtonView) findViewById(R.id.btn_setting_push);
        mButtonView.setPushStatus(PreferenceHelper.getInstance().getBoolean("push_switch", true));
        mButtonView.setOnChangedListener(new SlidButtonView.OnChangedListener() {

            @Override
            public void OnChanged(boolean checkState) {
                PreferenceHelper.getInstance().putBoolean("push_switch", checkState);
            }
        });

    }

    @Override
    public void checkUpdateResponse(KirinCheckState state,
                                    final HashMap<String, String> dataContainer) {
        // Each branch posts its view work through runOnUiThread, so views are touched on the main
        // thread whichever thread the agent calls from, and each branch hides the spinner.
        if (state == KirinCheckState.ALREADY_UP_TO_DATE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MoreSettingActivity.this, MoreSettingActivity.this.getResources().getString(R.string.is_latest_version), Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } else if (state == KirinCheckState.NEWER_VERSION_FOUND) {
            // The note and download URL are read before posting, so the runnable captures final
            // strings; they are passed to UpdateDialog.doUpdate.
            final String noteInfo = dataContainer.get("note");
            final String appUrl = dataContainer.get("appurl");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    UpdateDialog updateDialog = new UpdateDialog(MoreSettingActivity.this, MoreSettingActivity.this.getResources().getString(R.string.update_title), MoreSettingActivity.this);
                    updateDialog.doUpdate(appUrl, noteInfo);
                }
            });
        } else {
            // Every other state shows the same network error toast as the offline case.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MoreSettingActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void PostUpdateChoiceResponse(JSONObject jsonObject) {

    }
}
