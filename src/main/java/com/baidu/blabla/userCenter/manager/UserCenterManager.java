/*
 * Builds a cacheable GET request for the user's entry list and queues it on the shared request
 * queue. The query asks for type TYPE_DISCUSSION with page size RANGE_NUM, and the parsed
 * UserCenterModel or the error goes to the listeners the caller supplies.
 */
package com.baidu.blabla.userCenter.manager;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.baidu.blabla.base.manager.BaseManager;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.userCenter.UserCenterRequest;
import com.baidu.blabla.userCenter.model.UserCenterModel;
import com.baidu.common.util.LogUtil;

public class UserCenterManager extends BaseManager{
	private final static String TAG = "UserCenterManager";
	
	private final static String TYPE_COLLECTION = "1";
	private final static String TYPE_DISCUSSION = "2";
	
	/**
	 * Sent as the "rn" query value, so each call asks for up to 20 items.
	 */
	private final static String RANGE_NUM = "20";
	
	public void getDiscussionList(Response.Listener<UserCenterModel> responseListener,
			Response.ErrorListener errorListener) {
		UserCenterRequest request = null;
		String url = "http://baike.baidu.com/blabla/user/lemmalist?";
		url += linkParams("type", TYPE_DISCUSSION, 
				"rn", RANGE_NUM);
		request = new UserCenterRequest(Method.GET, url, responseListener,
					errorListener);
		//设置缓存
		request.setShouldCache(true);

		LogUtil.d(TAG, request.toString());
		// Adding to the queue returns at once, and the result arrives later through
		// responseListener or errorListener.
		RequestManager.getRequestQueue().add(request);
	}
}
