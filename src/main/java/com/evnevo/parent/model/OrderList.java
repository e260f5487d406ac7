/*
 * Holds one entry's identifier, name, image, text, type, ordering, reference and organization
 * fields; every accessor just reads or writes its field, and no validation runs.
 */
package com.evnevo.parent.model;

public class OrderList {
	private int iID;
	private String cName;
	private String cImage;
	private String cSimple;
	private String cDescription;
	/**
	 * The type is kept twice, as the int iType and as the text cTypeDesc; setting one does not
	 * update the other.
	 */
	private int iType;
	private String cTypeDesc;
	/**
	 * Stored as given; this class neither sorts by it nor checks it for duplicates.
	 */
	private int iOrderNo;
	private int iRefType;
	/**
	 * A long, unlike the int ids around it, so values above Integer.MAX_VALUE (2147483647) fit
	 * here but would not fit iID or iOrgID.
	 */
	private long iRefObject;
	private int iOrgID;
	private String cTip;
	private String cOrgName;
	
	
	public int getiID() {
		return iID;
	}
	public void setiID(int iID) {
		this.iID = iID;
	}
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	public String getcImage() {
		return cImage;
	}
	public void setcImage(String cImage) {
		this.cImage = cImage;
	}
	public String getcSimple() {
		return cSimple;
	}
	public void setcSimple(String cSimple) {
		this.cSimple = cSimple;
	}
	public String getcDescription() {
		return cDescription;
	}
	public void setcDescription(String cDescription) {
		this.cDescription = cDescription;
	}
	public int getiType() {
		return iType;
	}
	public void setiType(int iType) {
		this.iType = iType;
	}
	public String getcTypeDesc() {
		return cTypeDesc;
	}
	public void setcTypeDesc(String cTypeDesc) {
		this.cTypeDesc = cTypeDesc;
	}
	public int getiOrderNo() {
		return iOrderNo;
	}
	public void setiOrderNo(int iOrderNo) {
		this.iOrderNo = iOrderNo;
	}
	public int getiRefType() {
		return iRefType;
	}
	public void setiRefType(int iRefType) {
		this.iRefType = iRefType;
	}
	public long getiRefObject() {
		return iRefObject;
	}
	public void setiRefObject(long iRefObject) {
		this.iRefObject = iRefObject;
	}
	public int getiOrgID() {
		return iOrgID;
	}
	public void setiOrgID(int iOrgID) {
		this.iOrgID = iOrgID;
	}
	public String getcTip() {
		return cTip;
	}
	public void setcTip(String cTip) {
		this.cTip = cTip;
	}
	public String getcOrgName() {
		return cOrgName;
	}
	public void setcOrgName(String cOrgName) {
		this.cOrgName = cOrgName;
	}
}
