/*
 * Keys for removing a comment: user id, token and comment id.
 */
package com.obbero.helpbuild.bean;

public class UnSetCommentBean {
	public static final String KEY_ID = "id";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_COMMENT_ID = "comment_id";
}
