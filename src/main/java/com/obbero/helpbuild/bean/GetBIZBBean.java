package com.obbero.helpbuild.bean;

/**
 * Key names for an id and token call with no further parameters.
 */
public class GetBIZBBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token

}
