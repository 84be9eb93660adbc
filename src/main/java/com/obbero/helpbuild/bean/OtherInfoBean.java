package com.obbero.helpbuild.bean;

/**
 * Key names for viewing another user's profile, who is given by fid.
 */
public class OtherInfoBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_FID = "fid";// 用户fid
}
