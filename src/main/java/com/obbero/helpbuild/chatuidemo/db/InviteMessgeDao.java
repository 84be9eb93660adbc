/*
 * Stores friend invitations in a per-user SQLite file. saveMessage writes one row per inviter,
 * keyed by the inviter's name, and getMessagesList reads every row back, newest first. Both
 * methods open the database through the nested helper and close it before returning, so no
 * connection stays open between calls.
 */
package com.obbero.helpbuild.chatuidemo.db;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chat.EMChatManager;
import com.obbero.helpbuild.chatuidemo.domain.InviteMessage;
import com.obbero.helpbuild.chatuidemo.domain.InviteMessage.InviteMesageStatus;

/**
 * function:好友邀请表(new_friends_msgs)，每个邀请人一行；每个环信用户一个库，只有发给自己的邀请
 */
public class InviteMessgeDao {

	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = new DbOpenHelper(context);
	}

	/**
	 * 保存邀请；同一个人的邀请只留最新的一条，改了状态再存就是更新
	 */
	public void saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_FROM, message.getFrom());
			values.put(COLUMN_NAME_TIME, message.getTime());
			values.put(COLUMN_NAME_REASON, message.getReason());
			// Status is stored as the enum constant's name and read back with valueOf, so renaming
			// a constant makes rows written under the old name unreadable.
			values.put(COLUMN_NAME_STATUS, message.getStatus().name());
			// replace deletes any row with the same username before inserting, so the newest save
			// for a name wins. For example, saving an invite as BEINVITEED and then as AGREED
			// leaves one row, with status AGREED and the second call's time and reason.
			db.replace(TABLE_NAME, null, values);
		} finally {
			db.close();
		}
	}

	/**
	 * 所有邀请，新的在前
	 */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Sorting on the stored long time with "desc" puts the invite with the largest time first.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
				COLUMN_NAME_TIME + " desc");
		try {
			while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
				msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
				msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
				// valueOf throws IllegalArgumentException for a stored name that matches no
				// constant, and that aborts the whole list; the finally block still closes the
				// cursor and the database.
				msg.setStatus(InviteMesageStatus.valueOf(cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_STATUS))));
				msgs.add(msg);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return msgs;
	}

	static class DbOpenHelper extends SQLiteOpenHelper {

		private static final int DATABASE_VERSION = 1;

		DbOpenHelper(Context context) {
			// The file name takes the current chat user's name as read when the helper is built,
			// so each user gets separate invites, and a DAO built for one user keeps using that
			// user's file.
			super(context, EMChatManager.getInstance().getCurrentUser() + "_invite.db", null,
					DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_FROM
					+ " TEXT PRIMARY KEY, " + COLUMN_NAME_TIME + " INTEGER, "
					+ COLUMN_NAME_REASON + " TEXT, " + COLUMN_NAME_STATUS
					+ " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
