package com.obbero.helpbuild.bean;

/**
 * Key name for requesting a password-reset code by phone number.
 */
public class GetPwdCodeBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_PHONE = "phone";// 用户手机号

}
