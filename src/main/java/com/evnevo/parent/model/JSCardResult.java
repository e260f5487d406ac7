/*
 * Wraps a result: an int result code, a message and a list of rows of the nested CardList. Each
 * row holds a card code and ID, a parent's name, a photo file name and URL, and a card status.
 * CardList is a non-static inner class, so every instance needs an enclosing JSCardResult.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSCardResult {

	private int result;
	private String msg;
	private List<CardList> rows;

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

	public List<CardList> getRows() {
		return rows;
	}

	public void setRows(List<CardList> rows) {
		this.rows = rows;
	}

	public class CardList {

		/**
		 * The card code is a String and the card ID an int; both are stored, and nothing here
		 * links one to the other.
		 */
		private String cCardCode; // 卡号
		private int iCardID; // 卡ID
		private String cParentName; // 家长姓名
		private String cParentPhotoFileName; // 家长头像文件名称
		private String cParentPhotoUrl; // 家长头像URL
		/**
		 * Status is a bare int with no named values in this class, and it reads 0 until set.
		 */
		private int iStatus; // 卡状态

		public String getcCardCode() {
			return cCardCode;
		}

		public void setcCardCode(String cCardCode) {
			this.cCardCode = cCardCode;
		}

		public int getiCardID() {
			return iCardID;
		}

		public void setiCardID(int iCardID) {
			this.iCardID = iCardID;
		}

		public String getcParentName() {
			return cParentName;
		}

		public void setcParentName(String cParentName) {
			this.cParentName = cParentName;
		}

		public String getcParentPhotoFileName() {
			return cParentPhotoFileName;
		}

		public void setcParentPhotoFileName(String cParentPhotoFileName) {
			this.cParentPhotoFileName = cParentPhotoFileName;
		}

		public String getcParentPhotoUrl() {
			return cParentPhotoUrl;
		}

		public void setcParentPhotoUrl(String cParentPhotoUrl) {
			this.cParentPhotoUrl = cParentPhotoUrl;
		}

		public int getiStatus() {
			return iStatus;
		}

		public void setiStatus(int iStatus) {
			this.iStatus = iStatus;
		}

	}

}
