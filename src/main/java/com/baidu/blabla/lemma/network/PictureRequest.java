/*
 * A Volley GET request that decodes the response body with the charset from its headers and takes
 * the "image" object from it. It maps that object with Gson into a PictureModel. A success carries
 * cache headers, so the setShouldCache call in PictureManager can reuse it, and each handled
 * failure becomes a ParseError for the error listener.
 */
package com.baidu.blabla.lemma.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.blabla.base.network.GsonRequest;
import com.baidu.blabla.lemma.model.PictureModel;
import com.baidu.common.util.LogUtil;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureRequest extends GsonRequest {

    private static final String TAG = "IndexRequest";

    private static final String KEY_IMAGE = "image";

    public PictureRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        // Passes PictureModel.class up to GsonRequest, whose mGson is used below, while this class
        // does its own parsing.
        super(Method.GET, url, PictureModel.class, listener, errorListener);

    }

    @Override
    protected Response<PictureModel> parseNetworkResponse(NetworkResponse response) {
        Response<PictureModel> rsp = null;
        String responseStr = null;
        try {
            // Volley's parseCharset falls back to ISO-8859-1 when the Content-Type header names no
            // charset.
            responseStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // A body that is not a JSON object throws JSONException here.
            JSONObject jsonObject = new JSONObject(responseStr);
            JSONObject pictureJsonObject = null;
            if ((jsonObject != null) && (jsonObject.has(KEY_IMAGE))) {
                // optJSONObject gives null when "image" is not an object, e.g. {"image":"x"}, and
                // that null leads to the ParseError below.
                pictureJsonObject = jsonObject.optJSONObject(KEY_IMAGE);
            }
            if (pictureJsonObject == null) {
                rsp = Response.error(new ParseError());
            } else {
                // The object is turned back into a string so Gson can parse just the "image" part.
                PictureModel model = mGson.fromJson(pictureJsonObject.toString(), PictureModel.class);
                // The cache entry takes its expiry and validators from the response headers.
                rsp = Response.success(model, HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (UnsupportedEncodingException e) {
            rsp = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            rsp = Response.error(new ParseError(e));
        } catch (JSONException e) {
            // Only JSON errors are logged before they become a ParseError.
            LogUtil.e(TAG, e.getMessage(), e);
            rsp = Response.error(new ParseError(e));
        }
        return rsp;
    }
}
