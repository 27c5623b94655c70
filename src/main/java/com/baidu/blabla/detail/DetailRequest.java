/*
 * Volley request that turns a detail response into a DetailModel. parseNetworkResponse decodes the
 * body with the charset from the response headers, takes the object under data and hands only that
 * to Gson, caching per the response's cache headers. A missing or unreadable part becomes a
 * ParseError delivered to the error listener.
 */
package com.baidu.blabla.detail;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.blabla.base.network.GsonRequest;
import com.baidu.blabla.detail.model.DetailModel;
import com.baidu.common.util.LogUtil;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *详情接口Request
 */
public class DetailRequest extends GsonRequest {
    private static final String KEY_DATA = "data";
    private static final String TAG = "DetailRequest";

    public DetailRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, DetailModel.class, listener, errorListener);
    }

    @Override
    protected Response<DetailModel> parseNetworkResponse(NetworkResponse response) {
        try {

            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            LogUtil.d("response", "response:" + jsonString);

            JSONObject rootObj = new JSONObject(jsonString);
            JSONObject dataObj = null;
            // optJSONObject gives null when data is not an object, e.g. {"data": []}, so that case
            // ends in the same ParseError as a missing key.
            if (rootObj != null && rootObj.has(KEY_DATA)) {
                dataObj = rootObj.optJSONObject(KEY_DATA);
            }
            return dataObj == null ? Response.error(new ParseError()) : Response.success(
                    mGson.fromJson(dataObj.toString(), DetailModel.class),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // Each failure, whether an unsupported charset, a body that is not a JSON object, or
            // data Gson cannot map to DetailModel, is logged and returned as a ParseError wrapping
            // the cause.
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
