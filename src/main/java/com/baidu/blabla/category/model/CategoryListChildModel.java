/*
 * Holds one item of a category list as Gson fills it from JSON, each field bound to its key by
 * @SerializedName; keys missing from the JSON leave null or 0.
 */
package com.baidu.blabla.category.model;

import com.google.gson.annotations.SerializedName;

public class CategoryListChildModel {

    private static final String KEY_LEMMAID = "lemmaId";
    private static final String KEY_IMAGESRC = "imageSrc";
    private static final String KEY_INFO = "info";
    private static final String KEY_MESSAGECOUNT = "messageCount";
    private static final String KEY_LEMMATITLE = "lemmaTitle";

    @SerializedName(KEY_LEMMATITLE)
    public String mLemmaTitle;

    @SerializedName(KEY_LEMMAID)
    public long mLemmaId;

    @SerializedName(KEY_IMAGESRC)
    public String mImageSrc;

    @SerializedName(KEY_MESSAGECOUNT)
    public long mCount;

    /**
     * The list adapter shows entries 0 and 1 of this array as two separate text lines of a row.
     */
    @SerializedName(KEY_INFO)
    public String[] mInfo;

}
