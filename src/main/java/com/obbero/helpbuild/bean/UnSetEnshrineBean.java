package com.obbero.helpbuild.bean;

/**
 * Key names for removing a news item from the user's favourites.
 */
public class UnSetEnshrineBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_NEWS_ID = "news_id";// 信息ID
	public static final String KEY_TOKEN = "token";// 用户token

}
