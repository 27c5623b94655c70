package com.baidu.blabla.message;

import com.baidu.common.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The second user of the chat tests: another phone, a plain HTTP client with its own cuid and
 * bduss, calling the server replacement as the app would.
 */
public final class OtherPhone {
    final String bduss;
    final String cuid;

    public OtherPhone(String bduss, String cuid) {
        this.bduss = bduss;
        this.cuid = cuid;
    }

    /** Enters a chat room, as the app's chat room does. */
    public String enter(String lemmaId) throws Exception {
        return call("GET", "/blabla/im/useraction?lemma_id=" + lemmaId + "&type=in", null);
    }

    /** Writes a message into a chat room, signed as MessageManager signs it. */
    public String say(String lemmaId, String text) throws Exception {
        return signed("/blabla/im/sendmessage", lemmaId, "message", text);
    }

    /** Writes a short comment on a lemma, signed as CommentManager signs it; the server's answer. */
    public String comment(String lemmaId, String text) throws Exception {
        return signed("/blabla/comment/sendcomment", lemmaId, "comment", text);
    }

    private String signed(String path, String lemmaId, String field, String text) throws Exception {
        long t = System.currentTimeMillis() / 1000;
        String sign = MD5.getMD5String(lemmaId + "_" + cuid + "_" + t + "_" + text);
        return call("POST", path + "?lemma_id=" + lemmaId + "&sign=" + sign + "&t=" + t,
                field + "=" + URLEncoder.encode(text, "UTF-8"));
    }

    /** GET or POST (form body) on http://baike.baidu.com with this phone's cuid and bduss. */
    public String call(String method, String pathAndQuery, String form) throws Exception {
        URL url = new URL("http://baike.baidu.com" + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?")
                + "cuid=" + cuid + (bduss == null ? "" : "&bduss=" + bduss));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        return body.toString("UTF-8");
    }
}
