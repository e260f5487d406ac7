/*
 * Holds one pushed notice entry: its ID, title, issuer, type description and integer type, each
 * read and written through a getter and setter with no checks. The int type and its text
 * description are separate fields, set independently of each other.
 */
package com.evnevo.parent.model;

public class InfoPushList {

	private int iNoticeID;
	private String cTitle;
	private String cIssuer;
	private String cTypeDesc;
	private int iType;

	public int getiNoticeID() {
		return iNoticeID;
	}

	public void setiNoticeID(int iNoticeID) {
		this.iNoticeID = iNoticeID;
	}

	public String getcTitle() {
		return cTitle;
	}

	public void setcTitle(String cTitle) {
		this.cTitle = cTitle;
	}

	public String getcIssuer() {
		return cIssuer;
	}

	public void setcIssuer(String cIssuer) {
		this.cIssuer = cIssuer;
	}

	public String getcTypeDesc() {
		return cTypeDesc;
	}

	public void setcTypeDesc(String cTypeDesc) {
		this.cTypeDesc = cTypeDesc;
	}

	public int getiType() {
		return iType;
	}

	public void setiType(int iType) {
		this.iType = iType;
	}

}
