/*
 * Gson model for one favorite entry. Each public field is bound to the JSON key held in the
 * matching KEY_ constant, so changing a constant changes which key is read from the response.
 */
package com.baidu.blabla.user.favorite.model;

import com.google.gson.annotations.SerializedName;

public class FavoriteModel {

    private static final String KEY_IMAGESRC = "imageSrc";

    private static final String KEY_LEMMATITLE = "lemmaTitle";

    private static final String KEY_LEMMAID = "lemmaId";

    private static final String KEY_INFO = "info";

    @SerializedName(KEY_IMAGESRC)
    public String mImageSrc;

    @SerializedName(KEY_LEMMATITLE)
    public String mLemmaTitle;

    @SerializedName(KEY_LEMMAID)
    public long mLemmaId;

    @SerializedName(KEY_INFO)
    public String[] mInfo;

}
