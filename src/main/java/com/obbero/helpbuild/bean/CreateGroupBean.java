package com.obbero.helpbuild.bean;

/**
 * Key names for creating a group from a name and a member list.
 */
public class CreateGroupBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_NAME = "name";// 群名
	public static final String KEY_USERS = "users";// 群成员
}
