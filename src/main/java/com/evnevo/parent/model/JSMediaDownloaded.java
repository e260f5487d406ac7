/*
 * Carries one media record of ten fields, a type code, file URL and name, text content, a
 * collection flag, creation time, longitude, latitude, address and an iGrowthID, through plain
 * getters and setters with no checks.
 */
package com.evnevo.parent.model;

public class JSMediaDownloaded {
	private int iType;
	private String cFileUrl;
	private String cFileName;
	private String cContent;
	/**
	 * Boxed Boolean, so it has three states: true, false, or null when never set; unboxing a null
	 * into a boolean throws NullPointerException.
	 */
	private Boolean bCollection;
	private String dCreationDt;
	/**
	 * fLongitude and fLatitude are ints that default to 0, so a position never set reads as 0, 0.
	 */
	private int fLongitude;
	private int fLatitude;
	private String cAddress;
    private int iGrowthID;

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
	public String getcContent() {
		return cContent;
	}
	public void setcContent(String cContent) {
		this.cContent = cContent;
	}
	public Boolean getbCollection() {
		return bCollection;
	}
	public void setbCollection(Boolean bCollection) {
		this.bCollection = bCollection;
	}
	public String getdCreationDt() {
		return dCreationDt;
	}
	public void setdCreationDt(String dCreationDt) {
		this.dCreationDt = dCreationDt;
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

}
