/*
 * One page of search results: Gson fills mLists from the "result" array, and SearchActivity ends
 * paging when it holds fewer than 20 entries.
 */
package com.baidu.blabla.index.search;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 具体的搜索结果
 */
public class SearchListModel extends BaseModel {

    private static final String TAG = "SearchListModel";
    /**
     * 解析条目标识key字符串
     */
    private static final String KEY_RESULT = "result";

    @SerializedName("result")
    public ArrayList<SearchModel> mLists;
}
