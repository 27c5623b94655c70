/*
 * Gson target for a push payload with a "type" string and a nested MessageModel. MessageReceiver
 * fills requestId from the intent after parsing.
 */
package com.baidu.blabla.push;

import com.baidu.blabla.base.model.BaseModel;
import com.baidu.blabla.message.model.MessageModel;
import com.google.gson.annotations.SerializedName;

public class PushMessageModel extends BaseModel {
    private static final String TAG = "PushMessageModel";

    @SerializedName("type")
    public String mType;

    @SerializedName("content")
    public MessageModel mContent;

    public long requestId;
}
