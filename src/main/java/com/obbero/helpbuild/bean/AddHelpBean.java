package com.obbero.helpbuild.bean;

/**
 * Key names for submitting feedback content together with the user id and token.
 */
public class AddHelpBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_CONTENT = "content";// 反馈内容
}
