/*
 * Keeps a per-user list of recent contacts in the local SQLite database reached through
 * Global.myDBHelper, keyed by contactsid and the logged-in user's id from Global.userLoginInfo.
 * recentRecord inserts a contact the first time it is seen and afterwards only refreshes its
 * content and photo, while getRecentContact reads all of the user's rows back into
 * JSRecentContacts objects. Each call opens the database itself and closes both cursor and
 * database in its finally block.
 */
package com.evnevo.parent.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnevo.parent.Global;
import com.evnevo.parent.model.JSRecentContacts;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentDAO {

	@SuppressWarnings("static-access")
	public static void recentRecord(String contactsid, String content,String name,String photo) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			cursor = db.rawQuery(
					"select id, contactsid from contacts where contactsid=?"
							+" and userid="+Global.userLoginInfo.getUserId(), new String[] { contactsid });
			// An existing row keeps its original name and time; only content and photo change, so
			// the time used for ordering is when the contact was first recorded.
			if (cursor.getCount() > 0) {
				db.execSQL(
						"update contacts set content = ?,photo=? where contactsid=? and userid=?",
						new Object[] { content,photo, contactsid, Global.userLoginInfo.getUserId() });
			} else {
				// The insert is the only place time is written, stamped with the current Date.
				db.execSQL(
						"insert into contacts(contactsid, name,photo, content,time,userid) values(?, ?, ?, ?, ?,?)",
						new Object[] { contactsid, name,photo, content,new Date(),Global.userLoginInfo.getUserId() });
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
	}
	
	//获取最近联系人
			@SuppressWarnings("static-access")  
			public static List<JSRecentContacts> getRecentContact(){
				Cursor cursor = null;
				SQLiteDatabase db=null;
				List<JSRecentContacts> list=null;

				try{
					 list=new ArrayList<JSRecentContacts>();
					 db= Global.myDBHelper.getWritableDatabase();
					 // Newest-first by the first-recorded time, so a contact updated later does
					 // not move up the list.
					 cursor = db.rawQuery("select contactsid, name, photo, content from contacts where userid ="+Global.userLoginInfo.getUserId()+" order by time desc",
							 null);
					 while (cursor.moveToNext()) {
						 JSRecentContacts JSRecentContacts=new JSRecentContacts();
						 JSRecentContacts.setConID(cursor.getString(0));
						 JSRecentContacts.setConName(cursor.getString(1));
						 JSRecentContacts.setConPhoto(cursor.getString(2));
						 JSRecentContacts.setConContent(cursor.getString(3));
				        list.add(JSRecentContacts);
				    }
				}
				finally{
					if (cursor != null)
						cursor.close();
						if (db != null && db.isOpen())
							db.close();
				}
				// An empty table gives an empty list, not null.
				return list;
			}
	
}
