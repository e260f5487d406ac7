/*
 * Holds one pushed parenting item: its ID, issuer, type ID with a matching type description, and
 * title, each behind a getter and setter. The type ID and its description are set separately, so
 * nothing keeps them consistent.
 */
package com.evnevo.parent.model;

public class EduPushList {

	private int iParentingID;
	private String cIssuer;
	private int iTypeID;
	private String cTypeDesc;
	private String cTitle;


	public int getiParentingID() {
		return iParentingID;
	}

	public void setiParentingID(int iParentingID) {
		this.iParentingID = iParentingID;
	}

	public String getcIssuer() {
		return cIssuer;
	}

	public void setcIssuer(String cIssuer) {
		this.cIssuer = cIssuer;
	}

	public int getiTypeID() {
		return iTypeID;
	}

	public void setiTypeID(int iTypeID) {
		this.iTypeID = iTypeID;
	}

	public String getcTypeDesc() {
		return cTypeDesc;
	}

	public void setcTypeDesc(String cTypeDesc) {
		this.cTypeDesc = cTypeDesc;
	}

	public String getcTitle() {
		return cTitle;
	}

	public void setcTitle(String cTitle) {
		this.cTitle = cTitle;
	}

}
