/*
 * Gson target for the reply to adding or removing a favorite, holding its numeric success field.
 */
package com.baidu.blabla.detail.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class DetailAddFavorModel extends BaseModel {

    private static final String KEY_SUCCESS = "success";

    @SerializedName(KEY_SUCCESS) public int mSuccess;

}
