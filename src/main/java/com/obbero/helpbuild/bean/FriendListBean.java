/*
 * Key names for the user id and token of a friend-list call.
 */
package com.obbero.helpbuild.bean;

public class FriendListBean {

	/* 关于servlet 返回值常用key */
	public static final String FRIENDLIST_KEY_ID = "id";// 用户ID
	public static final String FRIENDLIST_KEY_TOKEN = "token";// 用户token
}
