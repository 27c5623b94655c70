/*
 * Shows the personal page in one of two layouts: logged out, with a login button, or logged in,
 * with the user's name, portrait and a list of discussions fetched from the server. onCreate
 * builds the views and asks for data. onResume rereads the login state, fetches again and switches
 * the layout. Data is fetched only while logged in, and the Volley listeners either fill the item
 * list shared with the adapter or show a retry view. Login and the favorites screen go through
 * LoginActivity with request codes whose results arrive in onActivityResult. A picked portrait is
 * scaled and compressed off the main thread, then uploaded through the account service, whose
 * callback reports the outcome and reloads the user info.
 */
package com.baidu.blabla.userCenter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.BlablaApp;
import com.baidu.blabla.R;
import com.baidu.blabla.base.ui.SlidingBackActivity;
import com.baidu.blabla.base.widget.CircleImageView;
import com.baidu.blabla.user.favorite.FavoriteActivity;
import com.baidu.blabla.message.ChatRoomActivity;
import com.baidu.blabla.user.MoreSettingActivity;
import com.baidu.blabla.userCenter.manager.UserCenterManager;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.blabla.userCenter.model.UserCenterListItemModel;
import com.baidu.blabla.userCenter.model.UserCenterModel;
import com.baidu.blabla.user.sapi.ImagePickerActivity;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.NetworkUtil;
import com.baidu.common.util.PreferenceHelper;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心页面
 */
public class UserCenterActivity extends SlidingBackActivity {
    /**
     * Extra key under which the login screen's result carries the new login state, read in
     * onActivityResult.
     */
    private static final String LOGIN = "islogin";
    private static final int REQUEST_LOGIN = 1;
    /**
     * Request codes tell apart a plain login, the portrait picker and a login started from
     * favorites; only the favorites code leads on to FavoriteActivity after success.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;
    private static final int REQUEST_COLLECT_LOGIN = 1003;
    private String TAG = "UserCenterActivity";
    private UserCenterListAdapter mAdapter;
    private TextView mUserNameView;
    private CircleImageView mPortraitImageView;
    private View mProgressBar;
    private View mError;
    /**
     * Byte limit for the compressed JPEG; compressBitmap halves the quality until the output is at
     * or under this length, or the quality reaches zero.
     */
    private static final int UPLOAD_IMAGE_MAX_SIZE = 104857;//上传头像最大尺寸
    /**
     * Portraits are scaled to exactly this width and height before compression, whatever their
     * aspect ratio.
     */
    public static final int UPLOAD_IMAGE_WIDTH = 160;
    public static final int UPLOAD_IMAGE_HEIGHT = 160;
    /**
     * Used as an extra key, not read as a URL; opening a chat from the list puts the value "1"
     * under it.
     */
    private String mShareContentWBUrl = "share_Wb_rul";
    private Boolean mIsLogin = false;
    private ProgressDialog progressDialog;

