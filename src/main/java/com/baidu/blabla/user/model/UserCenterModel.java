/*
 * Gson model whose "list" array maps onto mList; the constructor starts it as an empty list, so it
 * stays non-null when the key is absent.
 */
package com.baidu.blabla.user.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserCenterModel extends BaseModel {

    @SerializedName("list")
    public List<UserCenterListItemModel> mList;

    public UserCenterModel () {
        mList = new ArrayList<UserCenterListItemModel>();
    }

}
