/*
 * Describes one banner: Gson fills each public field from the JSON key named in its SerializedName
 * annotation. The type and both ids arrive as strings, and missing keys leave fields null.
 */
package com.baidu.blabla.index.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class BannerModel extends BaseModel {
    private final static String TAG = "BannerModel";

    /**
     * 类型
     */
    @SerializedName("type")
    public String mType;

    /**
     * banner标题
     */
    @SerializedName("title")
    public String mTitle;

    /**
     * 图片地址
     */
    @SerializedName("pic")
    public String mImage;

    /**
     * 话题的id
     */
    @SerializedName("lemmaId")
    public String mLemmaId;

    /**
     * 子话题的id
     */
    @SerializedName("subLemmaId")
    public String mSubLemmaId;

    /**
     * url地址
     */
    @SerializedName("url")
    public String mUrl;
}
