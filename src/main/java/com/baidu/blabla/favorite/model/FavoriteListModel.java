/*
 * Holds one parsed page of favorites; the JSON list field fills mlists, which starts empty rather
 * than null.
 */
package com.baidu.blabla.favorite.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 收藏的Model
 * 
 */
public class FavoriteListModel {

    private static final String KEY_LIST = "list";

    @SerializedName(KEY_LIST)
    public ArrayList<FavoriteModel> mlists = new ArrayList<FavoriteModel>();

}
