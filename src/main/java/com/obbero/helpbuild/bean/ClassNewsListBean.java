package com.obbero.helpbuild.bean;

/**
 * Key names for a paged news list filtered by tag and location.
 */
public class ClassNewsListBean {
	/* 关于servlet 返回值常用key */
	public static final String KEY_PAGE = "page";// 当前页
	public static final String KEY_TAG = "tag";// 当前新闻分类
	public static final String KEY_LAT = "lat";// 纬度
	public static final String KEY_LNG = "lng";// 经度

}
