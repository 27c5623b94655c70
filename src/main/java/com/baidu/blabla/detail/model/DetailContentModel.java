/*
 * One entry of DetailModel's content list: its title, an integer type code, and the nested
 * DetailItemModel read from content.
 */
package com.baidu.blabla.detail.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class DetailContentModel extends BaseModel {

    private static final String KEY_CONTENT = "content";

    @SerializedName("title") public String mTitle;

    @SerializedName(KEY_CONTENT) public DetailItemModel mContent;
    
    @SerializedName("type") public int mType;
}
