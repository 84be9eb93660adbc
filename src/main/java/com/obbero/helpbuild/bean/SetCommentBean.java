/*
 * Keys for posting a comment: the comment text goes under "content", along with user id, token and
 * news id.
 */
package com.obbero.helpbuild.bean;

public class SetCommentBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_NEWS_CONTENT = "content";// 评论内容
	public static final String KEY_TOKEN = "token";
	public static final String KEY_NEWS_ID = "news_id";
}
