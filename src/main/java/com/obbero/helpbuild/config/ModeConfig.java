/*
 * Integer codes for control modes (1 to 5), link modes (6 to 10) and content types (101 to 106),
 * held as constants with no logic; the two ranges never overlap, so a single int can be sorted
 * into its family by range alone.
 */
package com.obbero.helpbuild.config;

public class ModeConfig {
	public static final int CONTROL_MODE_COMMODITY = 1;//商品模式
	public static final int CONTROL_MODE_IMAGE = 2;//拍照模式
	public static final int CONTROL_MODE_ALBUM = 3;//相册模式
	public static final int CONTROL_MODE_TEXT = 4;//文字模式
	public static final int CONTROL_MODE_VOICE = 5;//语音模式
	public static final int URL_MODE_CURRENT_CM = 6;//链接模式--当前CM页面
	public static final int URL_MODE_MY_ROUTE = 7;//链接模式--我的路线
	public static final int URL_MODE_PLACE_WALL = 8;//链接模式--场所留言墙
	public static final int URL_MODE_GROUP = 9;//链接模式--组
	public static final int URL_MODE_WEB = 10;//链接模式--网页
	
	/**
	 * Content types start at 101 so that none of them equals a mode code.
	 */
	public static final int CONTENT_TYPE_IMAGE = 101;//图片
	public static final int CONTENT_TYPE_TEXT = 102;//文字
	public static final int CONTENT_TYPE_VOICE = 103;//声音
	public static final int CONTENT_TYPE_URL = 104;//链接
	public static final int CONTENT_TYPE_PAGE = 105;
	public static final int CONTENT_TYPE_GROUP = 106;//组
	
	
}
