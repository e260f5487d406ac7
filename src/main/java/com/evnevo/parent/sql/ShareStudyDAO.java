/*
 * Caches shared study items per user in the local sharestudy table and reads them back in several
 * shapes. saveShareStudy inserts only items whose iSharedID is not yet stored for the current
 * user, inside one transaction. getShareData returns every item, getColShareData returns only
 * collected ones, and getAllShareData groups items by calendar day for a timeline.
 * setColShareStudy flips the collection flag of an item already stored. bCollection is kept as
 * text written by String.valueOf, so the collected filter matches the string 'true'.
 */
package com.evnevo.parent.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnevo.parent.Global;
import com.evnevo.parent.model.JSShareStudyResult;
import com.evnevo.parent.model.ShareAll;
import com.evnevo.parent.model.ShareStudyList;
import com.evnevo.parent.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareStudyDAO {
	
	public static JSShareStudyResult getShareData(){
		Cursor cursor = null;
		SQLiteDatabase db = null;
		JSShareStudyResult listShareStudy = null;
		try {
			listShareStudy = new JSShareStudyResult();
			List<ShareStudyList> slist = new ArrayList<ShareStudyList>();
			db = Global.myDBHelper.getWritableDatabase();
			cursor = db
					.rawQuery(
							"select iSharedID,iType,cContent,cFileUrl,cFileName, fLongitude,fLatitude ,cAddress ,dCreationDt,bCollection,iTeacherID,cTeacherChiName,cPhotoUrl from sharestudy where userid="+Global.userLoginInfo.getUserId()+ " order by id desc",null);
			while (cursor.moveToNext()) {
				ShareStudyList listStudy = new ShareStudyList();
				listStudy.setiSharedID(cursor.getInt(0));
				listStudy.setiType(cursor.getInt(1));
				listStudy.setcContent(cursor.getString(2));
				listStudy.setcFileUrl(cursor.getString(3));
				listStudy.setcFileName(cursor.getString(4));
				listStudy.setfLongitude(cursor.getInt(5));
				listStudy.setfLatitude(cursor.getInt(6));
				listStudy.setcAddress(cursor.getString(7));
				listStudy.setdCreationDt(cursor.getString(8));
				// Boolean.valueOf yields true only for the text "true" in any letter case; null or
				// any other stored text becomes false.
				listStudy.setbCollection(Boolean.valueOf(cursor.getString(9)));
				slist.add(listStudy);
			}
			// Rows are set even when the list is empty, so callers never see null rows from this
			// method.
			listShareStudy.setRows(slist);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}

		return listShareStudy;
	}
	
	public static void saveShareStudy(List<ShareStudyList> listResult) {
		SQLiteDatabase db = null;

		try {
			db = Global.myDBHelper.getWritableDatabase();
			// All inserts of one call are committed together; if an exception escapes the loop,
			// endTransaction in finally discards every insert made so far.
			db.beginTransaction();
			for (int k = 0; k < listResult.size(); k++) {
				ShareStudyList listStudy = listResult.get(k);

				Cursor cursor = db.rawQuery(
						"select id, iSharedID from sharestudy where iSharedID="
								+ listStudy.getiSharedID() + " and userid="+Global.userLoginInfo.getUserId(), null);
				// Items already stored are left untouched, so a locally changed bCollection
				// survives a later save of the same item.
				if (cursor.getCount() <= 0) {
                    //创建时间无法解析或插入失败的记录跳过
					try{
                        // The parsed value is discarded; the call only acts as a check, since an
                        // unparseable dCreationDt throws into the empty catch and that item is
                        // skipped while the rest continue.
                        DateUtils.parse(listStudy.getdCreationDt(), "yyyy-MM-dd HH:mm:ss");
						db.execSQL(
								"insert into sharestudy(iSharedID,iType,cContent,cFileUrl,cFileName, fLongitude,fLatitude ,cAddress ,dCreationDt,bCollection,userid) values(?, ?, ?, ?, ?,?,?,?,?,?,?)",
								new Object[] { listStudy.getiSharedID(), listStudy.getiType(),
								 listStudy.getcContent(), listStudy.getcFileUrl(),listStudy.getcFileName(), listStudy.getfLongitude(),listStudy.getfLatitude() ,listStudy.getcAddress(), listStudy.getdCreationDt(),String.valueOf(listStudy.getbCollection()),Global.userLoginInfo.getUserId() });
					}catch(Exception E){
					}
				} 
				// Each lookup cursor is closed inside the loop so cursors do not pile up across a
				// long list.
				if (cursor != null)
					cursor.close();
			}

			// Must come before endTransaction, otherwise the whole batch is rolled back.
			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen())
					db.close();
			}
		}
	}

	//获取收藏数据
	public static List<ShareStudyList> getColShareData(){
		Cursor cursor = null;
		SQLiteDatabase db = null;
		List<ShareStudyList> slist = null;
		
		try{
			slist = new ArrayList<ShareStudyList>();
			db= Global.myDBHelper.getWritableDatabase();
			
			// 'true' is exactly what saveShareStudy stores for a collected item via
			// String.valueOf(true).
			cursor = db
					.rawQuery(
							"select iSharedID,iType,cContent,cFileUrl,cFileName, fLongitude,fLatitude ,cAddress ,dCreationDt,bCollection,iTeacherID,cTeacherChiName,cPhotoUrl from sharestudy where userid="+Global.userLoginInfo.getUserId()+ " and bCollection='true' order by iSharedID desc",null);
				while (cursor.moveToNext()) {
					ShareStudyList listStudy = new ShareStudyList();
					listStudy.setiSharedID(cursor.getInt(0));
					listStudy.setiType(cursor.getInt(1));
					listStudy.setcContent(cursor.getString(2));
					listStudy.setcFileUrl(cursor.getString(3));
					listStudy.setcFileName(cursor.getString(4));
					listStudy.setfLongitude(cursor.getInt(5));
					listStudy.setfLatitude(cursor.getInt(6));
					listStudy.setcAddress(cursor.getString(7));
					listStudy.setdCreationDt(cursor.getString(8));
					listStudy.setbCollection(Boolean.valueOf(cursor.getString(9)));
					slist.add(listStudy);
				}
				
		  } finally {
			if (cursor != null)
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return slist;
	}
	
	//按日期分组获取时间轴数据
	public static List<ShareAll> getAllShareData(){
		Cursor cursor = null;
		SQLiteDatabase db = null;
		List<ShareAll> listAll = null;
		
		
		try{
			listAll = new ArrayList<ShareAll>();
			db= Global.myDBHelper.getWritableDatabase();
			
			// One row per calendar day; days are ordered by the largest iSharedID they contain, so
			// the day holding the newest share comes first.
			cursor = db
					.rawQuery(
							"select date(dCreationDt) from sharestudy where userid="+Global.userLoginInfo.getUserId()+ " group by date(dCreationDt) order by max(iSharedID) desc",null);
				while (cursor.moveToNext()) {
					ShareAll slistAll = new ShareAll();
					slistAll.setdDate(cursor.getString(0));
					
					List<ShareStudyList> slist = new ArrayList<ShareStudyList>();
					
					// Runs a second query per day while the outer cursor is still open, taking
					// only items with iType greater than 1.
					Cursor cursor_ = db
							.rawQuery(
									"select iSharedID,iType,cContent,cFileUrl,cFileName, fLongitude,fLatitude ,cAddress ,dCreationDt,bCollection,iTeacherID,cTeacherChiName,cPhotoUrl from sharestudy where userid="+Global.userLoginInfo.getUserId()+" and date(dCreationDt)='"+cursor.getString(0)+"' and iType>1 order by iSharedID desc",null);
						while (cursor_.moveToNext()) {
							ShareStudyList listStudy = new ShareStudyList();
							listStudy.setiSharedID(cursor_.getInt(0));
							listStudy.setiType(cursor_.getInt(1));
							listStudy.setcContent(cursor_.getString(2));
							listStudy.setcFileUrl(cursor_.getString(3));
							listStudy.setcFileName(cursor_.getString(4));
							listStudy.setfLongitude(cursor_.getInt(5));
							listStudy.setfLatitude(cursor_.getInt(6));
							listStudy.setcAddress(cursor_.getString(7));
							listStudy.setdCreationDt(cursor_.getString(8));
							listStudy.setbCollection(Boolean.valueOf(cursor_.getString(9)));
							slist.add(listStudy);
						}
						if(cursor_ != null)
							cursor_.close();
						
					// A day whose items all have iType of 1 or less yields an empty list and is
					// left out of the timeline entirely.
					if(slist.size()>0){
						slistAll.setShareStudyAll(slist);
						listAll.add(slistAll);
					}
					
				}
				
		  } finally {
			if (cursor != null)
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return listAll;
	}
	
	
	//修改本地收藏状态
	public static void setColShareStudy(int exeID,String bCollection) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = Global.myDBHelper.getWritableDatabase();
			cursor = db.rawQuery(
					"select id, iSharedID from sharestudy where iSharedID="
							+ exeID+" and userid="+Global.userLoginInfo.getUserId(), null);
			// When no row matches, nothing is written; the flag is not inserted for an unknown
			// item.
			if (cursor.getCount() > 0) {
				// Pass "true" to make the item appear in getColShareData; any other text makes it
				// read back as not collected.
				db.execSQL("update sharestudy set bCollection = ? where iSharedID="+exeID+" and userid="+Global.userLoginInfo.getUserId(),
						new Object[] { bCollection });
			} 
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
	}

}
