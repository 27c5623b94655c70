/*
 * Gson target for the lemma detail reply that DetailManager.doRequest hands to its listener: the
 * title, rank name, favorite flag, category, play URL and the ordered content sections.
 */
package com.baidu.blabla.detail.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DetailModel extends BaseModel {

    private static final String KEY_LEMMA_TITLE = "lemmaTitle";

    private static final String KEY_RANK_NAME = "rankName";

    private static final String KEY_CONTENT_ISFAVOR = "isFavo";

    private static final String KEY_CONTENT_LIST = "contentList";

    private static final String KEY_CONTENT_CATEGORY = "category";

    private static final String KEY_PLAY_URL = "playUrl";

    @SerializedName(KEY_LEMMA_TITLE) public String mTitle;

    @SerializedName(KEY_RANK_NAME) public String mRankName;

    /**
     * Read from isFavo as an int rather than a boolean.
     */
    @SerializedName(KEY_CONTENT_ISFAVOR) public int mIsFavor;

    @SerializedName(KEY_CONTENT_LIST) public ArrayList<DetailContentModel> mContentList;

    @SerializedName(KEY_CONTENT_CATEGORY) public String mCategory;

    @SerializedName(KEY_PLAY_URL) public String mPlayUrl;

}
