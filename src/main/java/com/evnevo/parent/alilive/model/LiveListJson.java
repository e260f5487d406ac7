/*
 * Models a list response: a result code and message, a total count, and rows of LiveList entries.
 * Each entry holds identifiers, names, a status, addresses and time values as plain fields.
 * LiveListAdapter takes a List of these entries through setData and shows each entry's name and
 * time description. Every accessor here just reads or writes its own field, with no checks or
 * conversion.
 */
package com.evnevo.parent.alilive.model;

import java.util.List;

/**
 * 这里主要时用于返回结果的json解析类
 */
public class LiveListJson {

	/**
	 * The result code and message match the two fields of IsCanPlayJson.
	 */
	private int DcCode;

	private String DcMessage;

	// 返回的总数
	private int total;

	/**
	 * The entries that LiveListAdapter displays. This is null until setRows is called.
	 */
	private List<LiveList> rows;

	public int getDcCode() {
		return DcCode;
	}

	public void setDcCode(int dcCode) {
		DcCode = dcCode;
	}

	public String getDcMessage() {
		return DcMessage;
	}

	public void setDcMessage(String dcMessage) {
		DcMessage = dcMessage;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<LiveList> getRows() {
		return rows;
	}

	public void setRows(List<LiveList> rows) {
		this.rows = rows;
	}

	// 直播列表项
	public class LiveList {

		/**
		 * LiveList is a non-static inner class, so each instance is created through an enclosing
		 * LiveListJson object. Of the fields below, the adapter shows only cName and cTimeDesc.
		 */
		private int iID;

		private String cName;

		private int iOrgID;

		private int iClassID;

		/**
		 * The only boolean field. Its getter takes the is-prefix form as isbIsParent.
		 */
		private boolean bIsParent;

		private int iTimeType;

		/**
		 * Kept as a string, with no parsing into numbers or times.
		 */
		private String cTimeParam;

		private int iStatus;

		private String cDomain;

		private String cPushAddress;

		private String cPlayAddress;

		/**
		 * Creation and update times stay as unparsed strings. Any comparison or formatting must
		 * parse them first.
		 */
		private String dCreationDt;

		private String dUpdateDt;

		private int iCreatedBy;

		private int iUpdatedBy;

		private String cOrgName;

		private String cClassName;

		private String cTimeDesc;

		private String cCreatedUser;

		/**
		 * These accessors have no validation. A setter accepts any value, including null for the
		 * string fields.
		 */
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

		public int getiOrgID() {
			return iOrgID;
		}

		public void setiOrgID(int iOrgID) {
			this.iOrgID = iOrgID;
		}

		public int getiClassID() {
			return iClassID;
		}

		public void setiClassID(int iClassID) {
			this.iClassID = iClassID;
		}

		public boolean isbIsParent() {
			return bIsParent;
		}

		public void setbIsParent(boolean bIsParent) {
			this.bIsParent = bIsParent;
		}

		public int getiTimeType() {
			return iTimeType;
		}

		public void setiTimeType(int iTimeType) {
			this.iTimeType = iTimeType;
		}

		public String getcTimeParam() {
			return cTimeParam;
		}

		public void setcTimeParam(String cTimeParam) {
			this.cTimeParam = cTimeParam;
		}

		public int getiStatus() {
			return iStatus;
		}

		public void setiStatus(int iStatus) {
			this.iStatus = iStatus;
		}

		public String getcDomain() {
			return cDomain;
		}

		public void setcDomain(String cDomain) {
			this.cDomain = cDomain;
		}

		public String getcPushAddress() {
			return cPushAddress;
		}

		public void setcPushAddress(String cPushAddress) {
			this.cPushAddress = cPushAddress;
		}

		public String getcPlayAddress() {
			return cPlayAddress;
		}

		public void setcPlayAddress(String cPlayAddress) {
			this.cPlayAddress = cPlayAddress;
		}

		public String getdCreationDt() {
			return dCreationDt;
		}

		public void setdCreationDt(String dCreationDt) {
			this.dCreationDt = dCreationDt;
		}

		public String getdUpdateDt() {
			return dUpdateDt;
		}

		public void setdUpdateDt(String dUpdateDt) {
			this.dUpdateDt = dUpdateDt;
		}

		public int getiCreatedBy() {
			return iCreatedBy;
		}

		public void setiCreatedBy(int iCreatedBy) {
			this.iCreatedBy = iCreatedBy;
		}

		public int getiUpdatedBy() {
			return iUpdatedBy;
		}

		public void setiUpdatedBy(int iUpdatedBy) {
			this.iUpdatedBy = iUpdatedBy;
		}

		public String getcOrgName() {
			return cOrgName;
		}

		public void setcOrgName(String cOrgName) {
			this.cOrgName = cOrgName;
		}

		public String getcClassName() {
			return cClassName;
		}

		public void setcClassName(String cClassName) {
			this.cClassName = cClassName;
		}

		public String getcTimeDesc() {
			return cTimeDesc;
		}

		public void setcTimeDesc(String cTimeDesc) {
			this.cTimeDesc = cTimeDesc;
		}

		public String getcCreatedUser() {
			return cCreatedUser;
		}

		public void setcCreatedUser(String cCreatedUser) {
			this.cCreatedUser = cCreatedUser;
		}
	}
}
