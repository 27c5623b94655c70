/*
 * One entry of a home module's list, filled by Gson from the keys named in the SerializedName
 * annotations.
 */
package com.baidu.blabla.index.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class HomeItemListModel extends BaseModel {
    private static final String KEY_IMAGE_SRC = "imageSrc";


    private static final String KEY_COUNT = "count";

    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_CATEGORY = "category";

    /**
     * 标题
     */
    private static final String KEY_LEMMA_TITLE = "lemmaTitle";


    @SerializedName("type")
    public String mType;


    /**
     * Read as a long, unlike BannerModel's string lemmaId; absent keys leave 0 here and in mCount.
     */
    @SerializedName("lemmaId")
    public long mLemmaID;


    @SerializedName("lemmaTitle")
    public String mLemmaTitle;


    @SerializedName("category")
    public String mCategory;

    @SerializedName("url")
    public String mUrl;

    @SerializedName("count")
    public int mCount;

    @SerializedName("imageSrc")
    public String mImageSrc;

    @SerializedName("summary")
    public String mSummary;
}
