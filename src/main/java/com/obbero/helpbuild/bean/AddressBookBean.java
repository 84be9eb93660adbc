package com.obbero.helpbuild.bean;

/**
 * Key names for uploading address-book numbers under the users key.
 */
public class AddressBookBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_USERS = "users";// 通讯录号码
}
