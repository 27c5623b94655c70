/*
 * Top-level response holding the entries under "list"; the field starts as an empty list, so an
 * absent key yields an empty list.
 */
package com.baidu.blabla.userCenter.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserCenterModel {
	
	private static final String KEY_LIST = "list";
	
	@SerializedName(UserCenterModel.KEY_LIST)
	public List<UserCenterListItemModel> mList =
		new ArrayList<UserCenterListItemModel>();
}
