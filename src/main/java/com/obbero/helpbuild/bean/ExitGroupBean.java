package com.obbero.helpbuild.bean;

/**
 * Key names for removing the user given by uid from a group.
 */
public class ExitGroupBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_GROUP_ID = "group_id";// 群ID
	public static final String KEY_UID = "uid";// 退群人ID
}
