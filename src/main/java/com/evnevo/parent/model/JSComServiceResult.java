/*
 * Carries a reply of an int result, a msg string and a list of ComServiceList rows, each holding
 * message, sender, receiver, tip and photo fields, passed through plain getters and setters with
 * no checks or conversion.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSComServiceResult {
	private int result;
	private String msg;
	/**
	 * Stays null until setRows is called, and setRows keeps the given list reference itself, so
	 * later changes to that list show through getRows.
	 */
	private List<ComServiceList> rows;

	/**
	 * Non-static inner class, so an instance needs an enclosing JSComServiceResult; its int fields
	 * read as 0 until set, which can't be told apart from a real 0.
	 */
	public class ComServiceList {
		private int iMessageID;
		private String cMessage;
		private int iType;
        private int iTipID;
        private int iSenderID;
        private int iReceiverID;
        private int iTipCount;
		/**
		 * Kept as the raw string handed to the setter; nothing here parses or checks its format.
		 */
		private String dCreationDt;
		private String cUserChiName;
		/**
		 * cPhotoUrl and cPhotoFileName are stored as two separate strings; nothing in this class
		 * joins them into one path.
		 */
		private String cPhotoUrl;
		private String cPhotoFileName;

		public int getiTipID() {
			return iTipID;
		}
		public void setiTipID(int iTipID) {
			this.iTipID = iTipID;
		}
		public int getiSenderID() {
			return iSenderID;
		}
		public void setiSenderID(int iSenderID) {
			this.iSenderID = iSenderID;
		}
		public int getiReceiverID() {
			return iReceiverID;
		}
		public void setiReceiverID(int iReceiverID) {
			this.iReceiverID = iReceiverID;
		}
		public int getiTipCount() {
			return iTipCount;
		}
		public void setiTipCount(int iTipCount) {
			this.iTipCount = iTipCount;
		}
		public int getiMessageID() {
			return iMessageID;
		}
		public void setiMessageID(int iMessageID) {
			this.iMessageID = iMessageID;
		}
		public int getiType() {
			return iType;
		}
		public void setiType(int iType) {
			this.iType = iType;
		}
		public String getdCreationDt() {
			return dCreationDt;
		}
		public void setdCreationDt(String dCreationDt) {
			this.dCreationDt = dCreationDt;
		}
		public String getcMessage() {
			return cMessage;
		}
		public void setcMessage(String cMessage) {
			this.cMessage = cMessage;
		}
		public String getcUserChiName() {
			return cUserChiName;
		}
		public void setcUserChiName(String cUserChiName) {
			this.cUserChiName = cUserChiName;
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
	public List<ComServiceList> getRows() {
		return rows;
	}
	public void setRows(List<ComServiceList> rows) {
		this.rows = rows;
	}
}
