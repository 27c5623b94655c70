/*
 * One list entry as mapped by Gson: each public field is bound to a JSON key through its private
 * KEY_ constant. A key missing from the JSON leaves the field at its Java default, 0 for the
 * numbers and null for the strings.
 */
package com.baidu.blabla.userCenter.model;

import com.google.gson.annotations.SerializedName;

public class UserCenterListItemModel {
	
	private static final String KEY_LEMMAID = "lemmaId";
	
	private static final String KEY_IMAGESRC = "imageSrc";
	
	private static final String KEY_LEMMATITLE = "lemmaTitle";
	
	private static final String KEY_MESSAGE = "message";
	
	private static final String KEY_TIME = "time";
	
	private static final String KEY_UNREAD = "unread";
	
	private static final String KEY_MESSAGEID = "messageId";
	
	@SerializedName(UserCenterListItemModel.KEY_LEMMAID)
	public int mLemmaId;
	
	@SerializedName(UserCenterListItemModel.KEY_IMAGESRC)
	public String mImageSrc;
	
	@SerializedName(UserCenterListItemModel.KEY_LEMMATITLE)
	public String mLemmaTitle;
	
	@SerializedName(UserCenterListItemModel.KEY_MESSAGE)
	public String mMessage;
	
	/**
	 * Read as a long; the unit is set by the server, not by this class.
	 */
	@SerializedName(UserCenterListItemModel.KEY_TIME)
	public long mTime;
	
	/**
	 * Kept as an int, so a JSON value outside int range fails to parse.
	 */
	@SerializedName(UserCenterListItemModel.KEY_UNREAD)
	public int mUnread;
	
	@SerializedName(UserCenterListItemModel.KEY_MESSAGEID)
	public String mMessageId;

}
