/*
 * Volley request that turns a picture response into a PictureModel. The body is decoded with the
 * charset from the headers, the object under "image" is passed to Gson, and every failure ends as
 * a ParseError for the error listener.
 */
package com.baidu.blabla.detail.lemma.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.blabla.base.network.GsonRequest;
import com.baidu.blabla.detail.lemma.model.PictureModel;
import com.baidu.common.util.LogUtil;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureRequest extends GsonRequest {

    private static final String TAG = "IndexRequest";

    private static final String KEY_IMAGE = "image";

    public PictureRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, PictureModel.class, listener, errorListener);
    }

    @Override
    protected Response<PictureModel> parseNetworkResponse(NetworkResponse response) {

        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            JSONObject result = new JSONObject(json);

           JSONObject data = null;
            // optJSONObject gives null when the value is not an object, so {"image":"x"} and a
            // body without "image" both take the error branch below.
            if (result.has(KEY_IMAGE)) {
               data = result.optJSONObject(KEY_IMAGE);
            }

            if (data == null) {
                return Response.error(new ParseError());
            }

            // The parsed cache headers are what let Volley store this reply when caching is
            // enabled.
            return Response.success(
                    mGson.fromJson(data.toString(), PictureModel.class),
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
}
