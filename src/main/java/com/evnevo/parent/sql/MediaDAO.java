/*
 * Stores and reads the logged-in user's media records in a local SQLite database, using three
 * tables: unloadmedia, growingmedia and growcolmedia. Every method opens the writable database
 * from Global.myDBHelper, ties its SQL to the user id in Global.userLoginInfo, and closes its
 * cursors and the database in a finally block, so no connection is kept between calls. Batch saves
 * run each list in a single transaction, and the range deletes expect those same lists in
 * descending growthid order. The collection flag is stored as the text "true" or "false" and
 * turned back into a boolean on read. Creation dates are text in "yyyy-MM-dd HH:mm:ss" form, so
 * comparing or ordering them as text follows time order.
 */
package com.evnevo.parent.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnevo.parent.Global;
import com.evnevo.parent.model.GrowingAll;
import com.evnevo.parent.model.JSMediaDownloaded;
import com.evnevo.parent.model.JSMediaUnload;
import com.evnevo.parent.model.JSShareMediaResult;
import com.evnevo.parent.model.ShareMediaList;
import com.evnevo.parent.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MediaDAO { 
	
	
	/**
	 * Adds one row to unloadmedia, stamped with the current time and with collection set to the
	 * text "false". Parameters are bound through placeholders, so quotes in content or address
	 * cannot break the statement.
	 */
	public static void mediaUnload(int type, String content, int longitude,int latitude, String address, String filePath, String fileName){
		SQLiteDatabase db = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			db.execSQL("insert into unloadmedia(type,content,longitude, latitude,address,filepath,time,collection,filename,userid) values(?, ?, ?, ?, ?,?,?,?,?,?)",
					new Object[] { type, content, longitude, latitude, address, filePath,new Date(),"false" ,fileName ,Global.userLoginInfo.getUserId()});
		} finally {
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}		
		
	}
	
	/**
	 * Returns every unloadmedia row of the current user, newest local id first, or an empty list
	 * when there are none.
	 */
	public static List<JSMediaUnload> getUnloadMedia() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<JSMediaUnload> mlist = new ArrayList<JSMediaUnload>();
		try {
			db = Global.myDBHelper.getWritableDatabase();
			cursor = db.rawQuery("select id, type, content, longitude,latitude,address,filepath,time,collection,filename from unloadmedia where userid= "+ Global.userLoginInfo.getUserId() +" order by id desc",null);
			
			while (cursor.moveToNext()) {
				JSMediaUnload jm = new JSMediaUnload();
				// The local row id goes into the growth-id field, which is the key
				// removeUnloadMedia takes.
				jm.setiGrowthID(cursor.getInt(0));
				jm.setiType(cursor.getInt(1));
				jm.setcContent(cursor.getString(2));
				jm.setfLongitude(cursor.getInt(3));
				jm.setfLatitude(cursor.getInt(4));
				jm.setcAddress(cursor.getString(5));
				jm.setcFileUrl(cursor.getString(6));
				jm.setdCreationDt(cursor.getString(7));
				// Boolean.valueOf is true only for the text "true", ignoring case; "false", any
				// other text or null gives false.
				jm.setbCollection(Boolean.valueOf(cursor.getString(8)));
				jm.setcFileName(cursor.getString(9));
				mlist.add(jm);
			}			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return mlist;
	}
	
	/**
	 * Deletes one unloadmedia row by its local id, and only if it belongs to the current user.
	 */
	public static void removeUnloadMedia(int id){
		SQLiteDatabase db = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			db.execSQL("delete from unloadmedia where id="+ String.valueOf(id) +" and userid="+ Global.userLoginInfo.getUserId());
		} finally {
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}		
	}
	
	/**
	 * Reads all growingmedia rows of the current user, newest local id first, and wraps the list
	 * in a JSShareMediaResult as its rows.
	 */
	public static JSShareMediaResult getMediaData() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		JSShareMediaResult sh = new JSShareMediaResult();
		List<ShareMediaList> mlist = new ArrayList<ShareMediaList>();
		try {
			db = Global.myDBHelper.getWritableDatabase();
			cursor = db.rawQuery("select growthid,type,content,fileurl,filename, longitude,latitude ,address ,creationdt,collection from growingmedia where userid="+ Global.userLoginInfo.getUserId() +" order by id desc", null);
			
			while (cursor.moveToNext()) {
				ShareMediaList sm = new ShareMediaList();
				sm.setiGrowthID(cursor.getInt(0));
				sm.setiType(cursor.getInt(1));
				sm.setcContent(cursor.getString(2));
				sm.setcFileUrl(cursor.getString(3));
				sm.setcFileName(cursor.getString(4));
				sm.setfLongitude(cursor.getInt(5));
				sm.setfLatitude(cursor.getInt(6));
				sm.setcAddress(cursor.getString(7));
				sm.setdCreationDt(cursor.getString(8));
				sm.setbCollection(Boolean.valueOf(cursor.getString(9)));
				mlist.add(sm);
			}
			
			sh.setRows(mlist);
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return sh;
	}

	/**
	 * Deletes one growingmedia row by its local id (the id column, not growthid) for the current
	 * user.
	 */
	public static void removeMedia(int id) {
		SQLiteDatabase db = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			db.execSQL("delete from growingmedia where id="
					+ String.valueOf(id)+" and userid="+ Global.userLoginInfo.getUserId());
		} finally {
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}

	}

	/**
	 * Inserts server media items into growingmedia within one transaction.
	 */
	public static void saveDownLoadMedia(List<ShareMediaList> gmlist){
		SQLiteDatabase db = null;    
		try {
			db = Global.myDBHelper.getWritableDatabase();
			// Because every insert runs inside one transaction, the rows are written together when
			// endTransaction commits in the finally block.
			db.beginTransaction(); 
			for (int i = 0; i < gmlist.size(); i++) {
				ShareMediaList grinfo = gmlist.get(i);
				try {
					// rows whose creation date does not parse are skipped
					DateUtils.parse(grinfo.getdCreationDt(), "yyyy-MM-dd HH:mm:ss");  
					db.execSQL("insert into growingmedia(growthid,type,content,fileurl,filename, longitude,latitude ,address ,filepath,creattime,creationdt,collection,userid) values(?, ?, ?, ?, ?,?,?,?,?,?,?,?,?)",
							new Object[] {grinfo.getiGrowthID(), grinfo.getiType(), grinfo.getcContent(), grinfo.getcFileUrl(),grinfo.getcFileName(), 
							              grinfo.getfLongitude(), grinfo.getfLatitude(), grinfo.getcAddress(),"", grinfo.getdCreationDt(), grinfo.getdCreationDt(), String.valueOf(grinfo.getbCollection()),Global.userLoginInfo.getUserId()});
				} catch(Exception e){
					
				}						
			}
			// The per-row catch keeps a failed row from aborting the loop, so the transaction is
			// still marked successful and the rows that worked are committed.
			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				// endTransaction commits when setTransactionSuccessful ran; if an exception left
				// the loop early, it rolls back every insert of this call.
				db.endTransaction();
				if (db.isOpen()) {					
						db.close();					
				}
			}
		}
	}

	/**
	 * Deletes the growingmedia rows whose growthid lies between the growth ids of the list's first
	 * and last items, which clears the range before a fresh page is saved.
	 */
	public static void delGrowData(List<ShareMediaList> gmlist) {		
		SQLiteDatabase db = null;
		try {
			int startID = 0;
			int endID = 0;
			if(gmlist.size() > 0){
				// The list must be in descending growthid order. For ids 50 down to 41, the SQL
				// becomes "between 41 and 50". In ascending order the lower bound would exceed the
				// upper one and nothing would match.
				startID = gmlist.get(0).getiGrowthID();
				endID = gmlist.get(gmlist.size() - 1).getiGrowthID();
			}
			db = Global.myDBHelper.getWritableDatabase();
			// With an empty list both bounds stay 0, so only rows with growthid 0 are removed.
			db.execSQL("delete from growingmedia where growthid between "+ endID +" and "+ startID +" and userid="+ Global.userLoginInfo.getUserId());
		} finally {
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}		
	}

	/**
	 * Does the same as saveDownLoadMedia but writes into growcolmedia, with the same transaction,
	 * per-row skipping and date rules.
	 */
	public static void saveColMedia(List<ShareMediaList> gmlist) {
		SQLiteDatabase db = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			db.beginTransaction(); 
			for (int i = 0; i < gmlist.size(); i++) {
				ShareMediaList grinfo = gmlist.get(i);
				try {
					// rows whose creation date does not parse are skipped
					DateUtils.parse(grinfo.getdCreationDt(), "yyyy-MM-dd HH:mm:ss");  
					db.execSQL("insert into growcolmedia(growthid,type,content,fileurl,filename, longitude,latitude ,address ,filepath,creattime,creationdt,collection,userid) values(?, ?, ?, ?, ?,?,?,?,?,?,?,?,?)",
							new Object[] {grinfo.getiGrowthID(), grinfo.getiType(), grinfo.getcContent(), grinfo.getcFileUrl(),grinfo.getcFileName(), 
							              grinfo.getfLongitude(), grinfo.getfLatitude(), grinfo.getcAddress(),"", grinfo.getdCreationDt(), grinfo.getdCreationDt(), String.valueOf(grinfo.getbCollection()),Global.userLoginInfo.getUserId()});
				} catch(Exception e){
					
				}						
			}
			db.setTransactionSuccessful();			
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {					
						db.close();					
				}
			}
		}
	}
	
	/**
	 * Returns the current user's growingmedia rows whose collection text is exactly 'true',
	 * highest growthid first.
	 */
	public static List<JSMediaDownloaded> getColMediaData() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<JSMediaDownloaded> mlist = new ArrayList<JSMediaDownloaded>();
		try {
			db = Global.myDBHelper.getWritableDatabase();
			// The filter compares the stored text to 'true', so colDownloadedMedia must write that
			// exact lowercase text for a row to appear here.
			cursor = db.rawQuery("select growthid,type,content,fileurl,filename, longitude,latitude ,address ,creationdt,collection from growingmedia where userid="+ Global.userLoginInfo.getUserId() +" and collection='true' order by growthid desc", null);
			
			while (cursor.moveToNext()) {
				JSMediaDownloaded sm = new JSMediaDownloaded();
				sm.setiGrowthID(cursor.getInt(0));
				sm.setiType(cursor.getInt(1));
				sm.setcContent(cursor.getString(2));
				sm.setcFileUrl(cursor.getString(3));
				sm.setcFileName(cursor.getString(4));
				sm.setfLongitude(cursor.getInt(5));
				sm.setfLatitude(cursor.getInt(6));
				sm.setcAddress(cursor.getString(7));
				sm.setdCreationDt(cursor.getString(8));
				sm.setbCollection(Boolean.valueOf(cursor.getString(9)));
				mlist.add(sm);
			}	
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return mlist;
	}
	
	/**
	 * Builds one GrowingAll per calendar day: an outer query lists the distinct days, and an inner
	 * query for each day gathers its items.
	 */
	public static List<GrowingAll> getAllMediaData(){
		SQLiteDatabase db = null;
		Cursor cursor = null;	
		List<GrowingAll> growningAllList = new ArrayList<GrowingAll>();
		try {
			db = Global.myDBHelper.getWritableDatabase();
			// date() cuts the stored timestamp down to "yyyy-MM-dd". Days are ordered by the
			// highest growthid in each day, so the day with the newest server item comes first.
			cursor = db.rawQuery("select date(creattime) from growingmedia where userid="+ Global.userLoginInfo.getUserId() +" group by date(creattime) order by max(growthid) desc", null);	
			while(cursor.moveToNext()){
				
				GrowingAll ga = new GrowingAll();
				ga.setdDate(cursor.getString(0));
				
				List<JSMediaDownloaded> mlist = new ArrayList<JSMediaDownloaded>();
				// This query runs on the same connection while the outer cursor is still open. It
				// matches on creationdt rather than creattime and keeps only rows with type above
				// 1.
				Cursor gcursor = db.rawQuery("select growthid,type,content,fileurl,filename, longitude,latitude ,address ,creationdt,collection from growingmedia where userid="+ Global.userLoginInfo.getUserId() +" and date(creationdt)='"+ cursor.getString(0) +"' and type>1 order by id desc", null);
				while (gcursor.moveToNext()) {
					JSMediaDownloaded sm = new JSMediaDownloaded();
					sm.setiGrowthID(gcursor.getInt(0));
					sm.setiType(gcursor.getInt(1));
					sm.setcContent(gcursor.getString(2));
					sm.setcFileUrl(gcursor.getString(3));
					sm.setcFileName(gcursor.getString(4));
					sm.setfLongitude(gcursor.getInt(5));
					sm.setfLatitude(gcursor.getInt(6));
					sm.setcAddress(gcursor.getString(7));
					sm.setdCreationDt(gcursor.getString(8));
					sm.setbCollection(Boolean.valueOf(gcursor.getString(9)));
					mlist.add(sm);
				}	
				// Each inner cursor is closed before the next day's query, so at most two cursors
				// are open at once.
				if(gcursor != null){
					gcursor.close();
				}	
				
				// A day whose rows all have type 1 or lower ends up with an empty list and is left
				// out of the result.
				if(mlist.size() > 0){
					ga.setGrowingAllMedia(mlist);
					growningAllList.add(ga);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}   
		return growningAllList;
	}
	
	/**
	 * Does the same as delGrowData on growcolmedia. The list must again be in descending growthid
	 * order, and an empty list removes only growthid 0 rows.
	 */
	public static void delGrowColData(List<ShareMediaList> gmlist) {
		SQLiteDatabase db = null;
		try {
			int startID = 0;
			int endID = 0;
			if(gmlist.size() > 0){
				startID = gmlist.get(0).getiGrowthID();
				endID = gmlist.get(gmlist.size() - 1).getiGrowthID();
			}
			db = Global.myDBHelper.getWritableDatabase();
			db.execSQL("delete from growcolmedia where userid="+ Global.userLoginInfo.getUserId() +" and growthid between "+ endID +" and "+ startID);
		} finally {
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}	
		
	}

	/**
	 * Deletes a growcolmedia row by its local id. The SELECT only checks that the row exists for
	 * this user before the DELETE runs.
	 */
	public static void removeColMedia(int id) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			cur = db.rawQuery("select id, growthid from growcolmedia where id="+ id +" and userid="+ Global.userLoginInfo.getUserId(), null);
			if(cur.getCount() > 0){			
				db.execSQL("delete from growcolmedia where id="
						+ String.valueOf(id)+" and userid="+ Global.userLoginInfo.getUserId());
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}

	}

	/**
	 * Works like getAllMediaData() but limits both the day list and the items to growthids between
	 * startID and endID.
	 */
	public static List<GrowingAll> getAllMediaData(int startID, int endID) {
		SQLiteDatabase db = null;
		Cursor cursor = null;	
		List<GrowingAll> growningAllList = new ArrayList<GrowingAll>();
		try {
			db = Global.myDBHelper.getWritableDatabase();
			// Unlike delGrowData, the bounds go in here as given, so startID must be the smaller
			// id. For example, (41, 50) matches ids 41 to 50, while (50, 41) matches nothing.
			cursor = db.rawQuery("select date(creattime) from growingmedia where userid="+ Global.userLoginInfo.getUserId() +" and growthid between "+ startID +" and "+ endID +" group by date(creattime) order by max(growthid) desc", null);	
			while(cursor.moveToNext()){
				
				GrowingAll ga = new GrowingAll();
				ga.setdDate(cursor.getString(0));
				
				List<JSMediaDownloaded> mlist = new ArrayList<JSMediaDownloaded>();
				Cursor gcursor = db.rawQuery("select growthid,type,content,fileurl,filename, longitude,latitude ,address ,creationdt,collection from growingmedia where userid="+ Global.userLoginInfo.getUserId() +" and date(creationdt)='"+ cursor.getString(0) +"' and type>1  and growthid between "+ startID +" and "+ endID +" order by id desc", null);
				while (gcursor.moveToNext()) {
					JSMediaDownloaded sm = new JSMediaDownloaded();
					sm.setiGrowthID(gcursor.getInt(0));
					sm.setiType(gcursor.getInt(1));
					sm.setcContent(gcursor.getString(2));
					sm.setcFileUrl(gcursor.getString(3));
					sm.setcFileName(gcursor.getString(4));
					sm.setfLongitude(gcursor.getInt(5));
					sm.setfLatitude(gcursor.getInt(6));
					sm.setcAddress(gcursor.getString(7));
					sm.setdCreationDt(gcursor.getString(8));
					sm.setbCollection(Boolean.valueOf(gcursor.getString(9)));
					mlist.add(sm);
				}	
				if(gcursor != null){
					gcursor.close();
				}
				if(mlist.size() > 0){
					ga.setGrowingAllMedia(mlist);
					growningAllList.add(ga);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}   
		return growningAllList;
	}

	/**
	 * Sets the collection text on every growingmedia row of the current user with this growthid.
	 */
	public static void colDownloadedMedia(int growthID, String isColtoInt) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			cur = db.rawQuery("select id, growthid from growingmedia where growthid="+ growthID +" and userid="+ Global.userLoginInfo.getUserId(), null);
			if(cur.getCount() > 0){			
				// The value is stored exactly as passed. Readers treat only "true" as collected
				// (getColMediaData needs exact lowercase), so callers should pass "true" or
				// "false".
				db.execSQL("update growingmedia set collection = ? where growthid="
						+ growthID+" and userid="+ Global.userLoginInfo.getUserId(), new Object[] {isColtoInt});
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		
	}

	/**
	 * Reads one page of at most 29 growingmedia rows, newest creationdt first. Which time filter
	 * applies depends on which of stime and etime are empty.
	 */
	public static List<ShareMediaList> getNewGrow(String stime, String etime) {
		DateUtils.format(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<ShareMediaList> mlist = new ArrayList<ShareMediaList>();
		try {
			db = Global.myDBHelper.getWritableDatabase();
			// Passing null for stime or etime throws a NullPointerException from equals. The
			// comparisons work because "yyyy-MM-dd HH:mm:ss" text sorts in time order.
			if(!etime.equals("") && stime.equals("")){
				// Only etime is set, so the query loads the next older page: rows strictly before
				// etime.
				cursor = db.rawQuery("select growthid,type,content,fileurl,filename, longitude,latitude ,address ,creationdt,collection,id from growingmedia where userid="+ Global.userLoginInfo.getUserId() +" and creationdt <? order by creationdt desc limit 0,29", new String[] {etime});
			}else if(etime.equals("") && stime.equals("")){
				// Both are empty, so the query loads the newest page with no time bound.
				cursor = db.rawQuery("select growthid,type,content,fileurl,filename, longitude,latitude ,address ,creationdt,collection,id from growingmedia where userid="+ Global.userLoginInfo.getUserId() +" order by creationdt desc limit 0,29", null);
			}else{
				// This branch covers every other case, giving the window after stime up to and
				// including etime. For example, stime "2020-01-01 00:00:00" with etime "2020-01-02
				// 00:00:00" takes rows later than the first and no later than the second.
				cursor = db.rawQuery("select growthid,type,content,fileurl,filename, longitude,latitude ,address ,creationdt,collection,id from growingmedia where userid="+ Global.userLoginInfo.getUserId() +" and creationdt >? and creationdt <=? order by creationdt desc limit 0,29", new String[] {stime, etime});
			}
			while (cursor.moveToNext()) {
				ShareMediaList sm = new ShareMediaList();
				sm.setiGrowthID(cursor.getInt(0));
				sm.setiType(cursor.getInt(1));
				sm.setcContent(cursor.getString(2));
				sm.setcFileUrl(cursor.getString(3));
				sm.setcFileName(cursor.getString(4));
				sm.setfLongitude(cursor.getInt(5));
				sm.setfLatitude(cursor.getInt(6));
				sm.setcAddress(cursor.getString(7));
				sm.setdCreationDt(cursor.getString(8));
				sm.setbCollection(Boolean.valueOf(cursor.getString(9)));
				// Column 10 is the local row id, which updateGrow later uses to find the row
				// again.
				sm.setiID(cursor.getInt(10));
				mlist.add(sm);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return mlist;
	}

	/**
	 * Pages through growcolmedia, at most 29 rows at a time. A growthID of 0 gets the first page;
	 * any other value gets rows with a smaller growthid, so the caller passes the last growthid it
	 * has already shown.
	 */
	public static List<ShareMediaList> getColGrow(int growthID) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<ShareMediaList> mlist = new ArrayList<ShareMediaList>();
		try {
			db = Global.myDBHelper.getWritableDatabase();
			if(growthID == 0){
				cursor = db.rawQuery("select growthid,type,content,fileurl,filename, longitude,latitude ,address ,creationdt,collection,id from growcolmedia where userid="+ Global.userLoginInfo.getUserId() +" order by creationdt desc limit 0,29", null);
			} else{
				// Rows are filtered by growthid but sorted by creationdt, so the page keeps its
				// order only while the two rise together.
				cursor = db.rawQuery("select growthid,type,content,fileurl,filename, longitude,latitude ,address ,creationdt,collection,id from growcolmedia where userid="+ Global.userLoginInfo.getUserId() +" and growthid<"+ growthID +" order by creationdt desc limit 0,29", null);
			}
			while (cursor.moveToNext()) {
				ShareMediaList sm = new ShareMediaList();
				sm.setiGrowthID(cursor.getInt(0));
				sm.setiType(cursor.getInt(1));
				sm.setcContent(cursor.getString(2));
				sm.setcFileUrl(cursor.getString(3));
				sm.setcFileName(cursor.getString(4));
				sm.setfLongitude(cursor.getInt(5));
				sm.setfLatitude(cursor.getInt(6));
				sm.setcAddress(cursor.getString(7));
				sm.setdCreationDt(cursor.getString(8));
				sm.setbCollection(Boolean.valueOf(cursor.getString(9)));
				sm.setiID(cursor.getInt(10));
				mlist.add(sm);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return mlist;
	}

	/**
	 * Returns up to 29 growingmedia rows that still have growthid 0, with their local ids so
	 * updateGrow can target them.
	 */
	public static List<ShareMediaList> getUnloadGrow() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<ShareMediaList> mlist = new ArrayList<ShareMediaList>();
		try {
			db = Global.myDBHelper.getWritableDatabase();
			cursor = db.rawQuery("select growthid,type,content,fileurl,filename, longitude,latitude ,address ,creationdt,collection,id from growingmedia where growthid=0 and userid="+ Global.userLoginInfo.getUserId() +" order by growthid desc limit 0,29", null);
			while (cursor.moveToNext()) {
				ShareMediaList sm = new ShareMediaList();
				sm.setiGrowthID(cursor.getInt(0));
				sm.setiType(cursor.getInt(1));
				sm.setcContent(cursor.getString(2));
				sm.setcFileUrl(cursor.getString(3));
				sm.setcFileName(cursor.getString(4));
				sm.setfLongitude(cursor.getInt(5));
				sm.setfLatitude(cursor.getInt(6));
				sm.setcAddress(cursor.getString(7));
				sm.setdCreationDt(cursor.getString(8));
				sm.setbCollection(Boolean.valueOf(cursor.getString(9)));
				sm.setiID(cursor.getInt(10));
				mlist.add(sm);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return mlist;
	}

	/**
	 * Updates one growingmedia row found by its local id, setting the growthid, file url, file
	 * name and creation date from grInfo. The SELECT first checks that the row exists for this
	 * user.
	 */
	public static void updateGrow(ShareMediaList grInfo) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			cur = db.rawQuery("select id, growthid from growingmedia where id="+ grInfo.getiID() +" and userid="+ Global.userLoginInfo.getUserId(), null);
			if(cur.getCount() > 0){			
				// Matches on the local id and sets growthid to the value in grInfo.
				db.execSQL("update growingmedia set growthid ="+ grInfo.getiGrowthID() +",fileurl=?,filename=?,creationdt=? where id="	+ grInfo.getiID()+" and userid="+ Global.userLoginInfo.getUserId(),
						new Object[] {grInfo.getcFileUrl(), grInfo.getcFileName(), grInfo.getdCreationDt()});
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		
	}

}
