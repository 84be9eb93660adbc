/*
 * Keeps the contact list in a SQLite table keyed by username. saveContactList replaces the whole
 * table inside one transaction and closes the database afterwards. Unlike the invite store, the
 * file name is the same for every chat user.
 */
package com.obbero.helpbuild.chatuidemo.db;

import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obbero.helpbuild.chatuidemo.domain.User;

/**
 * function:联系人表(users)
 */
public class UserDao {

	public static final String TABLE_NAME = "users";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_HEADER = "header";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = new DbOpenHelper(context);
	}

	/**
	 * 用给出的列表替换整个联系人表
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and the inserts share one transaction. If anything throws, including the
		// for-each over a null list, endTransaction runs without success being set, so it rolls
		// back and the previous contacts stay.
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUsername());
				values.put(COLUMN_NAME_NICK, user.getNick());
				values.put(COLUMN_NAME_HEADER, user.getHeader());
				// replace on the primary key collapses duplicate usernames to one row holding the
				// last entry's nick and header; an empty list leaves the table empty.
				db.replace(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	static class DbOpenHelper extends SQLiteOpenHelper {

		private static final int DATABASE_VERSION = 1;

		DbOpenHelper(Context context) {
			super(context, "helpbuild_contacts.db", null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID
					+ " TEXT PRIMARY KEY, " + COLUMN_NAME_NICK + " TEXT, "
					+ COLUMN_NAME_HEADER + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
