/*
 * Volley request that decodes the body with the charset from the response headers, takes the JSON
 * object under data, and turns it into a CategoryListModel with Gson. A missing or non-object data
 * value, malformed JSON or an unsupported charset each become a ParseError response. The raw body
 * is also kept in a static field.
 */
package com.baidu.blabla.user.favorite;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.blabla.base.network.GsonRequest;
import com.baidu.blabla.category.model.CategoryListModel;
import com.baidu.common.util.LogUtil;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteRequest extends GsonRequest {
    private static final String TAG = "CategoryRequest";

    private static final String KEY_DATA = "data";
    /**
     * Static, so every instance writes the latest raw body into this single shared field.
     */
    public static String mJson = null;

    public FavoriteRequest(int method, String url,
                           Response.Listener listener, Response.ErrorListener errorListener) {
        // The target class is fixed to CategoryListModel whatever the listener expects.
        super(method, url, CategoryListModel.class, listener, errorListener);
    }

    @Override
    protected Response<CategoryListModel> parseNetworkResponse(NetworkResponse response) {
        try {
            mJson = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtil.d("response", "response:" +mJson);
            JSONObject result = new JSONObject(mJson);
            JSONObject dataObj = null;

            if (result != null && result.has(KEY_DATA)) {
                // optJSONObject returns null when data is not an object, and the next check turns
                // that into a ParseError.
                dataObj = result.optJSONObject(KEY_DATA);
            }

            if (dataObj == null) {
                return Response.error(new ParseError());
            }

            // dataObj is serialized back to a string for Gson, and the cache headers from the
            // response are kept with the result.
            return Response.success(mGson.fromJson(dataObj.toString(), CategoryListModel.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // Only org.json parse errors are logged, under TAG; the other failures return
            // silently.
            LogUtil.e(TAG, e.getMessage(), e);
            return Response.error(new ParseError(e));
        }
    }
}
