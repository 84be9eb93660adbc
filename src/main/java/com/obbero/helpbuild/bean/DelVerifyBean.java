package com.obbero.helpbuild.bean;

/**
 * Key names for deleting a verification entry by tid.
 */
public class DelVerifyBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_TID = "tid";// 用户tid
}
