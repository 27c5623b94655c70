/*
 * Top-level home response: Gson maps the "rec" array to HomeItemModel modules and the "category"
 * array to CategoryModel entries. It is the type that HomeManager.doRequest's listener receives.
 */
package com.baidu.blabla.index.model;

import com.baidu.blabla.base.model.BaseModel;
import com.baidu.blabla.category.model.CategoryModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页数据（推荐和分类）
 */
public class HomeModel extends BaseModel {
    //rec:推荐
    private static final String KEY_CONTENT = "rec";
    //分类
    private static final String KEY_CATEGORY = "category";

    @SerializedName("rec")
    public ArrayList<HomeItemModel> mItems = new ArrayList<HomeItemModel>();

    @SerializedName("category")
    public List<CategoryModel> mcategory = new ArrayList<CategoryModel>();
}
