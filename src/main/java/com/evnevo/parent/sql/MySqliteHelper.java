/*
 * Creates and upgrades the app's SQLite schema. onCreate builds all ten tables at once. onUpgrade
 * drops every name in TABLES and then calls onCreate, so any version change discards all stored
 * rows, params, tips and unread messages rather than migrating them.
 */
package com.evnevo.parent.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database with the tables of every DAO in this package. Times and dates are stored
 * as "yyyy-MM-dd HH:mm:ss" text and collection flags as "true"/"false".
 */
public class MySqliteHelper extends SQLiteOpenHelper {

	/**
	 * Must list every table onCreate makes: a table left out would survive the drops, and its
	 * create statement, which has no "if not exists", would then fail the upgrade.
	 */
	private static final String[] TABLES = { "user", "contacts", "unloadmedia", "growingmedia",
			"growcolmedia", "sharestudy", "log", "params", "tips", "unreadmsg" };

	public MySqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table user(did text, userid text, username text, kindname text, classname text, password text, "
				+ "auto integer, userloginname text, logourl text, menu text not null default '', code text, mobile text)");
		db.execSQL("create table contacts(id integer primary key autoincrement, contactsid text, name text, photo text, "
				+ "content text, time text, userid text)");
		db.execSQL("create table unloadmedia(id integer primary key autoincrement, type integer, content text, "
				+ "longitude integer, latitude integer, address text, filepath text, time text, collection text, "
				+ "filename text, userid text)");
		// One shared column list, so growingmedia and growcolmedia always have identical schemas.
		String media = "(id integer primary key autoincrement, growthid integer, type integer, content text, "
				+ "fileurl text, filename text, longitude integer, latitude integer, address text, filepath text, "
				+ "creattime text, creationdt text, collection text, userid text)";
		db.execSQL("create table growingmedia" + media);
		db.execSQL("create table growcolmedia" + media);
		db.execSQL("create table sharestudy(id integer primary key autoincrement, iSharedID integer, iType integer, "
				+ "cContent text, cFileUrl text, cFileName text, fLongitude integer, fLatitude integer, cAddress text, "
				+ "dCreationDt text, bCollection text, iTeacherID integer, cTeacherChiName text, cPhotoUrl text, userid text)");
		db.execSQL("create table log(id integer primary key autoincrement, type integer, content text, time text, tag text)");
		// name is the primary key, which is what lets insert or replace in MsgServiceDAO.setParams
		// overwrite an earlier value instead of adding a row.
		db.execSQL("create table params(name text primary key, value text)");
		// One row per saved count; the unread total of a kind is the sum of its rows, and deleting
		// a kind's rows resets it to zero.
		db.execSQL("create table tips(id integer primary key autoincrement, kind integer, count integer)");
		db.execSQL("create table unreadmsg(id integer primary key autoincrement, senderid integer, username text, "
				+ "message text, type integer, userid text)");
	}

	/**
	 * Each caller gets its own reference, so a DAO's close() ends only its own use and never that
	 * of another thread (the background polls use the database alongside the screens).
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		db.acquireReference();
		return db;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("drop table if exists " + table);
		}
		// Rebuilds the empty schema within the same upgrade call, after every table has been
		// dropped.
		onCreate(db);
	}
}
