/*
 * SQLiteOpenHelper that creates the single news table the first time the database file is opened;
 * NewsDbMange constructs it with the file name and the version constant and opens it once per
 * operation.
 */
package com.obbero.helpbuild.view.main.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Maindb extends SQLiteOpenHelper {

	/**
	 * Schema version handed to the helper; because onUpgrade does nothing, raising this number
	 * alone leaves an existing news table unchanged.
	 */
	public static final int version = 1;

	public Maindb(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; nid is the autoincrement key that
		// delete and update match on, and every other column, coordinates and km included, is
		// stored as VARCHAR text.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConstants.NewsConstant.TABLENAME + "(" 
				+ "nid integer primary key autoincrement,"
				+ DBConstants.NewsConstant.NEWS_ID + " VARCHAR,"
				+ DBConstants.NewsConstant.NAME + " VARCHAR,"
				+ DBConstants.NewsConstant.CREATOR_ID + " VARCHAR,"
				+ DBConstants.NewsConstant.AVATAR + " VARCHAR,"
				+ DBConstants.NewsConstant.LNG + " VARCHAR,"
				+ DBConstants.NewsConstant.LAT + " VARCHAR,"
				+ DBConstants.NewsConstant.CITY + " VARCHAR,"
				+ DBConstants.NewsConstant.ADD_TIME + " VARCHAR,"
				+ DBConstants.NewsConstant.END_TIME + " VARCHAR,"
				+ DBConstants.NewsConstant.CONTENT + " VARCHAR,"
				+ DBConstants.NewsConstant.TAG + " VARCHAR,"
				+ DBConstants.NewsConstant.PIC + " VARCHAR,"
				+ DBConstants.NewsConstant.TITLE + " VARCHAR,"
				+ DBConstants.NewsConstant.IS_OUT + " VARCHAR,"
				+ DBConstants.NewsConstant.CREATOR_NAME + " VARCHAR,"
				+ DBConstants.NewsConstant.IS_VIP + " VARCHAR,"
				+ DBConstants.NewsConstant.IS_BUSINESS_VIP + " VARCHAR,"
				+ DBConstants.NewsConstant.PHONE + " VARCHAR,"
				+ DBConstants.NewsConstant.KM + " VARCHAR"
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
