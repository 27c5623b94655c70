/*
 * Holds the id that TextProtocol.encode(Request) writes as reqId. Here getFile and getInputStream
 * return null.
 */
package com.baidu.blabla.service.websocket;

import java.io.InputStream;

public class Request {
    private long requestId;

    public Request(long requestId) {
        this.requestId = requestId;
    }

    public long getRequestId() {
        return requestId;
    }
    public String getFile() {
        return null;
    }

    public InputStream getInputStream() {
        return null;
    }

}
