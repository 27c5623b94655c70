/*
 * Volley error that BlablaJsonRequest returns when the response body carries a non-zero errorno;
 * the int constructor keeps that number, and the others pass a response or cause to VolleyError.
 */
package com.baidu.blabla.base.network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Bad request error
 * 
 */
public class BadRequestError extends VolleyError {
    /**
     * error number
     */
    private int mErrorNum;

    /**
     * Constructors
     */
    
    public BadRequestError() {
        super();
    }

    public BadRequestError(NetworkResponse response) {
        super(response);
    }

    public BadRequestError(Throwable cause) {
        super(cause);
    }
    
    public BadRequestError(int errorNo) {
        mErrorNum = errorNo;
    }
}
