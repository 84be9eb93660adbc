/*
 * Data access for the news table. One shared instance wraps a Maindb helper, and each public
 * method opens a writable database, runs one insert, delete, update, query or clear, and closes it
 * again. NewsItem objects become ContentValues through getValues on the way in and are rebuilt
 * from cursor rows by getNewsItems on the way out, both keyed by the DBConstants.NewsConstant
 * names. Exceptions are caught inside each method and show up only as a return value or a printed
 * stack trace.
 */
package com.obbero.helpbuild.view.main.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class NewsDbMange {
	private Maindb maindb;
	/**
	 * Created lazily; the Context passed on the first getInstence call is the one the helper
	 * keeps, and later Context arguments are ignored.
	 */
	private static NewsDbMange dbMange;
	
	private NewsDbMange(Context context) {
		maindb = new Maindb(context, "mainn" , null, Maindb.version);
	}
	
	public static NewsDbMange getInstence(Context context){
		if(dbMange == null){
			dbMange = new NewsDbMange(context);
		}
		return dbMange;
	}
	
	/**
	 * 将一个数据插入表中
	 * @param item
	 */
	public void saveData(NewsItem item){
		//打开数据库
		SQLiteDatabase db = null;
		try {
			db = maindb .getWritableDatabase();
			// The row id that insert returns is discarded, so a caller cannot learn the new row's
			// nid here; an exception is printed, and the database is still closed in finally.
			db.insert(DBConstants.NewsConstant.TABLENAME, null, getValues(item));
			System.out.println(item);
			System.out.println("插入成功~~~~~~~~~~~~~");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
	}
	
	/**
	 * 根据nid删除某个item
	 * @param nid
	 * @return
	 */
	public Boolean delete(int nid){
		//打开数据库
		SQLiteDatabase db = null;
		// Stays null if getWritableDatabase or delete throws, so the caller gets true when a row
		// was removed, false when no row had that nid, and null on failure.
		Boolean isDelete = null;
		try{
			db = maindb.getWritableDatabase();
			// nid is an int, so it is concatenated straight into the where clause; for nid 7 the
			// clause reads nid = 7.
			int rows = db.delete(DBConstants.NewsConstant.TABLENAME, "nid = " + nid, null);
			isDelete = rows > 0;
		}catch (Exception e) {
		}finally{
			if(db != null)db.close();
		}
		return isDelete;
	}
	/**
	 * 查询所有的结果
	 * @return
	 */
	public ArrayList<NewsItem> queryAll(){
		ArrayList<NewsItem> demos = new ArrayList<>();
		//打开数据库
		try {
			SQLiteDatabase db = maindb.getWritableDatabase();
			// No selection or ordering is given, so every column of every row is returned, and the
			// cursor is turned into NewsItem objects before it and the database are closed.
			Cursor cursor = db.query(DBConstants.NewsConstant.TABLENAME, null, null, null, null, null, null);
			if(cursor != null){
				demos = getNewsItems(cursor);
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// An empty list comes back when the table has no rows or the query throws.
		return demos;
	}

	/**
	 * 修改该数据的所有字段的信息(这里是通过nid来识别的)
	 * @param demo
	 * @param nid
	 * @return
	 */
	public Boolean update(NewsItem demo , int nid){
		//打开数据库
		SQLiteDatabase db = null;
		Boolean isUpdate = null;
		try {
			db = maindb.getWritableDatabase();
			// Every column mapped by getValues is overwritten, so a null field in demo becomes
			// NULL in the row; the return follows the same true, false or null rule as delete.
			int rows = db.update(DBConstants.NewsConstant.TABLENAME, getValues(demo), "nid = " + nid, null);
			isUpdate = rows > 0;
		} catch (Exception e) {
		}finally{
			if(db != null){
				db.close();
			}
		}
		return isUpdate;
	}

	
	public void clearTableData(){
		SQLiteDatabase db = null;
		try {
			db = maindb.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Removes every row but keeps the table, and the AUTOINCREMENT counter behind nid is not
		// reset.
		db.execSQL("delete from " + DBConstants.NewsConstant.TABLENAME);
		
	}
	
	/**
	 * 将Cursor转成对应的list
	 * @param cursor
	 * @return
	 */
	private ArrayList<NewsItem> getNewsItems(Cursor cursor) {
		ArrayList<NewsItem> demos = new ArrayList<>();
		// Each value is looked up by column name, so the column order in the table does not
		// matter; nid and phone are not read from the row.
		while(cursor.moveToNext()){
			String news_id = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.NEWS_ID));
			String creator_id = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.CREATOR_ID));
			String name = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.NAME));
			String avatar = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.AVATAR));
			String lng = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.LNG));
			String lat = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.LAT));
			String city = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.CITY));
			String add_time = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.ADD_TIME));
			String end_time = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.END_TIME));
			String content = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.CONTENT));
			String tag = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.TAG));
			String pic = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.PIC));
			String title = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.TITLE));
			String is_out = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.IS_OUT));
			String creator_name = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.CREATOR_NAME));
			String is_vip = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.IS_VIP));
			String is_business_vip = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.IS_BUSINESS_VIP));
			String km = cursor.getString(cursor.getColumnIndex(DBConstants.NewsConstant.KM));
			NewsItem demo = new NewsItem(news_id, creator_id, name, avatar, lng, lat, city, add_time, end_time, content, tag, pic, title, is_out, creator_name, is_vip, is_business_vip, km);
			demos.add(demo);
		}
		
		return demos;
	}
	
	/**
	 * Maps the same eighteen columns that getNewsItems reads; phone and nid are left out, so an
	 * insert stores phone as NULL and lets SQLite assign nid.
	 */
	private ContentValues getValues(NewsItem demo){
		ContentValues values = new ContentValues();
		values.put(DBConstants.NewsConstant.NEWS_ID, demo.getNews_id());
		values.put(DBConstants.NewsConstant.CREATOR_ID, demo.getCreator_id());
		values.put(DBConstants.NewsConstant.NAME, demo.getName());
		values.put(DBConstants.NewsConstant.AVATAR, demo.getAvatar());
		values.put(DBConstants.NewsConstant.LNG,demo.getLng());
		values.put(DBConstants.NewsConstant.LAT, demo.getLat());
		values.put(DBConstants.NewsConstant.CITY, demo.getCity());
		values.put(DBConstants.NewsConstant.ADD_TIME, demo.getAdd_time());
		values.put(DBConstants.NewsConstant.END_TIME, demo.getEnd_time());
		values.put(DBConstants.NewsConstant.CONTENT, demo.getContent());
		values.put(DBConstants.NewsConstant.TAG, demo.getTag());
		values.put(DBConstants.NewsConstant.PIC, demo.getPic());
		values.put(DBConstants.NewsConstant.TITLE, demo.getTitle());
		values.put(DBConstants.NewsConstant.IS_OUT, demo.getIs_out());
		values.put(DBConstants.NewsConstant.CREATOR_NAME, demo.getCreator_name());
		values.put(DBConstants.NewsConstant.IS_VIP, demo.getIs_vip());
		values.put(DBConstants.NewsConstant.IS_BUSINESS_VIP, demo.getIs_business_vip());
		values.put(DBConstants.NewsConstant.KM, demo.getKm());
		return values;
	}
}
