/*
 * Carries a reply of a DcCode status, a DcMessage text, a total count and a list of
 * MyPayServiceList rows, each holding product, parameter, begin and end times, a length, a
 * reference object, a validity flag and a description, through plain getters and setters.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSMyPayServiceResult {
	private int DcCode;
	private String DcMessage;
	private int total;
	private List<MyPayServiceList> rows;

	public class MyPayServiceList {
		private int iID;
		private int iUserID;
		private int iProductID;
		private String cProductName;
		private int iProductType;
		private int iParamID;
		private String cParamName;
		/**
		 * dBegimTm and dEndTm are raw strings; nothing checks their format or that the end comes
		 * after the begin.
		 */
		private String dBegimTm;
		private String dEndTm;
		/**
		 * Stored on its own, not computed from the begin and end times.
		 */
		private int iLength;
		private int iRefObject;
		/**
		 * Boxed Boolean with three states: true, false, or null when never set; unboxing null to
		 * boolean throws NullPointerException.
		 */
		private Boolean bIsVaild;
		private String cDesc;

		public int getiID() {
			return iID;
		}

		public void setiID(int iID) {
			this.iID = iID;
		}

		public int getiUserID() {
			return iUserID;
		}

		public void setiUserID(int iUserID) {
			this.iUserID = iUserID;
		}

		public int getiProductID() {
			return iProductID;
		}

		public void setiProductID(int iProductID) {
			this.iProductID = iProductID;
		}

		public String getcProductName() {
			return cProductName;
		}

		public void setcProductName(String cProductName) {
			this.cProductName = cProductName;
		}

		public int getiProductType() {
			return iProductType;
		}

		public void setiProductType(int iProductType) {
			this.iProductType = iProductType;
		}

		public int getiParamID() {
			return iParamID;
		}

		public void setiParamID(int iParamID) {
			this.iParamID = iParamID;
		}

		public String getcParamName() {
			return cParamName;
		}

		public void setcParamName(String cParamName) {
			this.cParamName = cParamName;
		}

		public String getdBegimTm() {
			return dBegimTm;
		}

		public void setdBegimTm(String dBegimTm) {
			this.dBegimTm = dBegimTm;
		}

		public String getdEndTm() {
			return dEndTm;
		}

		public void setdEndTm(String dEndTm) {
			this.dEndTm = dEndTm;
		}

		public int getiLength() {
			return iLength;
		}

		public void setiLength(int iLength) {
			this.iLength = iLength;
		}

		public int getiRefObject() {
			return iRefObject;
		}

		public void setiRefObject(int iRefObject) {
			this.iRefObject = iRefObject;
		}

		public Boolean getbIsVaild() {
			return bIsVaild;
		}

		public void setbIsVaild(Boolean bIsVaild) {
			this.bIsVaild = bIsVaild;
		}

		public String getcDesc() {
			return cDesc;
		}

		public void setcDesc(String cDesc) {
			this.cDesc = cDesc;
		}
	}

	public int getDcCode() {
		return DcCode;
	}

	/**
	 * Parameter dcCode differs in case from field DcCode, so no this is needed.
	 */
	public void setDcCode(int dcCode) {
		DcCode = dcCode;
	}

	public String getDcMessage() {
		return DcMessage;
	}

	public void setDcMessage(String dcMessage) {
		DcMessage = dcMessage;
	}

	/**
	 * Set independently of rows, so it may not equal rows.size().
	 */
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<MyPayServiceList> getRows() {
		return rows;
	}

	public void setRows(List<MyPayServiceList> rows) {
		this.rows = rows;
	}
}
