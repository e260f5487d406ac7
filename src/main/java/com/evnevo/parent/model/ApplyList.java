/*
 * Holds one list entry: an ID, a code, a type with its text description, a status, a date and a
 * child's name, each behind a plain getter and setter with no validation.
 */
package com.evnevo.parent.model;

public class ApplyList {

	/**
	 * This field is a String even though its name starts with i, like the int fields; its getter
	 * and setter take and return String.
	 */
	private String iDateID;
	private int iLeaveID; // 假单ID
	private String cCode;
	private String cTypeDesc;
	private int iStatus;
	private int iType;
	private String cDate;
	
	private String cName;//儿童姓名
	
	
	
	public int getiType() {
		return iType;
	}
	public void setiType(int iType) {
		this.iType = iType;
	}
	public String getiDateID() {
		return iDateID;
	}
	public void setiDateID(String iDateID) {
		this.iDateID = iDateID;
	}
	public int getiLeaveID() {
		return iLeaveID;
	}
	public void setiLeaveID(int iLeaveID) {
		this.iLeaveID = iLeaveID;
	}
	public String getcCode() {
		return cCode;
	}
	public void setcCode(String cCode) {
		this.cCode = cCode;
	}
	public String getcTypeDesc() {
		return cTypeDesc;
	}
	public void setcTypeDesc(String cTypeDesc) {
		this.cTypeDesc = cTypeDesc;
	}
	public int getiStatus() {
		return iStatus;
	}
	public void setiStatus(int iStatus) {
		this.iStatus = iStatus;
	}
	public String getcDate() {
		return cDate;
	}
	public void setcDate(String cDate) {
		this.cDate = cDate;
	}
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}

}
