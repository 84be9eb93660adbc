package com.obbero.helpbuild.bean;

/**
 * Key names for updating a profile; the server reads is_visible as 0 or 1 and lat/lng as
 * coordinates.
 */
public class ChangeInfoBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_ID = "id";// 用户ID
	public static final String KEY_TOKEN = "token";// 用户token
	public static final String KEY_LOGO_ID = "logo_id";// 用户头像
	public static final String KEY_NAME = "name";// 用户真实姓名
	public static final String KEY_NICKNAME = "nickname";// 用户昵称
	public static final String KEY_COMPANY = "company";// 用户公司
	public static final String KEY_DUTY = "duty";// 用户职务
	public static final String KEY_LAT = "lat";// 纬度
	public static final String KEY_LNG = "lng";// 经度
	public static final String KEY_CITY = "city";// 当前城市
	/**
	 * Only 0 and 1 are meaningful here, 0 hidden and 1 visible.
	 */
	public static final String KEY_IS_VISIBLE = "is_visible";// 是否可见
															// 0：不可见 1：可见
}
