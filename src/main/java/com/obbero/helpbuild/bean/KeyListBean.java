/*
 * Parameter keys for the user id, the token and a tags value.
 */
package com.obbero.helpbuild.bean;

public class KeyListBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_TAGS = "tags";
}
