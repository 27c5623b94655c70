/*
 * Holds one lemma's data as loaded online, from a package or from a cache: the raw JSON text, a
 * map of header fields keyed by the KEY_ constants, and a list of content-section maps. Typed
 * getters read the header map and fall back to "" or -1 when a key is absent, and isNew compares
 * the stored JSON's version fields with a fresh server response.
 */
package com.baidu.blabla.detail.lemma.dao;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LemmaInfo {
    public static final String KEY_ID = "id";
    public static final String KEY_SUB_ID = "sub_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_SUB_TITLE = "sub_title";

    public static final int SOURCE_ONLINE = 0;
    public static final int SOURCE_PACKAGE = 1;
    public static final int SOURCE_CACHE = 2;

    private String json = "";
    private int source = SOURCE_ONLINE;
    /**
     * Ids must be stored through the int overload of setBaseInfo, because getId and getSubId cast
     * the value to Integer.
     */
    private HashMap<String, Object> baseInfo = new HashMap<String, Object>();
    private ArrayList<HashMap<String, Object>> contentsInfo = new ArrayList<HashMap<String, Object>>();

    public void setSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return this.source;
    }

    public void setJson(String json){
        this.json = json;
    }

    public String getJson(){
        return this.json;
    }

    public void setBaseInfo(HashMap<String, Object> baseInfo) {
        this.baseInfo = baseInfo;
    }
    public void setBaseInfo(String key, int val) {
        this.baseInfo.put(key, val);
    }

    public void setBaseInfo(String key, String val) {
        this.baseInfo.put(key, val);
    }

    public void setContentsInfo(ArrayList<HashMap<String, Object>> contentsInfo){
        this.contentsInfo = contentsInfo;
    }

    public HashMap<String, Object> getBaseInfo(){
        return this.baseInfo;
    }

    /**
     * Gives null both for a missing key and for a key mapped to null, and the getters below treat
     * the two cases alike.
     */
    private Object getBaseInfo(String key) {
        return this.baseInfo.containsKey(key) ? this.baseInfo.get(key) : null;
    }

    public String getSummary() {
        return getBaseInfo(KEY_SUMMARY) == null ? "" : (String)getBaseInfo(KEY_SUMMARY);
    }

    public String getTitle() {
        return getBaseInfo(KEY_TITLE) == null ? "" : (String)getBaseInfo(KEY_TITLE);
    }

    public String getSubTitle() {
        return getBaseInfo(KEY_SUB_TITLE) == null ? "" : (String)getBaseInfo(KEY_SUB_TITLE);
    }

    public int getId() {
        return getBaseInfo(KEY_ID) == null ? -1 : (Integer)getBaseInfo(KEY_ID);
    }

    public int getSubId() {
        return getBaseInfo(KEY_SUB_ID) == null ? -1 : (Integer)getBaseInfo(KEY_SUB_ID);
    }

    public ArrayList<HashMap<String, Object>> getContentsInfo() {
        return contentsInfo;
    }

    /**
     * Parses both the server text and the stored JSON, reads versionId and subVersionId from each
     * one's "lemma" object, and returns true only when both pairs match, so 7/"a" against 7/"a" is
     * true and 7/"a" against 8/"a" is false. Any exception, such as malformed JSON or a missing
     * key, also yields true.
     */
    public Boolean isNew(String jsonFromServer) {
        Boolean boolResult;
        try{
            JSONTokener jsonTokenerServer = new JSONTokener(jsonFromServer);
            JSONObject lemmaServer = ((JSONObject) jsonTokenerServer.nextValue()).getJSONObject("lemma");
            int versionIdServer = lemmaServer.getInt("versionId");
            String subVersionIdServer = lemmaServer.getString("subVersionId");

            JSONTokener jsonTokenerLocation = new JSONTokener(json);
            JSONObject lemmaLocation = ((JSONObject) jsonTokenerLocation.nextValue()).getJSONObject("lemma");
            int versionIdLocation = lemmaLocation.getInt("versionId");
            String subVersionIdLocation = lemmaLocation.getString("subVersionId");

            Log.i("versionId", versionIdServer + ":" + versionIdLocation);
            Log.i("subVersionIdServer", subVersionIdServer + ":" + subVersionIdLocation);

            boolResult = (versionIdServer == versionIdLocation
                    && subVersionIdServer.equals(subVersionIdLocation));
        }catch (Exception ex){
            ex.printStackTrace();
            boolResult = true;
        }
        return boolResult;
    }

    /**
     * Checks only the header map and the content list, not the JSON text or the source.
     */
    public boolean isEmpty(){
        return baseInfo.size() == 0 && contentsInfo.size() == 0;
    }

}
