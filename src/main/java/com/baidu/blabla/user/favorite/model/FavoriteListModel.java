/*
 * Gson model for a favorite-list response: the "list" array maps onto mlists, which the
 * constructor starts as an empty list, so it stays non-null when the response has no "list" key.
 */
package com.baidu.blabla.user.favorite.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FavoriteListModel extends BaseModel {

    @SerializedName("list")
    public ArrayList<FavoriteModel> mlists;

    public FavoriteListModel() {
        mlists = new ArrayList<FavoriteModel>();
    }

}
