/*
 * Describes one praise entry as Gson maps it from JSON: a comment id, the praising user's image
 * and name, text content and a time value.
 */
package com.baidu.blabla.user.praise.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class UserPraiseModel extends BaseModel {

    /**
     * These constants feed the SerializedName annotations below, so changing one changes which
     * JSON key its field reads.
     */
    private static final String KEY_COMMENT_ID = "commentId";
    private static final String KEY_USER_IMAGE = "uimage";
    private static final String KEY_USER_NAME = "uname";
    private static final String KEY_TIME = "time";

    @SerializedName(KEY_COMMENT_ID)
    public String mCommentId;

    @SerializedName(KEY_USER_IMAGE)
    public String mUserImage;

    @SerializedName(KEY_USER_NAME)
    public String mUserName;

    @SerializedName("content")
    public String mContent;

    @SerializedName(KEY_TIME)
    public long mTime;
}
