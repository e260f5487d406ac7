/*
 * Carries a reply of an int result, a msg string, a total count and a list of EducationList rows,
 * each holding title, issuer, type text, creation time, a mark and photo fields, through plain
 * getters and setters.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSEducationResult {

	private int result;
	private String msg;
	/**
	 * Set on its own and never derived from rows.size(), so callers must not assume the two match.
	 */
	private int total;
	private List<EducationList> rows;

	/**
	 * Non-static inner class, so outside code must create it through an enclosing
	 * JSEducationResult instance.
	 */
	public class EducationList {
		private int iParentingID;
		private String cTypeDesc;
		private String cTitle;
		private String cIssuer;
		private String dCreationDt;
		/**
		 * An int, not a boolean, so any int value can be stored, and it reads as 0 until set.
		 */
		private int bMark;
		private String cPhotoUrl;
		private String cPhotoFileName;

		public int getiParentingID() {
			return iParentingID;
		}

		public void setiParentingID(int iParentingID) {
			this.iParentingID = iParentingID;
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

		public String getcPhotoUrl() {
			return cPhotoUrl;
		}

		public void setcPhotoUrl(String cPhotoUrl) {
			this.cPhotoUrl = cPhotoUrl;
		}

		public String getcPhotoFileName() {
			return cPhotoFileName;
		}

		public void setcPhotoFileName(String cPhotoFileName) {
			this.cPhotoFileName = cPhotoFileName;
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

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<EducationList> getRows() {
		return rows;
	}

	public void setRows(List<EducationList> rows) {
		this.rows = rows;
	}

}
