package com.obbero.helpbuild.bean;

/**
 * Key name for requesting an SMS code sent to a phone number.
 */
public class GetCodeBean {
	/* 关于servlet 返回值常用key */
	public static final String GETCODE_KEY_PHONE = "phone";// 电话号码

}
