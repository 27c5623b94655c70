/*
 * Gson shape of one chat message: the sender's uid, name and avatar, a content type with its
 * content, flags for system messages, lemma and link fields, a picture URL and a comment id.
 * isSendSuccess has no annotation; it starts as true, so a message counts as sent unless code sets
 * it false.
 */
package com.baidu.blabla.message.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * 消息实体类
 *
 */
public class MessageModel extends BaseModel {
    /** 发送者uid*/
    private static final String KEY_UID = "uid";
    /** 发送者名称 */
    private static final String KEY_UNAME = "uname";
    /** 发送者image */
    private static final String KEY_UIMAGE = "uimage";
    /** 消息的内容类型，表示属于文本图片工词条等 */
    private static final String KEY_CONTENT_TYPE = "contentType";
    /** 内容 */
    private static final String KEY_CONTENT = "content";
    /** 是否是系统消息 */
    private static final String KEY_IS_SPECIAL = "isSpecial";
    /** 系统消息标志 */
    private static final String KEY_SPECIAL_SIGN = "specialSign";
    /** 当content的类型为词条时，标识词条link的target值 */
    private static final String KEY_TARGET = "target";
    /** 当content的类型为图片时，图片的url */
    private static final String KEY_PICTURE = "image";
    /** 评论id */
    private static final String KEY_COMMENT_ID = "commentId";
    /**
     * Message id, title, url, lemmaId, lemmaTitle and time map straight to JSON keys of the same
     * names.
     */
    @SerializedName("id")
    public String mId;
    /** title */
    @SerializedName("title")
    public String mTitle;
    /** 对应链接 */
    @SerializedName("url")
    public String mUrl;
    /** lemmaId */
    @SerializedName("lemmaId")
    public String mLemmaId;
    /** lemmaTitle */
    @SerializedName("lemmaTitle")
    public String mLemmaTitle;
    /**
     * The sender uid arrives as a number and is kept as a long, while the other ids are strings.
     */
    @SerializedName(KEY_UID)
    public long mUid;
    @SerializedName(KEY_UNAME)
    public String mName;
    @SerializedName(KEY_UIMAGE)
    public String mImage;
    /**
     * An int code for the kind of content; mTarget and mPicture matter only for the matching
     * kinds.
     */
    @SerializedName(KEY_CONTENT_TYPE)
    public int mContentType;
    @SerializedName(KEY_CONTENT)
    public String mContent;
    /**
     * An int flag paired with specialSign that marks system messages.
     */
    @SerializedName(KEY_IS_SPECIAL)
    public int mIsSpecial;
    @SerializedName(KEY_SPECIAL_SIGN)
    public String mSpecialSign;
    @SerializedName(KEY_TARGET)
    public String mTarget;
    /** 当content的类型为图片时，图片的url */
    @SerializedName(KEY_PICTURE)
    public String mPicture;
    /** 评论id */
    @SerializedName(KEY_COMMENT_ID)
    public String mCommentId;
    /** 默认消息发送成功 */
    public boolean isSendSuccess = true;
    /** 时间 */
    @SerializedName("time")
    public String mTime;
}
