/*
 * Gson mapping for one page response: "list" holds that page's topics and "totalCount" the
 * reported total.
 */
package com.baidu.blabla.detail.topic.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopicListModel extends BaseModel {

    private static final String KEY_TOTAL_COUNT = "totalCount";

    @SerializedName(KEY_TOTAL_COUNT)
    public int mTotal;

    @SerializedName("list")
    public ArrayList<TopicModel> mLists = new ArrayList<TopicModel>();
}
