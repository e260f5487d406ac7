/*
 * Mutable record of one growth entry: server id, type, text, file folder and name, location,
 * address, creation time and a collection flag, plus iID for the local row. Every field has a
 * getter and a setter, so the same object can be filled from a server reply or from a cached row.
 */
package com.evnevo.parent.model;

/**
 * One growth record. iID is the local growingmedia row id and is not sent by the server.
 */
public class ShareMediaList {
	private int iGrowthID;
	private int iType;
	private String cContent;
	private String cFileUrl;
	private String cFileName;
	/**
	 * Held as int, matching the integer longitude and latitude columns of the growingmedia and
	 * growcolmedia tables.
	 */
	private int fLongitude;
	private int fLatitude;
	private String cAddress;
	private String dCreationDt;
	/**
	 * A Boolean object, so it is null when unset, while the primitive fields default to 0; the
	 * tables store this flag as "true"/"false" text.
	 */
	private Boolean bCollection;
	/**
	 * Stays 0 for entries built from a server reply until a local row id is assigned.
	 */
	private int iID;

	public int getiGrowthID() {
		return iGrowthID;
	}
	public void setiGrowthID(int iGrowthID) {
		this.iGrowthID = iGrowthID;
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
	public int getiID() {
		return iID;
	}
	public void setiID(int iID) {
		this.iID = iID;
	}
}
