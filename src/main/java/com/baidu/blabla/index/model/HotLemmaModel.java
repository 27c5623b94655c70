/*
 * One hot-word entry filled by Gson: a date string, a title, and the lemma and sub-lemma ids, read
 * here as ints where SearchModel uses a long.
 */
package com.baidu.blabla.index.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class HotLemmaModel extends BaseModel {
    /**
     * 日期
     */
    @SerializedName("date")
    public String mDate;
    /**
     * 跳转标题的id
     */
    private static final String KEY_LEMMAID = "lemmaId";
    /**
     * 跳转子标题的id
     */
    private static final String KEY_SUB_LEMMAID = "subLemmaId";
    /**
     * 热词标题
     */
    private static final String KEY_TITLE = "title";

    @SerializedName("lemmaId")
    public int mLemmaId;

    @SerializedName("subLemmaId")
    public int mSubLemmaId;

    @SerializedName("title")
    public String mTitle;
}
