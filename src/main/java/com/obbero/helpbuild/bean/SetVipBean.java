/*
 * Keys for a VIP request: lowercase id and token, uppercase "BID" and "UID", a verification
 * content text and a business content text.
 */
package com.obbero.helpbuild.bean;

public class SetVipBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_BID = "BID";// 校验ID
	public static final String KEY_UID = "UID";
	public static final String KEY_CONTENT = "content";// 验证信息
	public static final String KEY_BUSINESS_CONTENT = "business_content";

}
