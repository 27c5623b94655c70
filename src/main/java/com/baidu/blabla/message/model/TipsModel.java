/*
 * Gson shape of the single tip object that TipsRequest takes from data.tips: the target lemma id
 * and title, which come from the keys toLemmaId and toLemmaTitle, plus content, a URL and a target
 * type.
 */
package com.baidu.blabla.message.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * Tips初始化数据的Model
 *
 */
public class TipsModel extends BaseModel {
    private static final String TAG = "TipsModel";
    private static final String KEY_LEMMAID = "toLemmaId";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_TITLE = "toLemmaTitle";
    private static final String KEY_URL = "url";
    private static final String KEY_TARGET_TYPE = "targetType";
    /**
     * The lemma fields here are the tip's target lemma, read from toLemmaId and toLemmaTitle.
     */
    @SerializedName(KEY_LEMMAID)
    public String mLemmaId;
    @SerializedName(KEY_CONTENT)
    public String mContent;
    @SerializedName(KEY_TITLE)
    public String mLemmaTitle;
    @SerializedName(KEY_URL)
    public String mUrl;
    /**
     * The target type is kept as a raw string.
     */
    @SerializedName(KEY_TARGET_TYPE)
    public String mTargetType;
}
