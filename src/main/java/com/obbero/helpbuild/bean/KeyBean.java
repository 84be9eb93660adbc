/*
 * Parameter key strings for a request carrying id, token, name and version.
 */
package com.obbero.helpbuild.bean;

public class KeyBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_NAME = "name";
	public static final String KEY_VERSION = "version";// 版本号
}
