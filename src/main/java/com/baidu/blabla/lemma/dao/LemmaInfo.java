/*
 * Holds one parsed entry in two layers: a flat map of base fields such as summary, title and ids,
 * and a list of maps for content, along with the raw JSON string and a flag for where the data
 * came from. The typed getters read the base map and return "" or -1 when a key is absent. isNew
 * compares the version fields inside the "lemma" object of a server string with those in the
 * stored JSON, so setJson has to be called first. isEmpty checks both layers.
 */
package com.baidu.blabla.lemma.dao;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 从json转化出来的一些基本的信息
 * 
 */
public class LemmaInfo {

    /**
     * Keys into baseInfo that the typed getters below read.
     */
    public static final String KEY_SUMMARY = "summary";

    /* key should be string */
    // base info
    public static final String KEY_ID = "id";
    public static final String KEY_SUB_ID = "sub_id";

    public static final String KEY_TITLE = "title";
    public static final String KEY_SUB_TITLE = "sub_title";

    private String json = "";
    
    /**
     * Starts as SOURCE_ONLINE; setSource stores any int without checking it against the three
     * constants.
     */
    private int source = SOURCE_ONLINE;//记录lemmainfo数据的来源
    
    public static final int SOURCE_ONLINE = 0;
    public static final int SOURCE_PACKAGE = 1;
    public static final int SOURCE_CACHE = 2;

    // for the first layer. base info
    private HashMap<String, Object> baseInfo = new HashMap<String, Object>();

    // for sub layers. content info
    private ArrayList<HashMap<String, Object>> contentsInfo = new ArrayList<HashMap<String, Object>>();

    public void setSource(int source){
        this.source = source;
    }
    
    public int getSource(){
        return this.source;
    }
    
    public void setJson(String js) {
        json = js;
    }

    public String getJson() {
        return json;
    }

    /**
     * Keeps the caller's map itself, so the single-key setters below write into that same map.
     */
    public void setBaseInfo(HashMap<String, Object> base) {
        baseInfo = base;
    }

    public void setBaseInfo(String key, int value) {
        // The int is autoboxed to Integer, which is the type getId and getSubId cast back to.
        baseInfo.put(key, value);
    }

    public void setBaseInfo(String key, String value) {
        baseInfo.put(key, value);
    }

    public void setContentsInfo(ArrayList<HashMap<String, Object>> contents) {
        contentsInfo = contents;
    }

    public HashMap<String, Object> getBaseInfo() {
        return baseInfo;
    }

    /**
     * Returns null both for a missing key and for a key mapped to null, and the public getters
     * treat both as absent.
     */
    private Object getBaseInfo(String key) {
        if (baseInfo.containsKey(key)) {
            return baseInfo.get(key);
        }
        return null;
    }

    // for baseInfo
    public String getSummary() {
        if (getBaseInfo(KEY_SUMMARY) == null) {
            return "";
        } else {
            // The stored value must be a String, or the cast throws ClassCastException.
            return ((String) getBaseInfo(KEY_SUMMARY));
        }
    }

    public String getTitle() {
        return getBaseInfo(KEY_TITLE) == null ? "" : (String) getBaseInfo(KEY_TITLE);
    }

    public String getSubTitle() {
        return getBaseInfo(KEY_SUB_TITLE) == null ? "" : (String) getBaseInfo(KEY_SUB_TITLE);
    }

    public int getId() {
        // Returns -1 when there is no id; a stored value that is not an Integer fails the cast.
        return getBaseInfo(KEY_ID) == null ? -1 : (Integer) getBaseInfo(KEY_ID);
    }

    public int getSubId() {
        return getBaseInfo(KEY_SUB_ID) == null ? -1 : (Integer) getBaseInfo(KEY_SUB_ID);
    }

    // for content info
    public ArrayList<HashMap<String, Object>> getContentsInfo() {
        return contentsInfo;
    }

    /**
     * Returns true only when both versionId ints and both subVersionId strings match. For example,
     * server {"lemma":{"versionId":3,"subVersionId":"a"}} against stored versionId 3 and
     * subVersionId "b" gives false. Any exception lands in the catch and the method returns true.
     * That includes malformed JSON, a top level that is not an object, a missing "lemma" or
     * version key, or a stored json still at its initial "".
     */
    public Boolean isNew(String jsonFromServer) {
        // check the versionId and subVersionId
        JSONTokener versionTokenerServer;
        JSONObject result;
        try {
            versionTokenerServer = new JSONTokener(jsonFromServer);
            result = (JSONObject) versionTokenerServer.nextValue();
            JSONObject lemma = result.getJSONObject("lemma");
            int versionIdServer = lemma.getInt("versionId");
            String subVersionIdServer = lemma.getString("subVersionId");

            JSONTokener versionTokenerLocation = new JSONTokener(json);
            JSONObject resultLocation = (JSONObject) versionTokenerLocation.nextValue();
            JSONObject lemmaLocation = resultLocation.getJSONObject("lemma");
            int versionIdLocation = lemmaLocation.getInt("versionId");
            String subVersionIdLocation = lemmaLocation.getString("subVersionId");

            Log.i("versionId", versionIdServer + ":" + versionIdLocation);
            Log.i("subVersionIdServer", subVersionIdServer + ":" + subVersionIdLocation);
            return (versionIdServer == versionIdLocation) && subVersionIdServer.equals(subVersionIdLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean isEmpty() {

        // A new instance counts as empty until something is put into either layer.
        return baseInfo.size() == 0 && contentsInfo.size() == 0;
    }

}
