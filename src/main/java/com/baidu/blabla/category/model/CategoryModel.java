/*
 * Gson target for a top-level category: its id and name plus the tabs under clist, each of which
 * CategoryPagerAdapter turns into one page titled by the tab's name.
 */
package com.baidu.blabla.category.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 分类Model(分类下面有多个列表)
 */
public class CategoryModel {

    private static final String KEY_CID = "cid";
    private static final String KEY_CLIST = "clist";
    private static final String KEY_CNAME = "cname";

    @SerializedName(KEY_CID)
    public int mCid;

    @SerializedName(KEY_CNAME)
    public String mCname;

    @SerializedName(KEY_CLIST)
    public ArrayList<CategoryTabModel> mlists = new ArrayList<CategoryTabModel>();

}
