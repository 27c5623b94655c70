/*
 * Parses a JSON envelope that carries an errorno field and a data object. A non-zero errorno
 * becomes a BadRequestError; otherwise only the data object goes to Gson as type T. Parsing runs
 * on Volley's worker thread, and every failure ends as an error Response, not a thrown exception.
 */
package com.baidu.blabla.base.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.common.util.LogUtil;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * blabla json request
 */
public class BlablaJsonRequest<T> extends GsonRequest<T> {
    /**
     * log
     */
    private static final String TAG = "BlablaJsonRequest";
    /**
     * errno key
     */
    private static final String KEY_ERROR_NO = "errorno";
    /**
     * data key
     */
    private static final String KEY_DATA = "data";


    public BlablaJsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, clazz, listener, errorListener);
    }

    /**
     * (non-Javadoc)
     * @see GsonRequest#parseNetworkResponse(NetworkResponse)
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parseResponse = null;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
           JSONObject dataJsonObject = new JSONObject(jsonString);
        // has is checked first, and optInt yields 0 for a non-numeric value, so an absent, zero or
        // non-numeric errorno all fall through to the data branch; {"errorno":3} yields
        // BadRequestError(3).
        if (dataJsonObject.has(KEY_ERROR_NO) && dataJsonObject.optInt(KEY_ERROR_NO) != 0) {
            parseResponse = Response.error(new BadRequestError(dataJsonObject.optInt(KEY_ERROR_NO)));
        } else {
            JSONObject jsonObject = null;
            if (dataJsonObject.has(KEY_DATA)) {
                jsonObject = dataJsonObject.optJSONObject(KEY_DATA);
            }
            // optJSONObject returns null when data is missing, null or not an object, such as an
            // array, so such a body reports ParseError even with errorno 0.
            if (null == jsonObject) {
                parseResponse = Response.error(new ParseError());
            } else {
                // Only the data object is turned back into text and mapped to mClass, so the
                // envelope fields never reach T.
                parseResponse = Response.success(mGson.fromJson(jsonObject.toString(), mClass),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        }
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            parseResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            parseResponse = Response.error(new ParseError(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            parseResponse = Response.error(new ParseError(e));
        }
        return parseResponse;
    }
}
