/*
 * Home data model: Gson fills the public fields from the praiseCount, hasNew and content keys, and
 * a missing key leaves 0 or null.
 */
package com.baidu.blabla.base.model;

import com.google.gson.annotations.SerializedName;

/**
 * 首页数据的model
 *
 */
public class DataModel extends BaseModel {
    private static final String KEY_PRAISE_COUNT = "praiseCount";
    private static final String KEY_HAS_NEW = "hasNew";
    @SerializedName(KEY_PRAISE_COUNT)
    public int mPraiseCount;
    @SerializedName(KEY_HAS_NEW)
    public int mHasNew;
    @SerializedName(KEY_CONTENT)
    public String mContent;
}
