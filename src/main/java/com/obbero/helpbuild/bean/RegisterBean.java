/*
 * Parameter key names for registering a user: login phone and password, profile fields (picture,
 * nickname, real name, company, duty), location (lat, lng, city), a visibility flag, an account
 * type and a separate call phone.
 */
package com.obbero.helpbuild.bean;

public class RegisterBean {
	/* 关于servlet 返回值常用key */
	public static final String REGISTER_KEY_ID = "ID";// 用户ID
	public static final String REGISTER_KEY_PHONE = "phone";// 用户手机号
	public static final String REGISTER_KEY_PASSWORD = "password";// 登录密码
	public static final String REGISTER_KEY_PICTURE = "picture";// 用户头像
	public static final String REGISTER_KEY_NICKNAME = "nickname";// 用户昵称
	public static final String REGISTER_KEY_COMPANY = "company";// 用户公司
	public static final String REGISTER_KEY_DUTY = "duty";// 用户职务
	public static final String REGISTER_KEY_LAT = "lat";// 纬度
	public static final String REGISTER_KEY_LNG = "lng";// 经度
	public static final String REGISTER_KEY_CITY = "city";// 当前城市
	public static final String REGISTER_KEY_IS_VISIBLE = "is_visible";// 是否可见
																		// 0：不可见
																		// 1：可见
	public static final String REGISTER_KEY_NAME = "name";// 用户真实姓名
	public static final String REGISTER_KEY_TYPE = "type";// 用户类型。
															// 0：普通用户，1：VIP用户
	public static final String REGISTER_KEY_CALL_PHONE = "call_phone";// 用户手机号
}
