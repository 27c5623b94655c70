/*
 * Encodes outgoing requests into, and decodes incoming frames from, one binary layout: a 32-byte
 * header followed by a UTF-8 JSON part and a binary part. The header holds source, version and
 * operation code in bytes 0 to 2, then thirteen zero bytes, then an 8-byte request id at offset
 * 16, then the JSON and binary lengths as 4-byte values at offsets 24 and 28. encode writes its
 * multi-byte fields lowest byte first. Both paths store version, operation code, request id and
 * payloads in fields that the getters read.
 */
package com.baidu.blabla.service.websocket;

import com.baidu.blabla.BlablaApp;
import com.baidu.common.util.AppInfoUtil;
import com.baidu.common.util.DeviceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BinaryProtocol extends Protocol {

    private static final byte BINARY_PROTOCOL_VERSION = 0x01;

    private static final byte OPERATION_CODE = 0x01;

    /**
     * Filled by encode or decode, and zero until one of them runs.
     */
    private int version = 0;
    private int operationCode = 0;
    private long requestId = 0;
    
    @Override
    public int getVersion() {
        return version;
    }

    public int getOperationCode() {
        return operationCode;
    }

    @Override
    public long getRequestId() {
        return requestId;
    }

    private String jsonData = "";
    private byte[] binaryData = null;

    public String getJsonData() {
        return jsonData;
    }

    public byte[] getBinaryData() {
        return binaryData.clone();
    }

    @Override
    public byte[] encode(Request request) throws IOException, JSONException {
        if (request == null) {
            return null;
        }
        this.request = request;
        ByteArrayOutputStream flowOut = new ByteArrayOutputStream();
        flowOut.write(SOURCE_SEND);
        flowOut.write(BINARY_PROTOCOL_VERSION);
        flowOut.write(OPERATION_CODE);
        // Padding that places the request id at offset 16, after the source, version and code
        // bytes.
        flowOut.write(new byte[13]);

        version = BinaryProtocol.BINARY_PROTOCOL_VERSION;
        operationCode = BinaryProtocol.OPERATION_CODE;
        requestId = request.getRequestId();
        // Lowest byte first: id 258 (0x102) is written as 02 01 followed by six zero bytes.
        for (int i = 0; i < 8; i++) {
            byte byteData = (byte) (requestId >> (i * 8));
            flowOut.write(byteData);
        }
        // fileFlag stays 0, so the copy loop below never runs, binaryData is empty and the binary
        // length field is 0.
        int fileFlag = 0;
        InputStream file = null;

        JSONObject json = new JSONObject();
        // uri comes from the inherited field, and the app version and cuid are read from the
        // application instance.
        json.put("uri", uri);
        json.put("deviceVersion", AppInfoUtil.getVersionName(BlablaApp.instance()));
        json.put("cuid", DeviceUtil.getCUID(BlablaApp.instance()));
        json.put("deviceType", DEVICE_TYPE);
        json.put("deviceId", "");
        jsonData = json.toString();

        // The length field counts encoded UTF-8 bytes, not characters, which is what decode slices
        // by.
        byte[] jsonByteData = jsonData.getBytes("utf-8");
        int length = jsonByteData.length;
        for (int i = 0; i < 4; i++) {
            // write(int) keeps only the low 8 bits, so each step emits one byte of the length,
            // lowest first.
            flowOut.write(length >> (i * 8));
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (fileFlag != 0) {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = file.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        binaryData = out.toByteArray();

        length = binaryData.length;
        for (int i = 0; i < 4; i++) {
            flowOut.write(length >> (i * 8));
        }

        // The payloads follow the header in the same order as their lengths: JSON first, then
        // binary.
        flowOut.write(jsonByteData);
        flowOut.write(binaryData);
        return flowOut.toByteArray();
    }

    @Override
    public boolean decode(Object message) {
        if (message != null && message instanceof byte[]) {
            byte[] dataByte = (byte[]) message;
            // Anything shorter than the fixed header is rejected before any field is read.
            if (dataByte.length < 32) {
                return false;
            }
            this.source = dataByte[0];
            // Stored from signed bytes, so values above 0x7F read back as negative.
            this.version = dataByte[1];
            this.operationCode = dataByte[2];
            this.requestId = bytes2long(dataByte, 16);
            int jsonLength = bytes2int(dataByte, 24);
            int binaryLength = bytes2int(dataByte, 28);
            // Rejects negative lengths and lengths that run past the end, comparing before
            // subtracting. A 40-byte frame leaves 8 payload bytes, so a JSON length of 5 allows a
            // binary length of at most 3; trailing extra bytes are ignored.
            if (jsonLength < 0 || binaryLength < 0
                    || jsonLength > dataByte.length - 32
                    || binaryLength > dataByte.length - 32 - jsonLength) {
                return false;
            }
            this.jsonData = getJsonData(dataByte, 32, jsonLength);
            this.binaryData = new byte[binaryLength];
            int binaryDataStartPosition = 32 + jsonLength;
            for (int i = binaryDataStartPosition; i < binaryDataStartPosition + binaryLength; i++) {
                this.binaryData[i - binaryDataStartPosition] = dataByte[i];
            }
            return true;
        } else {
            return false;
        }
    }

    public BinaryProtocol() {
    }

    /**
     * Copies the slice and decodes it as UTF-8, returning null only if that charset is
     * unsupported.
     */
    private String getJsonData(byte[] data, int start, int length) {
        byte[] tmp = new byte[length];
        for (int i = start; i < start + length; i++) {
            tmp[i - start] = data[i];
        }
        try {
            return new String(tmp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This overload returns null; requests are encoded through encode(Request).
     */
    @Override
    public Object encode(Map<String, String> params) throws IOException {
        return null;
    }
}
