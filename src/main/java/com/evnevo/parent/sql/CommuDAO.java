package com.evnevo.parent.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnevo.parent.Global;
import com.evnevo.parent.model.JSComServiceResult;
import com.evnevo.parent.model.UnreadMsgList;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread chat messages of the logged-in user, kept in the unreadmsg table until the
 * conversation with their sender is opened.
 */
public class CommuDAO {

	/**
	 * The new messages the chat poll brought, kept until their sender's conversation is opened.
	 */
	public static void saveUnread(List<JSComServiceResult.ComServiceList> rows) {
		SQLiteDatabase db = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			for (JSComServiceResult.ComServiceList row : rows) {
				db.execSQL("insert into unreadmsg(senderid, username, message, type, userid) values(?, ?, ?, ?, ?)",
						new Object[] { row.getiSenderID(), row.getcUserChiName(), row.getcMessage(), row.getiType(),
								Global.userLoginInfo.getUserId() });
			}
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	public static void removeUnread(int senderID) {
		SQLiteDatabase db = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			db.execSQL("delete from unreadmsg where senderid=? and userid=?",
					new Object[] { senderID, Global.userLoginInfo.getUserId() });
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	/**
	 * One entry per unread message, oldest first.
	 */
	public static List<UnreadMsgList> getUnreadMsg() {
		return query("select senderid, username, message, type, 1 from unreadmsg where userid=? order by id");
	}

	/**
	 * One entry per sender with his latest message and the number of his unread messages,
	 * latest sender first.
	 */
	public static List<UnreadMsgList> getTempUnreadMsg() {
		return query("select senderid, username, message, type, count(*), max(id) from unreadmsg where userid=? "
				+ "group by senderid order by max(id) desc");
	}

	private static List<UnreadMsgList> query(String sql) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<UnreadMsgList> list = new ArrayList<UnreadMsgList>();
		try {
			db = Global.myDBHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, new String[] { Global.userLoginInfo.getUserId() });
			while (cursor.moveToNext()) {
				list.add(new UnreadMsgList(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getInt(3), cursor.getInt(4)));
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return list;
	}
}
