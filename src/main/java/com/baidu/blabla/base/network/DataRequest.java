/*
 * Fetches the home data. The body's data object is written to the disk cache under the index key
 * and then parsed by Gson into a DataModel. A missing or non-object data field, or any parse
 * failure, becomes a ParseError. Unlike BlablaJsonRequest, it never looks at an error number.
 */
package com.baidu.blabla.base.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.blabla.BlablaApp;
import com.baidu.blabla.base.cache.CacheUtil;
import com.baidu.blabla.base.model.DataModel;
import com.baidu.common.util.LogUtil;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据request
 */
public class DataRequest extends GsonRequest<DataModel> {

    private static final String TAG = "DataRequest";
    /**
     * data key
     */
    private static final String KEY_DATA = "data";

    public DataRequest(int method, String url, Response.Listener<DataModel> listener,
            Response.ErrorListener errorListener) {
        super(method, url, DataModel.class, listener, errorListener);
    }

    /**
     * (non-Javadoc)
     * @see GsonRequest#parseNetworkResponse(NetworkResponse)
     */
    @Override
    protected Response<DataModel> parseNetworkResponse(NetworkResponse response) {
        Response<DataModel> parseResponse = null;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject dataJsonObject = new JSONObject(jsonString);
            JSONObject jsonObject = null;
            if (null != dataJsonObject && dataJsonObject.has(KEY_DATA)) {
                jsonObject = dataJsonObject.optJSONObject(KEY_DATA);
            }
            // optJSONObject gives null for a missing or non-object data value, which leads to the
            // ParseError branch and skips the cache write.
            if (null == jsonObject) {
                parseResponse = Response.error(new ParseError());
            } else {
                //数据缓存
                CacheUtil.writeDiskCache(BlablaApp.instance(), CacheUtil.CACHE_KEY_INDEX, jsonObject.toString());
                // The cache already holds this JSON before Gson maps it, so a JsonSyntaxException
                // here leaves the cached copy in place.
                parseResponse = Response.success(mGson.fromJson(jsonObject.toString(), DataModel.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            // Encoding and Gson failures are not logged, unlike the JSONException case below.
            parseResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            parseResponse = Response.error(new ParseError(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            parseResponse = Response.error(new ParseError(e));
        }
        return parseResponse;
    }
}
