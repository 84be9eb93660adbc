package com.obbero.helpbuild.bean;

/**
 * Key names for adding a news item to the user's favourites.
 */
public class SetEnshrineBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_NEWS_ID = "news_id";// 信息ID
	public static final String KEY_TOKEN = "token";// 用户token
}
