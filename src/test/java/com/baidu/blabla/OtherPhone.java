/*
 * Acts as a second client of FakeBlablaServer. Each action builds a path for AppHost.http, and
 * send appends this phone's cuid and, when signed in, its bduss before the request goes out.
 * Writing actions go through signed, which adds a timestamp and a hash over the lemma, cuid, time
 * and text, and posts the text as a form.
 */
package com.baidu.blabla;

import com.baidu.common.util.MD5;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Another user's phone: a plain HTTP client with its own cuid and bduss (null: signed out), calling
 * the server replacement as the app would.
 */
public final class OtherPhone {
    private final String bduss;
    private final String cuid;

    public OtherPhone(String bduss, String cuid) {
        this.bduss = bduss;
        this.cuid = cuid;
    }

    /** Enters a chat room, as the app's chat room does. */
    public String enter(String lemmaId) throws Exception {
        return get("im/useraction?lemma_id=" + lemmaId + "&type=in");
    }

    /** Writes a message into a chat room, signed as MessageManager signs it. */
    public String say(String lemmaId, String text) throws Exception {
        return signed("im/sendmessage", lemmaId, "message", text);
    }

    /** Writes a short comment on a lemma, signed as CommentManager signs it; returns its id. */
    public String comment(String lemmaId, String text) throws Exception {
        // The answer's data.commentId is returned; a missing field throws JSONException.
        return new JSONObject(signed("comment/sendcomment", lemmaId, "comment", text))
                .getJSONObject("data").getString("commentId");
    }

    /** Praises a comment. */
    public String praise(String commentId) throws Exception {
        return get("comment/praisecomment?comment_id=" + commentId + "&type=1");
    }

    /** sign = MD5(lemma_id_cuid_t_text). */
    private String signed(String path, String lemmaId, String field, String text) throws Exception {
        // With lemma 12, cuid abc, t 1000 and text hi, the hashed string is 12_abc_1000_hi. The
        // sign uses the raw text, while the form carries it URL-encoded.
        long t = System.currentTimeMillis() / 1000;
        String sign = MD5.getMD5String(lemmaId + "_" + cuid + "_" + t + "_" + text);
        return send(path + "?lemma_id=" + lemmaId + "&sign=" + sign + "&t=" + t,
                field + "=" + URLEncoder.encode(text, "UTF-8"));
    }

    /** A GET of a path under /blabla/ with this phone's cuid and bduss. */
    public String get(String pathAndQuery) throws Exception {
        return send(pathAndQuery, null);
    }

    private String send(String pathAndQuery, String form) throws Exception {
        // A path that already has a query gets &cuid=..., one without gets ?cuid=...; bduss is
        // left out when it is null.
        return AppHost.http(pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "cuid=" + cuid
                + (bduss == null ? "" : "&bduss=" + bduss), form);
    }
}
