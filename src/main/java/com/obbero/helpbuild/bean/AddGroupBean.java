/*
 * String key names for a group request: user id, token, group id and the users list.
 */
package com.obbero.helpbuild.bean;

public class AddGroupBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_GROUP_ID = "group_id";// 群ID
	public static final String KEY_USERS = "users";
}
