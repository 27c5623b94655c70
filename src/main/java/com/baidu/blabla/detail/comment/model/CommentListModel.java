/*
 * Holds one parsed page of the comment list, mapped by Gson from the JSON keys named in the
 * annotations.
 */
package com.baidu.blabla.detail.comment.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 *  评论列表Model
 */
public class CommentListModel extends BaseModel {

    private static final String KEY_TOTAL_COUNT = "totalCount";
    /**
     * Maps the short JSON key t to mTime, the server time that a sender stores in
     * CommentManager.mTime.
     */
    private static final String KEY_CONTENT_TIME = "t";

    @SerializedName(KEY_TOTAL_COUNT)
    public int mTotal;
    @SerializedName("list")
    public ArrayList<CommentModel> mlists;
    @SerializedName(KEY_CONTENT_TIME)
    public long mTime; // 服务器给的时间

    public CommentListModel() {
        // Starts with an empty list so the field is not null when the JSON has no list key.
        mlists = new ArrayList<CommentModel>();
    }

}
