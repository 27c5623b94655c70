/*
 * One picture entry as Gson maps it from JSON; each field takes the key named in its
 * SerializedName, and fields whose key is absent keep 0 or null.
 */
package com.baidu.blabla.detail.lemma.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class PictureItemModel extends BaseModel {

    private static final String TAG = "PictureItemModel";

    private static final String KEY_ALBUM_ID = "albumId";
    private static final String KEY_ALBUM = "album";
    private static final String KEY_IMAGE_ID = "imgId";
    private static final String KEY_IMAGE_DESC = "imgDesc";
    private static final String KEY_POSITION = "pos";
    private static final String KEY_SUM = "sum";

    @SerializedName(KEY_ALBUM_ID)
    public int mAlbumId;

    @SerializedName(KEY_ALBUM)
    public String mAlbum;

    @SerializedName(KEY_IMAGE_ID)
    public String mImageId;

    @SerializedName(KEY_IMAGE_DESC)
    public String mImageDesc;

    /**
     * Position and sum arrive as strings here, unlike the int fields in PictureModel.
     */
    @SerializedName(KEY_POSITION)
    public String mPosition;

    @SerializedName(KEY_SUM)
    public String mSum;
}
