/*
 * Key names for a comment-list request: user id, news item id and token.
 */
package com.obbero.helpbuild.bean;

public class CommentListBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_NEWS_ID = "news_id";// 评论信息ID
	public static final String KEY_TOKEN = "token";
}
