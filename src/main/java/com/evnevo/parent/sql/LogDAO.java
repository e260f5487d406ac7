/*
 * Writes and reads rows of the log table. Each method opens its own writable database and closes
 * it in finally, so the calls need no setup beyond Global.myDBHelper and can run in any order.
 */
package com.evnevo.parent.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnevo.parent.Global;
import com.evnevo.parent.model.LogDemo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local log of the background polls and re-logins, kept per log type in the log table.
 */
public class LogDAO {

	public static void setRecord(int logType, String content, String time, String tag) {
		SQLiteDatabase db = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			db.execSQL("insert into log(type, content, time, tag) values(?, ?, ?, ?)",
					new Object[] { logType, content, time, tag });
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	/**
	 * The entries of one log type, oldest first.
	 */
	public static List<LogDemo> reString(int logType) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<LogDemo> list = new ArrayList<LogDemo>();
		try {
			db = Global.myDBHelper.getWritableDatabase();
			// Ordering by the autoincrement id gives insertion order, which can differ from the
			// order of the time text.
			cursor = db.rawQuery("select tag, content, time from log where type=? order by id",
					new String[] { String.valueOf(logType) });
			while (cursor.moveToNext()) {
				// Columns are read by position, so the select order tag, content, time must match
				// the constructor's cLog, content, date.
				list.add(new LogDemo(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
		} finally {
			// The cursor is closed before the database it reads from.
			if (cursor != null)
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return list;
	}

	public static void removeAll() {
		SQLiteDatabase db = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			// Clears every log type at once, unlike reString, which filters by type.
			db.execSQL("delete from log");
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}
}
