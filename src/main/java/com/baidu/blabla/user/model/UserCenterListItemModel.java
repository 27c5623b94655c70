/*
 * Element type with no fields, used as the item type of UserCenterModel's list.
 */
package com.baidu.blabla.user.model;

public class UserCenterListItemModel {

}
