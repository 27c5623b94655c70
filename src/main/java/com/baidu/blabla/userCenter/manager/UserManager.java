/*
 * Keeps the logged-in user's display name and portrait URL in one instance, created on the first
 * getInstance call, and fills views from it. getUserInfo reuses the cached portrait and name when
 * present and otherwise asks the account service, whose success callback stores both and updates
 * the views. logout empties the cache, so the next getUserInfo call fetches again.
 */
package com.baidu.blabla.userCenter.manager;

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
	
	/**
	 * An empty string means "not yet fetched"; only a non-empty portrait URL lets getUserInfo skip
	 * the request.
	 */
	public String mUserImageUrl = "";
	public String mUserName = "";
	
	private UserManager(){
		
	}
	private static UserManager mInstance = null;
	public static UserManager getInstance()
	{
		if(mInstance == null)
			mInstance = new UserManager();
		return mInstance;
	}
	
	public static void getUserInfo(final NetworkImageView portrait, final TextView name)
	{
		// When no user is logged in the views are left exactly as they were.
		if(SapiAccountManager.getInstance().isLogin()){
			// A cached portrait URL means an earlier lookup succeeded, so it and the cached name
			// are reused and no request is made.
			if(! TextUtils.isEmpty(getInstance().mUserImageUrl) && portrait != null ){
				LogUtil.d(getInstance().mUserImageUrl);
				portrait.setImageUrl(getInstance().mUserImageUrl, ImageLoaderManager.getInstance().getImageLoader());
				if(name != null){
					name.setText(getInstance().mUserName);
				}
			}
			else{
				// This branch also runs when portrait is null, even with a cached URL, so a
				// name-only caller triggers a new request every time.
				if(! TextUtils.isEmpty(getInstance().mUserName) && name != null){
					LogUtil.d(getInstance().mUserName);
					name.setText(getInstance().mUserName);
				}
				
		    	// The session's bduss value is what identifies the user to getUserInfo.
		    	final SapiAccount session = SapiAccountManager.getInstance().getSession();
		    	SapiAccountService service = SapiAccountManager.getInstance().getAccountService();
		    	service.getUserInfo( new GetUserInfoCallBack(){

					// This callback and the failure and finish callbacks below do nothing, so on
					// those outcomes the cache and the views stay unchanged.
					@Override
					public void onBdussInvalid() {
					}

					@Override
					public void onFinish() {
						
					}

					@Override
					public void onNetworkFailed() {
						
					}

					@Override
					public void onSuccess(GetUserInfoResponse response) {
						// A response without a portrait is dropped entirely, so its display name
						// is not cached either.
						if(response != null && ! TextUtils.isEmpty(response.portrait)){
							// The current time in milliseconds is appended as cdnversion, so each
							// fetch yields a different URL, and the cached URL stays the same
							// until logout.
							String uri = response.portrait + "?cdnversion=" + String.valueOf(new Date().getTime());
							String username = response.displayname;
							
							UserManager.getInstance().mUserName = username;
							UserManager.getInstance().mUserImageUrl = uri;
							
							if(portrait != null ){
								portrait.setImageUrl(uri, ImageLoaderManager.getInstance().getImageLoader());
							}
							
							if(name != null){
								name.setText(username);
							}
						}
					}

					@Override
					public void onSystemError(int errorNo) {
						
					}
		    		
		    	}, session.bduss);
			}
		}
	}
	
	/**
	 * Only the cached fields are reset; the views and the account session are not touched.
	 */
	public static void logout(){
		getInstance().mUserImageUrl = "";
		getInstance().mUserName = "";
	}
}
