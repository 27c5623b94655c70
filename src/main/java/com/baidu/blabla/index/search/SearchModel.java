/*
 * One search hit filled by Gson: the lemma id as a long, which SearchActivity passes to
 * DetailActivity as a string, plus the title, description, category and image address.
 */
package com.baidu.blabla.index.search;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class SearchModel extends BaseModel {
    private static final String TAG = "SearchModel";
    /**
     * 词条的id
     */

    @SerializedName("lemmaId")
    public long mLemmaId;

    /**
     * 词条标题
     */
    @SerializedName("lemmaTitle")
    public String mLemmaTitle;

    /**
     * 描述
     */
    private static final String KEY_DESC = "desc";

    @SerializedName("desc")
    public String mDesc;

    /**
     * 分类
     */
    private static final String KEY_CATEGORY = "category";

    @SerializedName("category")
    public String mCategory;

    /**
     * 图片地址
     */
    private static final String KEY_IMAGE_SRC = "imageSrc";

    @SerializedName("imageSrc")
    public String mImageSrc;
}
