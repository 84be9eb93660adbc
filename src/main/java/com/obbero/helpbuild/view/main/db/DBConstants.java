/*
 * Table and column names for the local SQLite store, kept as constants in nested interfaces so
 * every field is implicitly public, static and final; Maindb builds the news table from
 * NewsConstant, and NewsDbMange uses the same keys for reads and writes.
 */
package com.obbero.helpbuild.view.main.db;

public class DBConstants {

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
	
	public interface PersonCentreConstant{
		String TABlENAME = "PersonCentre";// 数据库
		
		String pic = "pic_iv"; // 头像的链接
		
		String Name = "name_tv"; // 姓名   无字段
		
		String city = "city_tv"; // 城市
	}
}
