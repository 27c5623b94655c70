/*
 * Gson shape of a message-list response: the total count as a string, a category, the list of
 * MessageModel entries, and a timestamp under the key t as a long.
 */
package com.baidu.blabla.message.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * message请求的Model
 *
 */
public class MessageListModel extends BaseModel {
    private static final String TAG = "MessageListModel";
    /** 消息的总条数 */
    private static final String KEY_TOTAL_COUNT = "totalCount";
    /** 数据分类 */
    private static final String KEY_CONTENT_CATEGORY = "category";
    /** 消息的实体 */
    private static final String KEY_CONTENT_LIST = "contentList";
    /** 消息记录发送的时间戳*/
    private static final String KEY_CONTENT_TIME = "t";
    @SerializedName(KEY_TOTAL_COUNT)
    public String mTotalCount;
    @SerializedName(KEY_CONTENT_CATEGORY)
    public String mCategory;
    @SerializedName(KEY_CONTENT_LIST)
    public List<MessageModel> mContentList;
    @SerializedName(KEY_CONTENT_TIME)
    public long mTime;
}
