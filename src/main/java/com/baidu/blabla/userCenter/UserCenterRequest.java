/*
 * Turns the discussion-list response into a UserCenterModel: it decodes the body with the charset
 * from the headers, takes out the data object and hands only that to Gson. A missing data object
 * or any parse failure becomes a ParseError for the error listener.
 */
package com.baidu.blabla.userCenter;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.blabla.base.network.GsonRequest;
import com.baidu.blabla.userCenter.model.UserCenterModel;
import com.baidu.common.util.LogUtil;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的讨论
 */
public class UserCenterRequest extends GsonRequest {

    private static final String TAG = "UserCenterRequest";
    private static final String KEY_DATA = "data";

    /**
     * The listener is untyped; the responses it gets are the UserCenterModel values built in
     * parseNetworkResponse.
     */
    public UserCenterRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, UserCenterModel.class, listener, errorListener);
    }

    @Override
    protected Response<UserCenterModel> parseNetworkResponse(NetworkResponse response) {
        Response<UserCenterModel> result;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject jsonData = null;
            // The data key must be present and hold an object. optJSONObject gives null for any
            // other value type, which is treated like a missing key.
            if (jsonObject != null && jsonObject.has(KEY_DATA)) {
                jsonData = jsonObject.optJSONObject(KEY_DATA);
            }
            if (jsonData == null) {
                result = Response.error(new ParseError());
            } else {
                // Only the inner data object is mapped, and the response's cache headers are
                // passed on for Volley's cache.
                result = Response.success(mGson.fromJson(jsonData.toString(), UserCenterModel.class), HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            result = Response.error(new ParseError(e));
        }
        return result;
    }

}
