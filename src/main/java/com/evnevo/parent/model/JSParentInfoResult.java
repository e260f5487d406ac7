/*
 * Holds a result code, a message and a list of parent entries, each entry a ParentInfoList with
 * one parent's identity, contact and relationship fields plus a default flag; no method does more
 * than read or write one field.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSParentInfoResult {
	private int result;
	private String msg;
	/**
	 * Null until setRows is called; setRows keeps the caller's list itself, so later changes to
	 * that list show through getRows.
	 */
	private List<ParentInfoList> rows;
	
	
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
	public List<ParentInfoList> getRows() {
		return rows;
	}
	public void setRows(List<ParentInfoList> rows) {
		this.rows = rows;
	}
	
	/**
	 * A non-static inner class, so code that creates one directly needs an enclosing
	 * JSParentInfoResult, as in result.new ParentInfoList().
	 */
	public class ParentInfoList{
		private int iParentID;
		private String cParentName;
		private String cCardCode;
		private String cMobileNO;
		private String cRelationshipDesc;
		private int iRelationship;
		private int iStatus;
		private String cPhotoUrl;
		/**
		 * A primitive boolean, so an unset flag reads false; its getter is isbIsDefault, not
		 * getbIsDefault.
		 */
		private boolean bIsDefault;
		
		public int getiParentID() {
			return iParentID;
		}
		public void setiParentID(int iParentID) {
			this.iParentID = iParentID;
		}
		public String getcParentName() {
			return cParentName;
		}
		public void setcParentName(String cParentName) {
			this.cParentName = cParentName;
		}
		public String getcCardCode() {
			return cCardCode;
		}
		public void setcCardCode(String cCardCode) {
			this.cCardCode = cCardCode;
		}
		public String getcMobileNO() {
			return cMobileNO;
		}
		public void setcMobileNO(String cMobileNO) {
			this.cMobileNO = cMobileNO;
		}
		public String getcRelationshipDesc() {
			return cRelationshipDesc;
		}
		public void setcRelationshipDesc(String cRelationshipDesc) {
			this.cRelationshipDesc = cRelationshipDesc;
		}
		public int getiStatus() {
			return iStatus;
		}
		public void setiStatus(int iStatus) {
			this.iStatus = iStatus;
		}
		public String getcPhotoUrl() {
			return cPhotoUrl;
		}
		public void setcPhotoUrl(String cPhotoUrl) {
			this.cPhotoUrl = cPhotoUrl;
		}
		public boolean isbIsDefault() {
			return bIsDefault;
		}
		public void setbIsDefault(boolean bIsDefault) {
			this.bIsDefault = bIsDefault;
		}
		public int getiRelationship() {
			return iRelationship;
		}
		public void setiRelationship(int iRelationship) {
			this.iRelationship = iRelationship;
		}

	}
}
