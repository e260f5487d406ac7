/*
 * Carries a reply of an int result, a msg string, a total count and a list of InformationList
 * rows, each holding notice id, title, issuer, type, class and a mark, through plain getters and
 * setters.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSInformationResult {
	private int result;
	private String msg;
	private int total;
	/**
	 * Exposed through getInformationList and setInformationList rather than getRows, so under
	 * JavaBeans naming the property is informationList while the field is named rows; the setter
	 * keeps the given reference.
	 */
	private List<InformationList> rows;

	/**
	 * Non-static inner class, so it needs an enclosing JSInformationResult instance to be created.
	 */
	public class InformationList {
		private int iNoticeID;
		private String cTitle;
		private String dCreationDt;
		private String cIssuer;
		/**
		 * An int rather than a boolean, so any value can be stored; it reads as 0 until set.
		 */
		private int bMark;
		private String cTypeDesc;
		private String cClassName;
		private int iType;
		private int iClassID;
		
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
		public String getdCreationDt() {
			return dCreationDt;
		}
		public void setdCreationDt(String dCreationDt) {
			this.dCreationDt = dCreationDt;
		}
		public String getcIssuer() {
			return cIssuer;
		}
		public void setcIssuer(String cIssuer) {
			this.cIssuer = cIssuer;
		}
		public int getbMark() {
			return bMark;
		}
		public void setbMark(int bMark) {
			this.bMark = bMark;
		}
		public String getcTypeDesc() {
			return cTypeDesc;
		}
		public void setcTypeDesc(String cTypeDesc) {
			this.cTypeDesc = cTypeDesc;
		}
		public String getcClassName() {
			return cClassName;
		}
		public void setcClassName(String cClassName) {
			this.cClassName = cClassName;
		}
		public int getiType() {
			return iType;
		}
		public void setiType(int iType) {
			this.iType = iType;
		}
		public int getiClassID() {
			return iClassID;
		}
		public void setiClassID(int iClassID) {
			this.iClassID = iClassID;
		}
	}

	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public List<InformationList> getInformationList() {
		return rows;
	}
	public void setInformationList(List<InformationList> rows) {
		this.rows = rows;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
