/*
 * Maps one home module, its numeric type and its "list" array, into HomeItemListModel entries
 * through Gson.
 */
package com.baidu.blabla.index.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 首页的一个模块及其列表数据
 */
public class HomeItemModel extends BaseModel {
    /**
     * 模块类型
     */
    private static final String KEY_TYPE = "type";

    /**
     * 模块类型
     */
    @SerializedName("type")
    public int mType;

    /**
     * 模块的列表项
     */
    @SerializedName("list")
    public ArrayList<HomeItemListModel> mItems = new ArrayList<HomeItemListModel>();

    /**
     * Returns the mItems list itself, not a copy.
     */
    public ArrayList<HomeItemListModel> getHomeItemListModel() {
        return mItems;
    }

}
