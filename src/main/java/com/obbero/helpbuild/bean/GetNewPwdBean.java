package com.obbero.helpbuild.bean;

/**
 * Key names for resetting a password with a phone number and a code.
 */
public class GetNewPwdBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_PHONE = "phone";// 用户手机号
	public static final String KEY_PWD = "pwd";// 登录密码
	public static final String KEY_CODE = "code";// 验证码
}