    private ListView mUserCenterListView;
    /**
     * Shared by reference with the adapter, so clearing and refilling this list changes what the
     * list view shows once the adapter is notified.
     */
    private List<UserCenterListItemModel> mCenterListItems = new ArrayList<>();
    private View mReminderView;
    /**
     * Bound to the main looper, so runnables posted here touch views and the adapter on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private UserCenterManager mUserCenterManager;
    /**
     * One listener serves every clickable view on the page and dispatches on the view id.
     */
    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_view:
                    LogUtil.d(TAG, "left_view");
                    finish();
                    break;
                case R.id.setting_view:
                    // Opening settings also hides the update reminder that initView shows when the
                    // stored flag is set.
                    mReminderView.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setClass(UserCenterActivity.this, MoreSettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.user_head:
                    // The picked image comes back in onActivityResult under REQUEST_PICK_IMAGE.
                    Intent pickIntent = new Intent(UserCenterActivity.this, ImagePickerActivity.class);
                    startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
                    break;
                case R.id.user_button:
                    // Without a network the login screen is not opened; a toast reports the
                    // network error instead.
                    if (NetworkUtil.instance().isNetworkAvailable()) {
                        Intent i = new Intent();
                        i.setClass(UserCenterActivity.this, LoginActivity.class);
                        startActivityForResult(i, REQUEST_LOGIN);
                    } else {
                        Toast.makeText(UserCenterActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.my_favorite_layout:
                    if (NetworkUtil.instance().isNetworkAvailable()) {
                        // A logged-out user is sent to login with REQUEST_COLLECT_LOGIN, so a
                        // successful login continues to favorites from onActivityResult.
                        boolean islogin = SapiAccountManager.getInstance().isLogin();
                        if (islogin) {
                            Intent i = new Intent();
                            i.setClass(UserCenterActivity.this, FavoriteActivity.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(UserCenterActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                            Intent loginIntent = new Intent();
                            loginIntent.setClass(UserCenterActivity.this, LoginActivity.class);
                            startActivityForResult(loginIntent, REQUEST_COLLECT_LOGIN);
                        }

                    } else {
                        Toast.makeText(UserCenterActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.go_main:
                    finish();
                    break;
                // The error view doubles as a retry button that repeats the fetch.
                case R.id.error:
                    getData();
                    break;
                default:
                    break;
            }
        }
    };
    private Response.Listener<UserCenterModel> mSuccessListener = new Response.Listener<UserCenterModel>() {
        @Override
        public void onResponse(UserCenterModel centerModel) {
            onGetMainData(centerModel);
        }
    };
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Switches from the spinner to the clickable retry view and reports a network error.
            if (mHandler != null) {
                if (mProgressBar != null && mProgressBar.isShown()) {
                    mProgressBar.setVisibility(View.GONE);
                }
                if (mError != null && !mError.isShown()) {
                    mError.setVisibility(View.VISIBLE);
                }
                Toast.makeText(UserCenterActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Receives the result of the portrait upload; each outcome dismisses the progress dialog.
     */
    private SapiCallBack<SapiResponse> callBack = new SapiCallBack<SapiResponse>() {
        @Override
        public void onSuccess(SapiResponse response) {
            Toast.makeText(UserCenterActivity.this, R.string.sapi_user_profile_upload_success, Toast.LENGTH_SHORT).show();
            dismissDialog();
            // After a successful upload it calls UserManager.logout and then reloads the portrait
            // and name into the header views.
            UserManager.logout();
            UserManager.getUserInfo(mPortraitImageView, mUserNameView);
        }

        @Override
        public void onNetworkFailed() {
            dismissDialog();
            Toast.makeText(UserCenterActivity.this, R.string.sapi_user_profile_upload_no_network, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSystemError(int errorCode) {
            dismissDialog();
            String errorMsg;
            // Three known server codes map to specific messages and any other code to a generic
            // one. The code is appended after a full-width colon, so 1605001 gives the
            // format-error message followed by ：1605001.
            switch (errorCode) {
                case 160103:
                    errorMsg = "用户登录状态失效，请重新登录";
                    break;
                case 1605001:
                    errorMsg = "上传头像格式错误";
                    break;
                case 1605002:
                    errorMsg = "系统错误";
                    break;
                default:
                    errorMsg = "未知错误";
            }
            errorMsg = errorMsg + "：" + errorCode;
            Toast.makeText(UserCenterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter);
        initView();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a login or logout made on another screen shows up on
        // return; the data is fetched again and the layout switched to match.
        mIsLogin = SapiAccountManager.getInstance().isLogin();
        getData();
        setLoginLayout(mIsLogin);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void initView() {
        mProgressBar = findViewById(R.id.loading);
        mError = findViewById(R.id.error);
        mError.setOnClickListener(mViewClickListener);
        mPortraitImageView = (CircleImageView) findViewById(R.id.user_head);
        mPortraitImageView.setOnClickListener(mViewClickListener);

        mUserNameView = (TextView) findViewById(R.id.user_name);
        // Fills the portrait and name views through UserManager before any login check.
        UserManager.getUserInfo(mPortraitImageView, mUserNameView);

        ImageView backView = (ImageView) findViewById(R.id.left_view);
        backView.setOnClickListener(mViewClickListener);

        ImageView settingView = (ImageView) findViewById(R.id.setting_view);
        settingView.setOnClickListener(mViewClickListener);

        findViewById(R.id.my_favorite_layout).setOnClickListener(mViewClickListener);

        findViewById(R.id.user_button).setOnClickListener(mViewClickListener);

        findViewById(R.id.go_main).setOnClickListener(mViewClickListener);

        mUserCenterListView = (ListView) findViewById(R.id.user_listview);
        // Zero height and a null drawable together leave no divider between rows.
        mUserCenterListView.setDividerHeight(0);
        mUserCenterListView.setDivider(null);
        mAdapter = new UserCenterListAdapter(this
                , (ArrayList<UserCenterListItemModel>) mCenterListItems);
        mUserCenterListView.setAdapter(mAdapter);

        // A tap clears the row's unread count locally and redraws it, then opens the chat room for
        // that item; the lemma id is passed as a string built by concatenation.
        mUserCenterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    UserCenterListItemModel model = (UserCenterListItemModel) mAdapter.getItem(position);
                    if (model != null) {
                        model.mUnread = 0;
                        mAdapter.notifyDataSetChanged();
                        Intent i = new Intent();
                        i.putExtra("lemmaId", "" + model.mLemmaId);
                        i.putExtra("lemma_title", model.mLemmaTitle);
                        i.putExtra("from", "discuss_chat_from_usercenter");
                        i.putExtra(mShareContentWBUrl, "1");
                        i.putExtra("type_who", "usercenter");//传从哪里用户过来的
                        i.setClass(UserCenterActivity.this, ChatRoomActivity.class);
                        startActivity(i);
                    }
                }
            }
        });
        // The layout is chosen here once all views exist; onResume chooses it again.
        mIsLogin = SapiAccountManager.getInstance().isLogin();
        setLoginLayout(mIsLogin);

        mReminderView = findViewById(R.id.main_reminder);
        // The reminder dot shows only when the stored preference flag is true; if the flag is
        // missing it stays hidden.
        mReminderView.setVisibility(PreferenceHelper.getInstance(BlablaApp.instance()).getBoolean("is_app_can_update_", false) ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the manager on first use. While logged out nothing is requested, so the spinner and
     * error view stay as setLoginLayout left them.
     */
    private void getData() {
        if (mUserCenterManager == null) {
            mUserCenterManager = new UserCenterManager();
        }
        if (SapiAccountManager.getInstance().isLogin()) {
            if (mProgressBar != null && !mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            if (mError != null && mError.isShown()) {
                mError.setVisibility(View.GONE);
            }
            // The result arrives in mSuccessListener or mErrorListener.
            mUserCenterManager.getDiscussionList(mSuccessListener, mErrorListener);
        }
    }

    /**
     * Hides the spinner and error view. A non-empty list replaces the items and hides the
     * user_direction view. A null model or a null or empty list shows user_direction and leaves
     * the items unchanged.
     */
    private void onGetMainData(final UserCenterModel centermodel) {
        if (mProgressBar != null && mProgressBar.isShown()) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mError != null && mError.isShown()) {
            mError.setVisibility(View.GONE);
        }
        if (centermodel != null && centermodel.mList != null && centermodel.mList.size() > 0) {
            findViewById(R.id.user_direction).setVisibility(View.GONE);
            if (mCenterListItems != null && mAdapter != null && mUserCenterListView != null) {
                // Clear, addAll and notify run together in one main-thread runnable, so the
                // adapter is told about the change in the same step the backing list changes.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCenterListItems.clear();
                        mCenterListItems.addAll(centermodel.mList);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else { // null 或者长度小于1时
            findViewById(R.id.user_direction).setVisibility(View.VISIBLE);
            if (mHandler != null && mUserCenterListView != null && mAdapter != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * isLogin is a Boolean and is unboxed, so it must not be null. Every caller here passes a value
     * taken from a boolean.
     */
    private void setLoginLayout(Boolean isLogin) {
        // Logged out: the list, the spinner and user_direction are hidden, and the sign-in block
        // and bottom bar are shown.
        if (!isLogin) {
            mUserCenterListView.setVisibility(View.GONE);
            findViewById(R.id.user_info_signed).setVisibility(View.GONE);
            findViewById(R.id.user_info_tobeSign).setVisibility(View.VISIBLE);
            findViewById(R.id.user_bottom).setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            findViewById(R.id.user_direction).setVisibility(View.GONE);
        } else {
            // Logged in: the name shown comes from the session's displayname field.
            TextView userNameView = (TextView) findViewById(R.id.user_name);
            userNameView.setText(SapiAccountManager.getInstance().getSession("displayname"));
            mUserCenterListView.setVisibility(View.VISIBLE);
            findViewById(R.id.user_info_signed).setVisibility(View.VISIBLE);
            findViewById(R.id.user_info_tobeSign).setVisibility(View.GONE);
            findViewById(R.id.user_bottom).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A login started from favorites continues to FavoriteActivity, and the general login
        // branch below still runs as well.
        if (requestCode == REQUEST_COLLECT_LOGIN && resultCode == RESULT_ISLOGIN) {
            Intent intent = new Intent();
            intent.setClass(UserCenterActivity.this, FavoriteActivity.class);
            startActivity(intent);
        }
        // Login success is recognised by a result code of 1, RESULT_ISLOGIN, whatever
        // the request code was. It is checked before the image branch, so the image branch only
        // runs for other result codes. RESULT_OK is -1, so it never collides.
        if (resultCode == RESULT_ISLOGIN) {
            UserManager.getUserInfo(mPortraitImageView, mUserNameView);
            // The new login state is taken from the result extras rather than from the account
            // manager.
            mIsLogin = data.getExtras().getBoolean(LOGIN);
            setLoginLayout(mIsLogin);
            getData();
        } else if (requestCode == REQUEST_PICK_IMAGE && data != null) { // load bitmap
            // Only a confirmed pick that carries extras goes on to upload; a cancelled pick does
            // nothing.
            if (resultCode == RESULT_OK && data.getExtras() != null) {
                new AsyncTask<Void, Void, byte[]>() {
                    @Override
                    protected void onPreExecute() {
                        // No dialog is shown while the activity is finishing.
                        if (!isFinishing()) {
                            progressDialog = ProgressDialog.show(UserCenterActivity.this, null,
                                    getString(R.string.sapi_user_profile_uploading), true
                            );
                        }
                    }

                    @Override
                    protected byte[] doInBackground(Void... params) {
                        // Runs off the main thread. The picker returns the image as the "data"
                        // parcelable, and scaling then compression turns it into JPEG bytes, or
                        // null if no bitmap was there.
                        Bitmap bitmap = data.getExtras().getParcelable("data");
                        byte[] dataByte = null;
                        if (bitmap != null) {
                            bitmap = scaleBitmap(bitmap);
                            dataByte = compressBitmap(bitmap);
                        }
                        return dataByte;
                    }

                    @Override
                    protected void onPostExecute(byte[] bytes) {
                        // Closes the compression dialog; the upload itself runs without one and
                        // reports through callBack.
                        dismissDialog();
                        if (bytes != null) {
                            // The upload is authorized with the current session's bduss, ptoken
                            // and stoken.
                            SapiAccount session = SapiAccountManager.getInstance().getSession();
                            SapiAccountManager.getInstance().getAccountService()
                                    .setPortrait(callBack, session.bduss, session.ptoken, session.stoken, bytes, null);
                        } else {
                            Toast.makeText(UserCenterActivity.this, R.string.sapi_user_profile_failed_pick_portrait, Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissDialog();
    }

    private void dismissDialog() {
        // onStop calls this so a dialog is not left attached when the activity leaves the
        // foreground, finishing or not.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * createScaledBitmap can return the source itself when no scaling is needed, and recycling it
     * then would destroy the result, hence the identity check. For example, a 320x240 source
     * yields a new 160x160 bitmap and the source is recycled.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, UPLOAD_IMAGE_WIDTH, UPLOAD_IMAGE_HEIGHT, true);

        if (scaledBitmap != bitmap) {
            recycleBitmap(bitmap);
        }
        return scaledBitmap;
    }

    /**
     * Starts at quality 100 and halves while the output exceeds the limit: 100, 50, 25, 12, 6, 3,
     * 1, 0 by integer division. After the pass at 0 the next check breaks, so the result can still
     * be larger than the limit. The input bitmap is recycled here, so callers must not use it
     * afterwards.
     */
    private byte[] compressBitmap(Bitmap bitmap) {
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length > UPLOAD_IMAGE_MAX_SIZE) {
            if (quality <= 0) {
                break;
            }
            quality /= 2;
            // reset drops the previous attempt's bytes, so each pass measures a single JPEG.
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        recycleBitmap(bitmap);
        return baos.toByteArray();
    }

    /**
     * Skips null and already recycled bitmaps, so both scaleBitmap and compressBitmap can call it
     * without checking.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

}
