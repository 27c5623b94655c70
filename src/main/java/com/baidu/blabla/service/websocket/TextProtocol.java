/*
 * Encodes and decodes websocket messages as JSON text. decode reads an envelope of uri, reqId,
 * version and source, plus a body string, into the inherited fields and json. encode(Request)
 * builds an outgoing request with device details. encode(Map) builds a message from the current
 * field values plus caller parameters, so after a successful decode it reuses that message's
 * reqId, version and source. Both encoders return null if building the JSON fails.
 */
package com.baidu.blabla.service.websocket;

import com.baidu.blabla.BlablaApp;
import com.baidu.common.util.AppInfoUtil;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.LogUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TextProtocol extends Protocol {
    public static final int CURRENT_SOCKET_VERSION = 0;
    private String json;

    @Override
    public boolean decode(Object data) {
        // Anything but a String, including null, is rejected without touching the fields.
        if (data == null || !(data instanceof String)) {
            return false;
        }
        try {
            JSONObject jsonObj = new JSONObject((String) data);
            // Keys are checked in the order uri, reqId, version, source. A missing one jumps to
            // the catch and gives false, but fields set before it keep their new values.
            if (jsonObj.has("uri")) {
                this.uri = jsonObj.getString("uri");
            } else {
                throw new JSONException("uri is null");
            }

            if (jsonObj.has("reqId")) {
                this.requestId = jsonObj.getInt("reqId");
            } else {
                throw new JSONException("reqId is null");
            }

            if (jsonObj.has("version")) {
                this.version = jsonObj.getInt("version");
            } else {
                throw new JSONException("version is null");
            }

            if (jsonObj.has("source")) {
                this.source = jsonObj.getInt("source");
            } else {
                throw new JSONException("source is null");
            }

            // A reply (source 2) carries its body under "output", and any other source, including
            // 1, carries it under "input".
            if (this.source == SOURCE_RECEIVE) {
                if (jsonObj.has("output")) {
                    this.json = jsonObj.getString("output");
                } else {
                    throw new JSONException("output is null");
                }
            } else {
                if (jsonObj.has("input")) {
                    this.json = jsonObj.getString("input");
                } else {
                    throw new JSONException("input is null");
                }
            }
            return true;
        } catch (JSONException e) {
            LogUtil.e(e.getMessage());
        }
        return false;
    }

    @Override
    public String encode(Request request) throws IOException {
        JSONObject jsonObj;
        String content = null;
        // The envelope always says SOURCE_SEND and CURRENT_SOCKET_VERSION and takes reqId from the
        // request, not from this object's fields; only uri comes from the fields. If a put fails,
        // the JSONException is swallowed and null is returned.
        try {
            jsonObj = new JSONObject();
            jsonObj.put("source", SOURCE_SEND);
            jsonObj.put("reqId", request.getRequestId());
            jsonObj.put("version", CURRENT_SOCKET_VERSION);
            jsonObj.put("uri", uri);
            JSONObject bodyObj = new JSONObject();
            // The input body carries the app version name, the device CUID, DEVICE_TYPE 2 and an
            // empty deviceId.
            bodyObj.put("deviceVersion", AppInfoUtil.getVersionName(BlablaApp.instance()));
            bodyObj.put("cuid", DeviceUtil.getCUID(BlablaApp.instance()));
            bodyObj.put("deviceType", DEVICE_TYPE);
            bodyObj.put("deviceId", "");
            jsonObj.put("input", bodyObj);
            content = jsonObj.toString();
        } catch (JSONException ex) {

        }
        return content;
    }


    @Override
    public String encode(Map<String, String> params) {
        String content = null;
        try {
            JSONObject jsonObj = new JSONObject();
            // Unlike encode(Request), this adds an empty cookie and echoes the source, requestId
            // and version fields.
            jsonObj.put("cookie", "");
            jsonObj.put("source", source);
            jsonObj.put("reqId", requestId);
            jsonObj.put("version", version);
            jsonObj.put("uri", uri);
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("deviceVersion", AppInfoUtil.getVersionName(BlablaApp.instance()));
            bodyObj.put("cuid", DeviceUtil.getCUID(BlablaApp.instance()));
            bodyObj.put("deviceType", DEVICE_TYPE);
            bodyObj.put("deviceId", "");
            // Parameters are put after the device keys, so a parameter named cuid or deviceType
            // replaces that value. Keys and values are converted with toString, so neither may be
            // null.
            if (null != params && params.size() > 0) {
                Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = iter.next();
                    String key = entry.getKey().toString();
                    String val = entry.getValue().toString();
                    bodyObj.put(key, val);
                }
            }
            // The body key mirrors decode: "output" is used only for SOURCE_RECEIVE, and every
            // other source uses "input".
            if (source != SOURCE_RECEIVE) {
                jsonObj.put("input", bodyObj); // 请求
            } else {
                jsonObj.put("output", bodyObj); // 应答
            }
            content = jsonObj.toString();
        } catch (JSONException ex) {

        }
        return content;
    }

    public String getJson() {
        return json;
    }

}
