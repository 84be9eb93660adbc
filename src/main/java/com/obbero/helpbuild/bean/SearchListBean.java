/*
 * Parameter keys for a tagged keyword search: user id and token, tag, search key, coordinates and
 * a page number for paged results.
 */
package com.obbero.helpbuild.bean;

public class SearchListBean {

	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";
	public static final String KEY_TAG = "tag";
	public static final String KEY_KEY = "key";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	public static final String KEY_PAGE = "page";
}
