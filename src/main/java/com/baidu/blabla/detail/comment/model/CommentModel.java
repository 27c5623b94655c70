/*
 * Holds one comment as Gson maps it from the server JSON, plus a client-only send-status flag. It
 * is used both for parsed comments and for a comment built locally before
 * CommentManager.sendComment, which reads mContent, the first topic and the first picture id.
 */
package com.baidu.blabla.detail.comment.model;

import com.baidu.blabla.base.model.BaseModel;
import com.baidu.blabla.detail.topic.model.TopicModel;
import com.baidu.blabla.user.praise.model.UserPraiseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 *  评论Model
 */
public class CommentModel extends BaseModel {

    protected static final String KEY_CATEGORY = "category";//词条分类，一级->二级->三级
    protected static final String KEY_CONTENT_TYPE = "contentType";
    protected static final String KEY_PRAISE_COUNT = "praiseCount";
    protected static final String KEY_PRAISE_LIST = "praiseList";
    protected static final String KEY_HAS_PRAISE = "hasPraise";
    protected static final String KEY_TOPIC_LIST = "topicList";
    protected static final String KEY_SHARE_COUNT = "shareCount";
    protected static final String KEY_IS_SELF = "isSelf";
    protected static final String KEY_PICTURE_LIST = "picList";

    @SerializedName("id")
    public String mId;
    @SerializedName("lemmaId")
    public String mLemmaId;
    @SerializedName("lemmaTitle")
    public String mLemmaTitle;
    @SerializedName(KEY_CATEGORY)
    public String mCategory;
    @SerializedName("uimage")
    public String mUimage;
    @SerializedName("uname")
    public String mUname;
    @SerializedName(KEY_CONTENT_TYPE)
    public String mContentType;
    @SerializedName("content")
    public String mContent;
    /**
     * Kept as a String as received, unlike CommentListModel's numeric timestamp.
     */
    @SerializedName("time")
    public String mTime;
    @SerializedName(KEY_PRAISE_COUNT)
    public int mPraiseCount;
    /**
     * An int flag, not a boolean, matching the 0/1 the server sends.
     */
    @SerializedName(KEY_HAS_PRAISE)
    public int mHasPraise;// 0表示未点赞，1表示点过赞了
    @SerializedName(KEY_SHARE_COUNT)
    public int mShareCount;
    @SerializedName(KEY_IS_SELF)
    public int mIsSelf;
    @SerializedName(KEY_TOPIC_LIST)
    public ArrayList<TopicModel> mTopicLists;//最多只有一个TopicModel
    @SerializedName(KEY_PRAISE_LIST)
    public ArrayList<UserPraiseModel> mPraiseList;
    @SerializedName(KEY_PICTURE_LIST)
    public ArrayList<String> mPictureList;//最多一张图片

    // 自己添加一个字段
    public int mSendSuccess = 1;//0为失败,1为成功默认成功

    /**
     * Gson uses this constructor, so the lists stay empty rather than null when their keys are
     * absent, which lets sendComment call size without a null check; a key sent as explicit null
     * still sets null.
     */
    public CommentModel() {
        // 初始化list
        mTopicLists = new ArrayList<TopicModel>();
        mPraiseList = new ArrayList<UserPraiseModel>();
        mPictureList = new ArrayList<String>();
    }

}
