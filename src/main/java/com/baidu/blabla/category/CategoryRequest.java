/*
 * Volley request that decodes the response body with the charset named in its headers, pulls out
 * the "data" object and maps it with Gson onto CategoryListModel. The result is cached according
 * to the response's cache headers. The request runs at high priority in the queue.
 */
package com.baidu.blabla.category;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.blabla.base.network.GsonRequest;
import com.baidu.blabla.category.model.CategoryListModel;
import com.baidu.common.util.LogUtil;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRequest extends GsonRequest<CategoryListModel> {
    private static final String TAG = "CategoryRequest";
    private static final String KEY_DATA  = "data";

    public CategoryRequest(int method, String url,
            Response.Listener<CategoryListModel> listener, Response.ErrorListener errorListener) {
        super(method, url, CategoryListModel.class, listener, errorListener);
    }

    @Override
    protected Response<CategoryListModel> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Logs the whole decoded body on every response.
            LogUtil.d("response", "response:" + json);
            JSONObject result = new JSONObject(json);
            JSONObject dataObj = null;
            if (result.has(KEY_DATA)) {
                dataObj = result.optJSONObject(KEY_DATA);
            }
            // A missing or non-object "data" field becomes a ParseError with no cause, so the
            // error listener gets no exception detail.
            if (dataObj == null) {
                return Response.error(new ParseError());
            }
            return Response.success(mGson.fromJson(
                    dataObj.toString(),
                    CategoryListModel.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Request.Priority getPriority() {
        // Volley serves higher-priority requests first, so this request is taken ahead of
        // normal-priority ones waiting in the same queue.
        return Request.Priority.HIGH;
    }
}
