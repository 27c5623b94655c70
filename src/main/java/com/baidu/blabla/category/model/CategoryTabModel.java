/*
 * One tab of a category: the id a pager page loads its list with, and the name shown as that
 * page's title.
 */
package com.baidu.blabla.category.model;

import com.google.gson.annotations.SerializedName;

public class CategoryTabModel {

    private static final String KEY_CID = "cid";
    private static final String KEY_CNAME = "cname";

    @SerializedName(KEY_CID)
    public int mCid;

    @SerializedName(KEY_CNAME)
    public String mCname;

}
