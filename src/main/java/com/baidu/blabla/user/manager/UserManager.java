/*
 * Holds the signed-in user's avatar URL and display name for the whole process, filled from the
 * account service and used to populate an avatar view and a name label. getUserInfo reuses the
 * cached avatar URL when present; otherwise it requests the profile and caches the result in the
 * singleton. logout clears both cached values, so the next getUserInfo fetches again.
 * mHasNewMessage and mPraiseCount are held here but are not set in this class.
 */
package com.baidu.blabla.user.manager;

import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.blabla.base.image.ImageLoaderManager;
import com.baidu.common.util.LogUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.shell.SapiAccountService;
import com.baidu.sapi2.shell.callback.GetUserInfoCallBack;
import com.baidu.sapi2.shell.response.GetUserInfoResponse;

import java.util.Date;

public class UserManager {

    private static final String TAG = "UserManager";

    public String mUserImageUrl = "";

    public String mUserName = "";

    public boolean mHasNewMessage;

    public int mPraiseCount;

    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static UserManager mInstance;

    private UserManager() {

    }

    public static UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }

    /**
     * Resets only the name and avatar URL; the message flag and praise count keep their values.
     */
    public static void logout(){
        getInstance().mUserImageUrl = "";
        getInstance().mUserName = "";
    }

    /**
     * @param imageView 用户的头像
     */
    public static void getUserInfo(final NetworkImageView imageView, final TextView name) {
        // Does nothing unless an account is logged in; either view may be null and is then
        // skipped.
        if (SapiAccountManager.getInstance().isLogin()) {
            // With a cached avatar URL, the avatar and the cached name are set and no request is
            // sent.
            if (!TextUtils.isEmpty(getInstance().mUserImageUrl) && (imageView != null)) {
                LogUtil.d(getInstance().mUserImageUrl);
                imageView.setImageUrl(getInstance().mUserImageUrl, ImageLoaderManager.getInstance().getImageLoader());
                if (name != null) {
                    name.setText(getInstance().mUserName);
                }
            } else {
                // With no cached avatar, any cached name is shown at once while the profile
                // request runs.
                if (!TextUtils.isEmpty(getInstance().mUserName) && (name != null)) {
                    LogUtil.d(getInstance().mUserName);
                    name.setText(getInstance().mUserName);
                }
                // The logged-in session supplies the bduss value passed with the profile request.
                SapiAccount session = SapiAccountManager.getInstance().getSession();
                SapiAccountService service = SapiAccountManager.getInstance().getAccountService();
                service.getUserInfo(new GetUserInfoCallBack() {
                    @Override
                    public void onSuccess(GetUserInfoResponse getUserInfoResponse) {
                        // Only a response with a non-empty portrait updates anything; the display
                        // name is then taken as given, even if empty.
                        if (getUserInfoResponse != null && !TextUtils.isEmpty(getUserInfoResponse.portrait)) {
                            // Appending the current time in milliseconds as cdnversion gives every
                            // fetch a distinct avatar URL.
                            String imageUrl = getUserInfoResponse.portrait + "?cdnversion=" + String
                                    .valueOf(new Date().getTime());
                            String userName = getUserInfoResponse.displayname;

                            // The values are cached before the views are updated, so later calls
                            // take the cached-URL branch and send no request.
                            UserManager.getInstance().mUserName = userName;
                            UserManager.getInstance().mUserImageUrl = imageUrl;
                            if (imageView != null) {
                                imageView.setImageUrl(imageUrl, ImageLoaderManager.getInstance().getImageLoader());
                            }
                            if (name != null) {
                                name.setText(userName);
                            }
                        }
                    }

                    // The remaining callbacks are empty: on finish, an invalid bduss, a system
                    // error or a network failure, nothing is cached and the views keep what they
                    // showed.
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onBdussInvalid() {

                    }

                    @Override
                    public void onSystemError(int errorCode) {

                    }

                    @Override
                    public void onNetworkFailed() {

                    }
                }, session.bduss);
            }
        }
    }
}
