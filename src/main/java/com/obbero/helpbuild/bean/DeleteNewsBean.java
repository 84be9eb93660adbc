/*
 * Key names for deleting a news item: user id, token and news id.
 */
package com.obbero.helpbuild.bean;

public class DeleteNewsBean {
	/* 关于servlet 返回值常用key */
	public final static String KEY_ID = "id";
	public final static String KEY_TOKEN = "token";
	public final static String KEY_NEWS_ID = "news_id";
}
