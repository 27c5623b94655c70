/*
 * Gson target for the "image" object of a picture response, covering the owning lemma and
 * sub-lemma, the current image with its album and counts, the images before and after it, and a
 * list of picture entries. Gson fills fields by the key in SerializedName, so renaming a field is
 * harmless but changing a KEY_ constant changes which JSON key is read. Keys absent from the JSON
 * leave 0 or null.
 */
package com.baidu.blabla.detail.lemma.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PictureModel extends BaseModel {

    private static final String TAG = "PictureModel";

    private static final String KEY_LEMMA_ID = "lemmaId";
    private static final String KEY_LEMMA_TITLE = "lemmaTitle";
    private static final String KEY_SUB_LEMMA_ID = "subLemaId";
    private static final String KEY_SUB_LEMMA_TITLE = "subLemmaTitle";
    private static final String KEY_IMAGE = "img";
    private static final String KEY_ALBUM_ID = "albumId";
    private static final String KEY_ALBUN_DESC = "albumDesc";
    private static final String KEY_IMAGE_DESC = "imgDesc";
    private static final String KEY_POSITION_OF_SUM_NUM = "posOfSumNum";
    private static final String KEY_SUM_NUM = "sumNum";
    private static final String KEY_PREV_ALBUM_ID = "prevAlbumId";
    private static final String KEY_PREV_ALBUM_NAME = "prevAlbumName";
    private static final String KEY_PREV_IMAGE_ID = "prevImgId";
    private static final String KEY_PREV_IMAGE_DESC = "prevImgDesc";
    private static final String KEY_NEXT_ALBUM_ID = "nextAlbumId";
    private static final String KEY_NEXT_ALBUM_NAME = "nextAlbumName";
    private static final String KEY_NEXT_IMAGE_ID = "nextImgId";
    private static final String KEY_NEXT_IMAGE_DESC = "nextImgDesc";
    private static final String KEY_PAGE = "page";
    private static final String KEY_TOTAL = "total";
    private static final String KEY_PIC_LIST = "pic";

    @SerializedName(KEY_LEMMA_ID)
    public String mLemmaId;

    @SerializedName(KEY_LEMMA_TITLE)
    public String mLemmaTitle;

    /**
     * A long, so the JSON value must be numeric; otherwise Gson throws a syntax error, which
     * PictureRequest turns into a ParseError.
     */
    @SerializedName(KEY_SUB_LEMMA_ID)
    public long mSubLemmaId;

    @SerializedName(KEY_SUB_LEMMA_TITLE)
    public String mSubLemmaTitle;

    @SerializedName(KEY_IMAGE)
    public String mImg;

    @SerializedName(KEY_ALBUM_ID)
    public int mAlbumId;

    @SerializedName(KEY_ALBUN_DESC)
    public String mAlbumDesc;

    @SerializedName(KEY_IMAGE_DESC)
    public String mImageDesc;

    @SerializedName(KEY_POSITION_OF_SUM_NUM)
    public int mPosition;

    @SerializedName(KEY_SUM_NUM)
    public int mSumNum;

    /**
     * The prev fields stay 0 or null when their keys are absent, so check them before using them.
     */
    @SerializedName(KEY_PREV_ALBUM_ID)
    public long mPrevAlbumId;

    @SerializedName(KEY_PREV_ALBUM_NAME)
    public String mPrevAlbumName;

    @SerializedName(KEY_PREV_IMAGE_ID)
    public String mPreImageId;

    @SerializedName(KEY_PREV_IMAGE_DESC)
    public String mPrevImageDesc;

    /**
     * These mirror the prev fields, with the same 0 or null defaults.
     */
    @SerializedName(KEY_NEXT_ALBUM_ID)
    public long mNextAlbumId;

    @SerializedName(KEY_NEXT_ALBUM_NAME)
    public String mNextAlbumName;

    @SerializedName(KEY_NEXT_IMAGE_ID)
    public String mNextImageId;

    @SerializedName(KEY_NEXT_IMAGE_DESC)
    public String mNextImageDesc;

    @SerializedName(KEY_PAGE)
    public String mPage;

    @SerializedName(KEY_TOTAL)
    public int mTotal;

    /**
     * Each element is deserialized as a PictureItemModel; the list is null when "pic" is absent.
     */
    @SerializedName(KEY_PIC_LIST)
    public ArrayList<PictureItemModel> mPicList;

}
