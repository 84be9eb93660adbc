package com.obbero.helpbuild.bean;

/**
 * Key names for removing the friend given by fid.
 */
public class UnSetFriendBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_FID = "fid";// 用户fid

}
