/*
 * Mutable record of one shared study item: id, type, text, file folder and name, location,
 * address, creation time, collection flag, the author's nickname and photo, and a list of further
 * photos. The item fields have setters so a cached row can rebuild it. The author fields and
 * photoList have only getters, so a record built through the setters leaves them null.
 */
package com.evnevo.parent.model;

import java.util.List;

/**
 * One item the teachers shared, with its author and, for several pictures, the photo list.
 */
public class ShareStudyList {
	private int iSharedID;
	private int iType;
	private String cContent;
	private String cFileUrl;
	private String cFileName;
	/**
	 * Held as int, matching the integer fLongitude and fLatitude columns of the sharestudy table.
	 */
	private int fLongitude;
	private int fLatitude;
	private String cAddress;
	private String dCreationDt;
	/**
	 * Boolean object, null when unset; the sharestudy table keeps it as "true"/"false" text.
	 */
	private Boolean bCollection;
	private String cNickname;
	private String cPhotoUrl;
	private String cPhotoFileName;
	/**
	 * Null unless the reply supplied it; callers must check before iterating.
	 */
	private List<SharePhotoList> photoList;

	public int getiSharedID() {
		return iSharedID;
	}
	public void setiSharedID(int iSharedID) {
		this.iSharedID = iSharedID;
	}
	public int getiType() {
		return iType;
	}
	public void setiType(int iType) {
		this.iType = iType;
	}
	public String getcContent() {
		return cContent;
	}
	public void setcContent(String cContent) {
		this.cContent = cContent;
	}
	public String getcFileUrl() {
		return cFileUrl;
	}
	public void setcFileUrl(String cFileUrl) {
		this.cFileUrl = cFileUrl;
	}
	public String getcFileName() {
		return cFileName;
	}
	public void setcFileName(String cFileName) {
		this.cFileName = cFileName;
	}
	public int getfLongitude() {
		return fLongitude;
	}
	public void setfLongitude(int fLongitude) {
		this.fLongitude = fLongitude;
	}
	public int getfLatitude() {
		return fLatitude;
	}
	public void setfLatitude(int fLatitude) {
		this.fLatitude = fLatitude;
	}
	public String getcAddress() {
		return cAddress;
	}
	public void setcAddress(String cAddress) {
		this.cAddress = cAddress;
	}
	public String getdCreationDt() {
		return dCreationDt;
	}
	public void setdCreationDt(String dCreationDt) {
		this.dCreationDt = dCreationDt;
	}
	public Boolean getbCollection() {
		return bCollection;
	}
	public void setbCollection(Boolean bCollection) {
		this.bCollection = bCollection;
	}
	public String getcNickname() {
		return cNickname;
	}
	public String getcPhotoUrl() {
		return cPhotoUrl;
	}
	public String getcPhotoFileName() {
		return cPhotoFileName;
	}
	public List<SharePhotoList> getPhotoList() {
		return photoList;
	}
}
