package com.obbero.helpbuild.bean;

/**
 * Key names for listing the members of one group.
 */
public class GetGroupUsersBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_GROUP_ID = "group_id";// 群ID
}
