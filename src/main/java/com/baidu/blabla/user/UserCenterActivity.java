/*
 * Shows the signed-in user's center screen: avatar, name, badge reminders and entries to praise,
 * participated, comment and favorite pages, plus settings and login. Login state is read from
 * SapiAccountManager in initView and again in every onResume, and setLoginLayout switches between
 * the signed-in and to-be-signed layouts and their badges from UserManager counters. Page entries
 * go through canGotoNextView, which sends a logged-out user to LoginActivity with a page-specific
 * request code so onActivityResult can open that page once login returns RESULT_LOGIN. Tapping the
 * avatar picks an image, which is scaled, compressed off the UI thread and uploaded through the
 * account service, reporting through a shared callback.
 */
package com.baidu.blabla.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.ui.SlidingBackActivity;
import com.baidu.blabla.base.widget.CircleImageView;
import com.baidu.blabla.user.chat.UserParticipatedActivity;
import com.baidu.blabla.user.comment.UserCommentActivity;
import com.baidu.blabla.user.favorite.FavoriteActivity;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.blabla.user.praise.PraiseActivity;
import com.baidu.blabla.user.sapi.ImagePickerActivity;
import com.baidu.common.util.NetworkUtil;
import com.baidu.common.util.PreferenceHelper;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;

public class UserCenterActivity extends SlidingBackActivity {

