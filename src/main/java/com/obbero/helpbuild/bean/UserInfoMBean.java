/*
 * Keys carrying only the user id and token for a user-info request.
 */
package com.obbero.helpbuild.bean;

public class UserInfoMBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";

}
