/*
 * Abstract base for websocket messages: subclasses fill the public requestId, source, uri and
 * version fields in decode and build outgoing payloads in encode. The helpers below read
 * little-endian integers from byte arrays.
 */
package com.baidu.blabla.service.websocket;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

public abstract class Protocol {

    public static final short SOURCE_SEND = 1;
    public static final short SOURCE_RECEIVE = 2;
    public static final int DEVICE_TYPE = 2;

    public long requestId = 0;
    public int source = 0;
    protected Request request;

    public String uri;
    public int version;

    public long getRequestId() {
        return requestId;
    }

    public int getVersion() {
        return version;
    }

    public boolean isRequest() {
        return source == SOURCE_SEND;
    }

    /**
     * 编码器
     *
     * @param request
     * @return
     * @throws IOException
     */
    public abstract Object encode(Request request) throws IOException, JSONException;

    public abstract Object encode(Map<String, String> params) throws IOException;

    /**
     * 解码器
     */
    public abstract boolean decode(Object data);

    protected int bytes2int(byte[] bytes, int offset) {
        // Little-endian, so the byte at offset is the lowest. Masking drops the sign extension of
        // negative bytes, so bytes 01 02 03 04 give 0x04030201.
        int num = bytes[offset] & 0xFF;
        num |= ((bytes[offset + 1] << 8) & 0xFF00);
        num |= ((bytes[offset + 2] << 16) & 0xFF0000);
        num |= ((bytes[offset + 3] << 24) & 0xFF000000);
        return num;
    }

    /**
     * The int at offset+4 becomes the high half. The low mask stops a negative low int, such as
     * -1, from filling the top 32 bits when it is widened to long.
     */
    protected long bytes2long(byte[] bytes, int offset) {
        long result;
        long low;
        result = 0;
        result |= (((long) bytes2int(bytes, offset + 4)) << 32) & 0xFFFFFFFF00000000L;
        low = bytes2int(bytes, offset);
        result |= (low) & 0x00000000FFFFFFFFL;
        return result;
    }
}
