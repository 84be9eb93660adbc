package com.obbero.helpbuild.bean;

/**
 * Key names for the verify call; tid names the target user.
 */
public class BeVerifyBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_TID = "tid";// 用户tid
}
