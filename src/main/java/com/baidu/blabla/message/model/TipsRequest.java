/*
 * Volley request for the tips endpoint that takes the JSON object at data.tips and maps it to a
 * TipsModel. It decodes the body with the charset from the response headers, parses it with
 * org.json, and hands only the inner tips object to the GsonRequest's mGson. Any missing level or
 * parse failure becomes a ParseError, so the caller's error listener runs instead of the success
 * listener.
 */
package com.baidu.blabla.message.model;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.blabla.base.network.GsonRequest;
import com.baidu.common.util.LogUtil;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tips请求解析data中的Tip数据
 *
 */
public class TipsRequest extends GsonRequest {
    private static final String TAG = "IndexRequest";
    private static final String KEY_TIPS = "tips";
    private static final String KEY_DATA = "data";
    public TipsRequest(int method, String url, Response.Listener listener,
                       Response.ErrorListener errorListener) {
        // GsonRequest gets TipsModel.class, but parseNetworkResponse below is overridden, so the
        // whole body is never mapped directly.
        super(method, url, TipsModel.class, listener, errorListener);
    }

    @Override
    protected Response<TipsModel> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are decoded with the charset from the Content-Type header; an unknown
            // charset ends in the UnsupportedEncodingException branch.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject data = null;
            // If data is missing or is not an object, data stays null and a ParseError is
            // returned.
            if (jsonObject.has(KEY_DATA)) {
                 data = jsonObject.optJSONObject(KEY_DATA);
            }
            if (data == null) {
                return Response.error(new ParseError());
            }
            JSONObject tipObject = null;
            // If tips is missing or is not an object, the result is a ParseError as well.
            if (data.has(KEY_TIPS)) {
                tipObject = data.optJSONObject(KEY_TIPS);
            }
            if (tipObject == null) {
                return Response.error(new ParseError());
            }
            // The cache entry is built from the response headers, so Volley's caching follows the
            // server's headers.
            return Response.success(mGson.fromJson(tipObject.toString(), TipsModel.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // All three failures are logged and wrapped in a ParseError. A body that is not JSON
            // ends in the JSONException branch, and a tips object whose shape does not fit
            // TipsModel ends in the JsonSyntaxException branch.
            LogUtil.e(TAG, e.getMessage(), e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return Response.error(new ParseError(e));
        }
    }
}