    /**
     * Extras key read from the login result to learn whether the login succeeded.
     */
    private static final String LOGIN = "islogin";
    /**
     * Shared by the upload task and the callback; dismissDialog handles it being null when no
     * upload has started.
     */
    private ProgressDialog progressDialog;
    private TextView mPraiseCountView;
    private View mNewParticipatedView;
    private View mReminderView;
    private String TAG = "UserCenterActivity";
    private CircleImageView mPortraitImageView;
    private TextView mUserNameView;
    /**
     * Only ever set from a primitive boolean, so it is never null when setLoginLayout unboxes it.
     */
    private Boolean mIsLogin = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume because login state can change while other screens are in front.
        mIsLogin = SapiAccountManager.getInstance().isLogin();
        setLoginLayout(mIsLogin);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void initView() {
        // The badge views must be found before setLoginLayout runs below, since it changes their
        // visibility.
        mPortraitImageView =  (CircleImageView)findViewById(R.id.user_head);
        mPortraitImageView.setOnClickListener(mViewClickListener);
        mUserNameView = (TextView) findViewById(R.id.user_name);
        mNewParticipatedView = findViewById(R.id.my_participated_reminder);
        mPraiseCountView = (TextView) findViewById(R.id.my_praise_reminder);
        UserManager.getUserInfo(mPortraitImageView,mUserNameView);
        ImageView settingView = (ImageView) findViewById(R.id.setting_view);
        settingView.setOnClickListener(mViewClickListener);
        findViewById(R.id.my_favorite_layout).setOnClickListener(mViewClickListener);
        findViewById(R.id.my_participated_layout).setOnClickListener(mViewClickListener);
        findViewById(R.id.my_praise_list_layout).setOnClickListener(mViewClickListener);
        findViewById(R.id.my_comment_layout).setOnClickListener(mViewClickListener);
        findViewById(R.id.user_button).setOnClickListener(mViewClickListener);
        findViewById(R.id.left_view).setOnClickListener(mViewClickListener);
        mIsLogin = SapiAccountManager.getInstance().isLogin();
        setLoginLayout(mIsLogin);
        mReminderView = findViewById(R.id.main_reminder);
        // The update reminder follows a stored preference flag and stays hidden when the flag is
        // missing.
        mReminderView.setVisibility(PreferenceHelper.getInstance().getBoolean("is_app_can_update_" ,false) ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches between the signed-in and to-be-signed layouts; when logged out both badges are
     * hidden, when logged in they are only ever made visible here, so a badge hidden earlier stays
     * as it is.
     */
    private void setLoginLayout(Boolean isLogin){
        if(!isLogin){
            findViewById(R.id.user_info_signed).setVisibility(View.GONE);
            findViewById(R.id.user_info_tobeSign).setVisibility(View.VISIBLE);
            mNewParticipatedView.setVisibility(View.GONE);
            mPraiseCountView.setVisibility(View.GONE);
        }else{
            if(UserManager.getInstance().mHasNewMessage){
                mNewParticipatedView.setVisibility(View.VISIBLE);
            }
            if(UserManager.getInstance().mPraiseCount != 0){
                mPraiseCountView.setVisibility(View.VISIBLE);
                // Counts above 99 are capped for display: 150 shows "99+", 42 shows "42".
                mPraiseCountView.setText(UserManager.getInstance().mPraiseCount > 99 ? "99+" : ""+UserManager.getInstance().mPraiseCount);
            }
            TextView userNameView = (TextView) findViewById(R.id.user_name);
            // The name comes from the account session's display name rather than from UserManager.
            userNameView.setText(SapiAccountManager.getInstance().getSession("displayname"));
            findViewById(R.id.user_info_signed).setVisibility(View.VISIBLE);
            findViewById(R.id.user_info_tobeSign).setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.setting_view:{
                    // Hides the reminder only on screen; the stored preference is left unchanged,
                    // so it can show again next time.
                    mReminderView.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setClass(UserCenterActivity.this,MoreSettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.user_head:{
                    Intent intent = new Intent(UserCenterActivity.this,ImagePickerActivity.class);
                    // The picked image comes back through onActivityResult under
                    // REQUEST_CODE_PICK_IMAGE.
                    startActivityForResult(intent,REQUEST_CODE_PICK_IMAGE);
                    break;
                }
                case R.id.user_button:{
                    // Login is only offered when the network is available; otherwise an error
                    // toast is shown.
                    if(NetworkUtil.instance().isNetworkAvailable()){
                        Intent intent = new Intent(UserCenterActivity.this,
                                LoginActivity.class);
                        startActivityForResult(intent, REQUEST_LOGIN);
                    }else{
                        Toast.makeText(UserCenterActivity.this,R.string.http_error,Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case R.id.my_praise_list_layout:{
                    if(canGotoNextView(REQUEST_GOTO_PRAISE_PAGE)){
                        Intent intent = new Intent();
                        intent.setClass(UserCenterActivity.this,PraiseActivity.class);
                        startActivity(intent);
                        // Opening the page clears the praise counter so the badge stays hidden on
                        // the next resume.
                        UserManager.getInstance().mPraiseCount = 0;
                        mPraiseCountView.setVisibility(View.GONE);
                    }
                    break;
                }
                case R.id.my_participated_layout:{
                    if(canGotoNextView(REQUEST_GOTO_MY_PARTICIPATED_PAGE)){
                        Intent intent = new Intent();
                        intent.setClass(UserCenterActivity.this,UserParticipatedActivity.class);
                        startActivity(intent);
                        // Clears the new-message flag so the participated badge is not shown again
                        // by setLoginLayout.
                        UserManager.getInstance().mHasNewMessage = false;
                        mNewParticipatedView.setVisibility(View.GONE);
                    }
                    break;
                }
                case R.id.my_comment_layout:{
                    if(canGotoNextView(REQUEST_GOTO_COMMENT_PAGE)){
                        Intent intent = new Intent();
                        intent.setClass(UserCenterActivity.this,UserCommentActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
                case R.id.my_favorite_layout:{
                    if(canGotoNextView(REQUEST_GOTO_FAVOR_PAGE)){
                        Intent intent = new Intent();
                        intent.setClass(UserCenterActivity.this,FavoriteActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
                case R.id.left_view:{
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * onActivityResult dispatches on these request codes and on REQUEST_LOGIN (100) used for the login
     * button, so every value must stay distinct.
     */
    private static final int RESULT_LOGIN = 1;
    private static final int REQUEST_GOTO_PRAISE_PAGE = 1002;
    private static final int REQUEST_GOTO_MY_PARTICIPATED_PAGE = 1003;
    private static final int REQUEST_GOTO_COMMENT_PAGE = 1004;
    private static final int REQUEST_GOTO_FAVOR_PAGE = 1005;
    private static final int REQUEST_CODE_PICK_IMAGE = 1001;


    /**
     * Returns true only when the network is available and the user is logged in. Offline it shows
     * an error toast; logged out it prompts and starts LoginActivity under the given request code,
     * so onActivityResult can open the matching page if login returns RESULT_LOGIN. For example,
     * tapping favorites while logged out starts login with 1005, and a RESULT_LOGIN reply then
     * opens FavoriteActivity.
     */
    private boolean canGotoNextView(int requestCode){
        boolean can = false;
        if(NetworkUtil.instance().isNetworkAvailable()){
            if(!SapiAccountManager.getInstance().isLogin()){
                Toast.makeText(UserCenterActivity.this,"请登录",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(UserCenterActivity.this,LoginActivity.class);
                startActivityForResult(intent,requestCode);
            }else{
                can = true;
            }
        }else{
            Toast.makeText(UserCenterActivity.this,R.string.http_error,Toast.LENGTH_SHORT).show();
        }
        return can;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_LOGIN reply to one of the page request codes resumes the navigation that
        // canGotoNextView interrupted; other request codes fall through to default.
        if (resultCode == RESULT_LOGIN) {
            switch (requestCode) {
                case REQUEST_GOTO_PRAISE_PAGE: {
                    Intent intent = new Intent(UserCenterActivity.this, PraiseActivity.class);
                    startActivity(intent);
                    break;
                }
                case REQUEST_GOTO_MY_PARTICIPATED_PAGE:{
                    Intent intent = new Intent(UserCenterActivity.this, UserParticipatedActivity.class);
                    startActivity(intent);
                    break;
                }
                case REQUEST_GOTO_COMMENT_PAGE:{
                    Intent intent = new Intent(UserCenterActivity.this, UserCommentActivity.class);
                    startActivity(intent);
                    break;
                }
                case REQUEST_GOTO_FAVOR_PAGE:{
                    Intent intent = new Intent(UserCenterActivity.this, FavoriteActivity.class);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
        // After the login button returns, the user info is reloaded whatever the result.
        if (requestCode == REQUEST_LOGIN) {
            UserManager.getUserInfo(mPortraitImageView,mUserNameView);
            if (resultCode == RESULT_CANCELED) {
                // A cancelled login counts as logged out.
                mIsLogin = false;
            } else {
                if (data != null && data.getExtras() != null) {
                    // Without extras the previous login state is kept; with extras but no such
                    // key, getBoolean yields false.
                    mIsLogin = data.getExtras().getBoolean(LOGIN);
                }
            }
            setLoginLayout(mIsLogin);
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            // Only a successful pick that carries extras starts an upload; anything else is
            // ignored.
            if (data != null && resultCode == RESULT_OK && data.getExtras() != null) {
                new AsyncTask<Void, Void, byte[]>() {
                    @Override
                    protected void onPreExecute() {
                        // Skips the dialog if the activity is already closing, since showing a
                        // dialog then would attach to a window that is going away.
                        if (!isFinishing()) {
                            progressDialog = ProgressDialog.show(UserCenterActivity.this,
                                    null, getString(R.string.sapi_user_profile_uploading), true);
                        }
                    }

                    @Override
                    protected byte[] doInBackground(Void... params) {
                        byte[] buffer = null;
                        // Reads the bitmap from the "data" extra; a missing bitmap leaves the
                        // buffer null, which onPostExecute reports as a failed pick.
                        Bitmap portrait = data.getExtras().getParcelable("data");
                        if (portrait != null) {
                            // The portrait is scaled to 160 by 160 before compression, keeping the
                            // upload small.
                            Bitmap scaledBitmap = ImageHelper.scaleBitmap(portrait, 160, 160);
                            buffer = ImageHelper.compressBitmap(scaledBitmap);
                        }
                        return buffer;
                    }

                    @Override
                    protected void onPostExecute(byte[] buffer) {
                        // The dialog is closed before the upload request starts; the callback
                        // calls dismissDialog again when the request ends.
                        dismissDialog();
                        if (buffer != null) {
                            // The session's bduss, ptoken and stoken go with the image bytes so
                            // the account service can identify the user.
                            SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
                            SapiAccountManager.getInstance().getAccountService()
                                    .setPortrait(callBack, sapiAccount.bduss,
                                            sapiAccount.ptoken, sapiAccount.stoken, buffer, null);
                        } else {
                            Toast.makeText(UserCenterActivity.this,
                                    R.string.sapi_user_profile_failed_pick_portrait, Toast.LENGTH_SHORT).show();
                        }

                    }

                }.execute();
            }
        }
        // Every result is also passed to the superclass, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the result of the portrait upload started in onPostExecute.
     */
    private SapiCallBack<SapiResponse> callBack = new SapiCallBack<SapiResponse>() {

        @Override
        public void onSuccess(SapiResponse response) {
            Toast.makeText(UserCenterActivity.this, R.string.sapi_user_profile_upload_success, Toast.LENGTH_SHORT)
                    .show();
            dismissDialog();
            // After a successful upload, UserManager.logout is called and the user info reloaded
            // into the avatar and name views.
            UserManager.logout();
            UserManager.getUserInfo(mPortraitImageView,mUserNameView);
        }

        @Override
        public void onNetworkFailed() {
            dismissDialog();
            Toast.makeText(UserCenterActivity.this, R.string.sapi_user_profile_upload_no_network,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSystemError(int errorCode) {
            dismissDialog();
            String errorTip = "";
            // Three known error codes map to fixed messages and any other code to a generic one;
            // the numeric code is always appended after a colon, so 1605001 shows its message
            // followed by "：1605001".
            switch (errorCode) {
                case 160103:
                    errorTip = "用户登录状态失效，请重新登录";
                    break;
                case 1605001:
                    errorTip = "上传头像格式错误";
                    break;
                case 1605002:
                    errorTip = "系统错误";
                    break;

                default:
                    errorTip = "未知错误";
            }
            String displayMessage = errorTip + "：" + errorCode;
            Toast.makeText(UserCenterActivity.this, displayMessage, Toast.LENGTH_SHORT).show();
        }
    };

    // Progress Dialog
    private void dismissDialog() {
        // Null until the first upload shows a dialog, so the check keeps early calls from onStop
        // or the callback harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the dialog on stop keeps an upload dialog from staying attached to an activity
        // that is no longer visible.
        dismissDialog();
    }

}
