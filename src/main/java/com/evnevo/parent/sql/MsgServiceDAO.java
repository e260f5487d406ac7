package com.evnevo.parent.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnevo.parent.Global;

/**
 * Values the background polls keep between runs (named params such as the time of the last
 * poll, or the area ids of the last login) and the counts of unread notices, shares and pickup
 * records.
 */
public class MsgServiceDAO {

	private static final int TIPS_INFO = 1;
	private static final int TIPS_SHARE = 2;
	private static final int TIPS_RECORD = 3;

	/**
	 * "" when the param was never set.
	 */
	public static String getParams(String name) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String value = "";
		try {
			db = Global.myDBHelper.getWritableDatabase();
			cursor = db.rawQuery("select value from params where name=?", new String[] { name });
			if (cursor.moveToNext() && cursor.getString(0) != null) {
				value = cursor.getString(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return value;
	}

	public static void setParams(String name, String value) {
		SQLiteDatabase db = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			db.execSQL("insert or replace into params(name, value) values(?, ?)", new Object[] { name, value });
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	public static void saveInfoUnread(int count) {
		saveUnread(TIPS_INFO, count);
	}

	public static void saveShareUnread(int count) {
		saveUnread(TIPS_SHARE, count);
	}

	public static void saveRecordUnread(int count) {
		saveUnread(TIPS_RECORD, count);
	}

	public static int getInfoTipsCount() {
		return getTipsCount(TIPS_INFO);
	}

	public static int getShareTipsCount() {
		return getTipsCount(TIPS_SHARE);
	}

	public static int getRecordTipsCount() {
		return getTipsCount(TIPS_RECORD);
	}

	/**
	 * Called once the notice list has been read.
	 */
	public static void delInfoTips() {
		SQLiteDatabase db = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			db.execSQL("delete from tips where kind=?", new Object[] { TIPS_INFO });
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	private static void saveUnread(int kind, int count) {
		SQLiteDatabase db = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			db.execSQL("insert into tips(kind, count) values(?, ?)", new Object[] { kind, count });
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	/**
	 * The sum of the counts saved since the tips of this kind were last cleared.
	 */
	private static int getTipsCount(int kind) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			cursor = db.rawQuery("select sum(count) from tips where kind=?", new String[] { String.valueOf(kind) });
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return count;
	}
}
