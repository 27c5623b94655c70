/*
 * Base Volley request that decodes the body with the charset named in the response headers and
 * lets Gson map the whole JSON text to the class passed in. Subclasses reuse mGson and mClass when
 * they override parsing, and the parsed object reaches the listener through deliverResponse.
 */
package com.baidu.blabla.base.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.common.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * 自定义gson请求类
 */
public class GsonRequest<T> extends Request<T> {

	protected final Gson mGson;

	protected final Class<T> mClass;

	private final Response.Listener<T> mListener;

	/**
	 * socket超时时间
	 */
	private static final int SOCKET_TIMEOUT = 15000;

	/**
	 * 构造函数
	 *
	 */
	public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);

		mClass = clazz;
		mListener = listener;

		mGson = new Gson();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> parseResponse = null;
		try {
			// parseCharset falls back to Volley's default charset when the Content-Type header
			// names none.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			LogUtil.d("response", "response:" + jsonString);//输出相应的json数据

			// parseCacheHeaders turns the HTTP cache headers into the entry Volley stores for this
			// request.
			parseResponse = Response.success(mGson.fromJson(jsonString, mClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			parseResponse = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			parseResponse = Response.error(new ParseError(e));
		}

		return parseResponse;
	}

	@Override
	public RetryPolicy getRetryPolicy(){
		// Timeout of 15000 ms, at most one retry and a backoff multiplier of 1.
		return new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1);
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
