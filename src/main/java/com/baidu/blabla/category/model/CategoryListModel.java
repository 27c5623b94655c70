/*
 * Gson target for one page of a category list: the category's id and name plus its items under the
 * key list, which CategoryManager's hasMoreData measures against the page size.
 */
package com.baidu.blabla.category.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类Model(每个bar上的列表信息)
 */
public class CategoryListModel extends BaseModel {

    private static final String KEY_CID = "cid";
    private static final String KEY_CNAME = "cname";

    @SerializedName(KEY_CID)
    public int mCid;

    @SerializedName(KEY_CNAME)
    public String mCname;

    /**
     * Starts as an empty list, so a response without the list key yields an empty page rather than
     * null.
     */
    @SerializedName("list")
    public List<CategoryListChildModel> mList = new ArrayList<CategoryListChildModel>();
    
    /**
     * 获取Item列表
     *
     * @return Item列表
     */
    public List<CategoryListChildModel> getItemList() {
        return mList;
    }
    
}
