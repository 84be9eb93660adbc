/*
 * Repeats DBConstants.NewsConstant with identical table and column names; the schema in Maindb and
 * the mapping in NewsDbMange read the DBConstants copy, so a rename made there does not reach this
 * one.
 */
package com.obbero.helpbuild.view.main.db;

public class DBQunMessageId {

	public interface NewsConstant{
		String TABLENAME = "news";// 数据库
		String NEWS_ID = "news_id";
		String CREATOR_ID = "creator_id";
		String NAME = "name";
		String AVATAR = "avatar";
		String LNG = "lng";
		String LAT = "lat";
		String CITY = "city";
		String ADD_TIME = "add_time";
		String END_TIME = "end_time";
		String CONTENT = "content";
		String TAG = "tag";
		/**pic 帖子图片*/
		String PIC = "pic";
		String TITLE = "title";
		String IS_OUT = "is_out";
		/**creator_name 发布者名称*/
		String CREATOR_NAME = "creator_name";
		String IS_VIP = "is_vip";
		/**is_business_vip 是否为商家认证*/
		String IS_BUSINESS_VIP= "is_business_vip";
		/** 发布者手机号码*/
		String PHONE = "phone";
		String KM = "km";
	}
}
