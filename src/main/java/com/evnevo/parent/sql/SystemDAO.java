/*
 * Keeps the signed-in account in a local SQLite user table and restores it into Global shared
 * state. bindingUser wipes the table and writes one row from Global.userLoginInfo and
 * Global.menuDataList, storing the menu codes as one comma-joined string. hasBinding, autoLogin
 * and isExist read a row back into Global.userLoginInfo and Global.iChildID, and the first two
 * split the menu string back into MenuList entries. Each method opens its own database from
 * Global.myDBHelper and closes the cursor and database in finally, even when a query throws.
 */
package com.evnevo.parent.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnevo.parent.Global;
import com.evnevo.parent.model.MenuList;

import java.util.ArrayList;

public class SystemDAO {

	/**
	 * Returns true only when an auto=1 row was stored for this device's Android id; on a match it
	 * fills the login info and appends the stored menu codes to the existing Global.menuDataList
	 * without clearing it first.
	 */
	public static boolean hasBinding(Context ctx) {
		boolean bChecked = false;
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {

			db = Global.myDBHelper.getWritableDatabase();
			cur = db.rawQuery(
					"select did, userid, username, kindname, classname ,password,auto,userloginname,logourl,menu,code,mobile from user "
							+ "where did=? and auto=1",
					new String[] { Global.getAndroid_Id(ctx) });
			// Only the first matching row is read; the column indexes follow the select list, from
			// did at 0 through mobile at 11.
			if (cur.getCount() > 0) {
				cur.moveToNext();
				Global.userLoginInfo.setUserId(cur.getString(1));
				Global.userLoginInfo.setUserName(cur.getString(2));
				Global.userLoginInfo.setKindName(cur.getString(3));
				Global.userLoginInfo.setClassName(cur.getString(4));
				Global.userLoginInfo.setPassword(cur.getString(5));
				Global.userLoginInfo.setAuto(cur.getInt(6));
				Global.userLoginInfo.setUserLoginName(cur.getString(7));
				Global.userLoginInfo.setLogoUrl(cur.getString(8));
				Global.userLoginInfo.setcCode(cur.getString(10));
				Global.userLoginInfo.setcMobile(cur.getString(11));
				// The user id must be a decimal integer string, or parseInt throws
				// NumberFormatException through finally after the earlier setters have already
				// run.
				Global.iChildID = Integer.parseInt(cur.getString(1));
				if (!cur.getString(9).equals("")) {

					// A menu value of "a,b,c" yields three MenuList entries with codes a, b and c;
					// an empty string adds none.
					String[] menu = (cur.getString(9)).split(",");

					for (int j = 0; j < menu.length; j++) {
						MenuList menulist = new MenuList();
						menulist.setcCode(menu[j]);
						Global.menuDataList.add(menulist);
					}
				}
				bChecked = true;
			}
		} finally {
			if (cur != null)
				cur.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return bChecked;
	}

	/**
	 * Like hasBinding but ignores the device id and takes the first auto=1 row; it replaces
	 * Global.menuDataList with a fresh list, so codes from an earlier session are dropped.
	 */
	public static boolean autoLogin(Context ctx) {
		boolean bChecked = false;
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {

			db = Global.myDBHelper.getWritableDatabase();

			cur = db.rawQuery(
					"select did, userid, username, kindname, classname,password,auto,userloginname,logourl,menu,code,mobile from user "
							+ "where auto=1", null);
			if (cur.getCount() > 0) {
				cur.moveToNext();
				Global.userLoginInfo.setUserId(cur.getString(1));
				Global.userLoginInfo.setUserName(cur.getString(2));
				Global.userLoginInfo.setKindName(cur.getString(3));
				Global.userLoginInfo.setClassName(cur.getString(4));
				Global.userLoginInfo.setPassword(cur.getString(5));
				Global.userLoginInfo.setAuto(cur.getInt(6));
				Global.userLoginInfo.setUserLoginName(cur.getString(7));
				Global.userLoginInfo.setLogoUrl(cur.getString(8));
				Global.iChildID = Integer.parseInt(cur.getString(1));
				Global.userLoginInfo.setcCode(cur.getString(10));
				Global.userLoginInfo.setcMobile(cur.getString(11));
				Global.menuDataList = new ArrayList<MenuList>();

				if (!cur.getString(9).equals("")) {

					String[] menu = (cur.getString(9)).split(",");

					for (int j = 0; j < menu.length; j++) {
						MenuList menulist = new MenuList();
						menulist.setcCode(menu[j]);
						Global.menuDataList.add(menulist);
					}
				}
				bChecked = true;
			}
		} finally {
			if (cur != null)
				cur.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return bChecked;
	}

	/**
	 * Reports whether any row exists, whatever its auto flag or device id, and loads only the
	 * identity columns, leaving menu, code and mobile as they were.
	 */
	public static boolean isExist(Context ctx) {
		boolean bExist = false;
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {

			db = Global.myDBHelper.getWritableDatabase();
			cur = db.rawQuery(
					"select did, userid, username, kindname, classname,password,auto,userloginname,logourl "
							+ "from user", null);
			if (cur.getCount() > 0) {
				cur.moveToNext();
				Global.userLoginInfo.setUserId(cur.getString(1));
				Global.userLoginInfo.setUserName(cur.getString(2));
				Global.userLoginInfo.setKindName(cur.getString(3));
				Global.userLoginInfo.setClassName(cur.getString(4));
				Global.userLoginInfo.setPassword(cur.getString(5));
				Global.userLoginInfo.setAuto(cur.getInt(6));
				Global.userLoginInfo.setUserLoginName(cur.getString(7));
				Global.userLoginInfo.setLogoUrl(cur.getString(8));
				Global.iChildID = Integer.parseInt(cur.getString(1));
				bExist = true;
			}
		} finally {
			if (cur != null)
				cur.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return bExist;
	}

	public static void userLogout(Context ctx) {
		SQLiteDatabase db = null;
		try {

			db = Global.myDBHelper.getWritableDatabase();
			db.execSQL("delete from user");

		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	public static void bindingUser(Context ctx) {
		SQLiteDatabase db = null;
		try {

			db = Global.myDBHelper.getWritableDatabase();
			// Deleting first keeps the table to the single row inserted below, which is the row
			// the readers take as their first result.
			db.execSQL("delete from user");
			String menu = "";
			if (Global.menuDataList != null) {
				for (int i = 0; i < Global.menuDataList.size(); i++) {
					menu = menu + Global.menuDataList.get(i).getcCode() + ",";
				}
			}
			// Codes a and b build "a,b," and the trailing comma is trimmed to "a,b"; a null or
			// empty menu list stores "", which the readers treat as no menu.
			if (menu.endsWith(",")) {
				menu = menu.substring(0, menu.length() - 1);
			}
			db.execSQL(
					"insert into user(did, userid, username, kindname, classname,password,auto,userloginname,logourl,menu,code,mobile) "
							+ "values(?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?)",
					new Object[] { Global.getAndroid_Id(ctx),
							Global.userLoginInfo.getUserId(),
							Global.userLoginInfo.getUserName(),
							Global.userLoginInfo.getKindName(),
							Global.userLoginInfo.getClassName(),
							Global.userLoginInfo.getPassword(),
							Global.userLoginInfo.getAuto(),
							Global.userLoginInfo.getUserLoginName(),
							Global.userLoginInfo.getLogoUrl(), menu,
							Global.userLoginInfo.getcCode(),
							Global.userLoginInfo.getcMobile() });
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	public static void updateLogin(Context ctx) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {

			db = Global.myDBHelper.getWritableDatabase();
			cur = db.rawQuery(
					"select did, userid, username, kindname, classname,password,auto,userloginname,logourl "
							+ "from user where auto=1", null);
			// The select only checks that an auto=1 row exists; the update then rewrites userid on
			// every auto=1 row.
			if (cur.getCount() > 0) {
				db.execSQL("update user set userid = ? where auto=1",
						new Object[] { Global.userLoginInfo.getUserId() });
			}
		} finally {
			if (cur != null)
				cur.close();
			if (db != null && db.isOpen())
				db.close();
		}
	}

}
