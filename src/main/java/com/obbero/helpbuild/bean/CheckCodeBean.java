package com.obbero.helpbuild.bean;

/**
 * Key names for checking an SMS code against a phone number.
 */
public class CheckCodeBean {
	/* 关于servlet 返回值常用key */
	public static final String CHECKCODE_KEY_PHONE = "phone";// 电话号码
	public static final String CHECKCODE_KEY_CODE = "code";// 验证码
}
