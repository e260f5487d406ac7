/*
 * Holds one entry's user id, user, class and parent names, relationship text, a type and a time,
 * all as plain fields.
 */
package com.evnevo.parent.model;

public class PickupPushList {
	private int iUserID;
	private String cUserChiName;
	private String cClassName;
	private String cParentName;
	private String cRelationshipDesc;
	/**
	 * Typed as String although the int fields around it are not, so getiType returns text, and a
	 * caller comparing it with a number must parse it first, which throws NumberFormatException
	 * for non-numeric text.
	 */
	private String iType;
	private String cTime;
	
	public int getiUserID() {
		return iUserID;
	}
	public void setiUserID(int iUserID) {
		this.iUserID = iUserID;
	}
	public String getcUserChiName() {
		return cUserChiName;
	}
	public void setcUserChiName(String cUserChiName) {
		this.cUserChiName = cUserChiName;
	}
	public String getcClassName() {
		return cClassName;
	}
	public void setcClassName(String cClassName) {
		this.cClassName = cClassName;
	}
	public String getcParentName() {
		return cParentName;
	}
	public void setcParentName(String cParentName) {
		this.cParentName = cParentName;
	}
	public String getcRelationshipDesc() {
		return cRelationshipDesc;
	}
	public void setcRelationshipDesc(String cRelationshipDesc) {
		this.cRelationshipDesc = cRelationshipDesc;
	}
	public String getiType() {
		return iType;
	}
	public void setiType(String iType) {
		this.iType = iType;
	}
	public String getcTime() {
		return cTime;
	}
	public void setcTime(String cTime) {
		this.cTime = cTime;
	}
}
