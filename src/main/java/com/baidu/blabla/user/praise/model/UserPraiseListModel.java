/*
 * Holds the JSON "list" array of praise entries, which Gson maps into UserPraiseModel items.
 */
package com.baidu.blabla.user.praise.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserPraiseListModel extends BaseModel {

    @SerializedName("list")
    public List<UserPraiseModel> mList;

    public UserPraiseListModel() {
        super();
        // Starts as an empty list so a freshly built model never hands callers a null list before
        // it is filled.
        mList = new ArrayList<UserPraiseModel>();
    }
}
