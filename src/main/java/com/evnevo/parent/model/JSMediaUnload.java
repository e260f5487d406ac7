/*
 * Holds the same ten fields as JSMediaDownloaded with plain getters and setters, but the two are
 * unrelated types, so an instance of one can't be passed where the other is expected.
 */
package com.evnevo.parent.model;

public class JSMediaUnload {
	private int iType;
	private String cFileUrl;//文件路径
	private String cFileName;//文件名字
	private String cContent;
	/**
	 * Boxed Boolean with three states: true, false, or null when never set; unboxing null to
	 * boolean throws NullPointerException.
	 */
	private Boolean bCollection;
	/**
	 * Creation time stays the raw string given to the setter; nothing here parses it.
	 */
	private String dCreationDt;
	private int fLongitude;//经度
	private int fLatitude;//纬度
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
