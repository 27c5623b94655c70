/*
 * Gson target for the body of one content section, with the fields of every kind of section in one
 * class: background and cover images, a key-value list, a title, related entries, paragraphs,
 * images and a play URL. Keys missing from the JSON leave fields at their defaults, which are null
 * for most of them.
 */
package com.baidu.blabla.detail.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DetailItemModel extends BaseModel {

    private static final String KEY_ACTOR_LIST = "actorList";
    private static final String KEY_CONTENT_TITLE = "contentTitle";
    private static final String KEY_PARAGRAPH = "paragraph";
    private static final String KEY_COVER_URL = "coverUrl";
    private static final String KEY_PLAY_URL = "playUrl";
    private static final String KEY_IMAGE_LIST = "imageList";
    private static final String KEY_BACKGROUND_IMAGE = "backgroundImg";

    @SerializedName(KEY_BACKGROUND_IMAGE) public String mTypeMainBackgroundImage;

    @SerializedName("list") public ArrayList<TypeMainListModel> mTypeMainList;

    @SerializedName(KEY_COVER_URL) public String mTypeMainCoverUrl;
    
    @SerializedName(KEY_CONTENT_TITLE) public String mItemTitle;

    @SerializedName(KEY_ACTOR_LIST) public ArrayList<TypeRelationListModel> mTypeRelationList;

    @SerializedName(KEY_PARAGRAPH) public ArrayList<String> mParagraph;

    /**
     * Starts as an empty list, so it is not null when the reply omits imageList; the other lists
     * have no such default.
     */
    @SerializedName(KEY_IMAGE_LIST) public ArrayList<TypeImageListModel> mImageList =
            new ArrayList<TypeImageListModel>();

    @SerializedName(KEY_PLAY_URL) public String mPlayUrl;

    /**
     * Element of the list key: a tag plus a key and value pair of strings.
     */
    public class TypeMainListModel extends BaseModel {

        private static final String KEY_MAIN_ITEM_TAG = "tag";

        private static final String KEY_MAIN_ITEM_VALUE = "value";

        private static final String KEY_MAIN_ITEM_KEY = "key";

        @SerializedName(KEY_MAIN_ITEM_TAG) public String mTag;

        @SerializedName(KEY_MAIN_ITEM_KEY) public String mKey;

        @SerializedName(KEY_MAIN_ITEM_VALUE) public String mValue;
    }
    
    /**
     * Element of actorList: another lemma's id, its picture, its name and the integer inApp flag.
     */
    public class TypeRelationListModel extends BaseModel {

        private static final String KEY_RELATION_ITEM_PIC = "pic";

        private static final String KEY_RELATION_ITEM_NAME = "name";

        private static final String KEY_RELATION_ITEM_INAPP = "inApp";

        @SerializedName("lemmaId") public String mLemmaId;

        @SerializedName(KEY_RELATION_ITEM_PIC) public String mPic;

        @SerializedName(KEY_RELATION_ITEM_NAME) public String mName;

        @SerializedName(KEY_RELATION_ITEM_INAPP) public int mInApp;

    }
    
}
