/*
 * One entry of a picture list, filled by Gson, which maps each JSON key named in the constants
 * onto the public field annotated with it.
 */
package com.baidu.blabla.lemma.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class PictureItemModel extends BaseModel {

    private static final String TAG = "PictureItemModel";

    private static final String KEY_ALBUM = "album";

    private static final String KEY_ALBUM_ID = "albumId";

    private static final String KEY_IMAGE_ID = "imgId";

    private static final String KEY_IMAGE_DESC = "imgDesc";

    private static final String KEY_POSITION = "pos";

    private static final String KEY_SUM = "sum";

    @SerializedName(KEY_ALBUM)
    public String mAlbum;

    /**
     * Read as an int; PictureManager.sortPictureItemList orders items by this value.
     */
    @SerializedName(KEY_ALBUM_ID)
    public int mAlbumId;

    @SerializedName(KEY_IMAGE_ID)
    public String mImageId;

    @SerializedName(KEY_IMAGE_DESC)
    public String mImageDesc;

    /**
     * pos and sum are kept as strings, not numbers.
     */
    @SerializedName(KEY_POSITION)
    public String mPosition;

    @SerializedName(KEY_SUM)
    public String mSum;
}
