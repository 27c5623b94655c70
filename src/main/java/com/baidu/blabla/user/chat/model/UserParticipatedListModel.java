package com.baidu.blabla.user.chat.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与的聊天室
 */
public class UserParticipatedListModel extends BaseModel {
    @SerializedName("list")
    public List<UserParticipatedModel> mList = new ArrayList<UserParticipatedModel>();
}
