/*
 * Wraps a list result: a status code, a message, a total count and a list of ADList rows. total is
 * its own field and is not derived from rows, so it can differ from rows.size(). ADList is a
 * non-static inner class, so each instance belongs to an enclosing JSADResult and cannot be
 * created with new without one.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSADResult {

	/**
	 * The field names start with capitals while the accessors are getDcCode/setDcCode and
	 * getDcMessage/setDcMessage, so the field-name and property-name spellings differ.
	 */
	private int DcCode;
	private String DcMessage;
	private int total;
	private List<ADList> rows;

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

	public List<ADList> getRows() {
		return rows;
	}

	public void setRows(List<ADList> rows) {
		this.rows = rows;
	}

	/**
	 * Has the same ten fields and accessors as Advertisement, but the two share no type; moving a
	 * value between them means copying it field by field.
	 */
	public class ADList {

		private String cCardCode; // 卡编号
		private int iADID; // 广告ID
		private String cName; // 广告名称
		private int iADType; // 广告类型
		private int iDuration; // 广告播放时长
		private String cValue; // 广告内容
		private String cUrl; // 外链
		private String cFileName; // 文件名称
		private String cFileUrl; // 文件URL
		private int iCurrShow; // 广告状态

		public String getcCardCode() {
			return cCardCode;
		}

		public void setcCardCode(String cCardCode) {
			this.cCardCode = cCardCode;
		}

		public int getiADID() {
			return iADID;
		}

		public void setiADID(int iADID) {
			this.iADID = iADID;
		}

		public String getcName() {
			return cName;
		}

		public void setcName(String cName) {
			this.cName = cName;
		}

		public int getiADType() {
			return iADType;
		}

		public void setiADType(int iADType) {
			this.iADType = iADType;
		}

		public int getiDuration() {
			return iDuration;
		}

		public void setiDuration(int iDuration) {
			this.iDuration = iDuration;
		}

		public String getcValue() {
			return cValue;
		}

		public void setcValue(String cValue) {
			this.cValue = cValue;
		}

		public String getcUrl() {
			return cUrl;
		}

		public void setcUrl(String cUrl) {
			this.cUrl = cUrl;
		}

		public String getcFileName() {
			return cFileName;
		}

		public void setcFileName(String cFileName) {
			this.cFileName = cFileName;
		}

		public String getcFileUrl() {
			return cFileUrl;
		}

		public void setcFileUrl(String cFileUrl) {
			this.cFileUrl = cFileUrl;
		}

		public int getiCurrShow() {
			return iCurrShow;
		}

		public void setiCurrShow(int iCurrShow) {
			this.iCurrShow = iCurrShow;
		}

	}

}
