/*
 * Parses the home-page response for Volley. The body is decoded with the charset from the response
 * headers and kept whole in a static field. Its "data" object is written to the disk cache and
 * mapped by Gson to HomeModel. A missing or non-object "data" entry, an unsupported charset or
 * malformed JSON each end as a ParseError for the error listener.
 */
package com.baidu.blabla.index;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.blabla.BlablaApp;
import com.baidu.blabla.base.cache.CacheUtil;
import com.baidu.blabla.base.network.GsonRequest;
import com.baidu.blabla.index.model.HomeModel;
import com.baidu.common.util.LogUtil;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页数据
 *
 */
public class IndexRequest extends GsonRequest {
    private static final String TAG = "IndexRequest";
    /**
     * Overwritten by each response parsed here, even one later rejected for lacking data.
     * MainActivity hands it to category pages, and it stays null until a first response is parsed.
     */
    public static String mJson = null;
    private static final String KEY_DATA = "data";

    public IndexRequest(int method, String url, Response.Listener<HomeModel> listener,
            Response.ErrorListener errorListener) {
        super(method, url, HomeModel.class, listener, errorListener);
    }

    @Override
    protected Response<HomeModel> parseNetworkResponse(NetworkResponse response) {
        try {
            mJson = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtil.d("response", "response:" + mJson);
            JSONObject result = new JSONObject(mJson);
            JSONObject dataObj = null;
            if (result != null && result.has(KEY_DATA)) {
                dataObj = result.optJSONObject(KEY_DATA);
            }
            if (dataObj == null) {
                return Response.error(new ParseError());
            } else {
                // The cache is written before Gson mapping, so a data object that then fails with
                // JsonSyntaxException is still cached.
                CacheUtil.writeDiskCache(BlablaApp.instance(), "index_cache", dataObj.toString());
                // The data object is turned back into text for mGson, which comes from
                // GsonRequest; the response's cache headers go along for Volley's own cache.
                return Response.success(mGson.fromJson(dataObj.toString(), HomeModel.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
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
