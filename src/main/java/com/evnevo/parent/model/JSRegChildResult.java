/*
 * Holds a result code, a message and a list of ChildInfoList entries, each pairing a user id with
 * a group id.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSRegChildResult {
	private int result;
	private String msg;
	private List<ChildInfoList> rows;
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
	public List<ChildInfoList> getRows() {
		return rows;
	}
	public void setRows(List<ChildInfoList> rows) {
		this.rows = rows;
	}
	
	/**
	 * A non-static inner class, so instances need an enclosing JSRegChildResult; both ids read 0
	 * until set.
	 */
	public class ChildInfoList{
		private int iUserID;
		private int iGroupID;
		public int getiUserID() {
			return iUserID;
		}
		public void setiUserID(int iUserID) {
			this.iUserID = iUserID;
		}
		public int getiGroupID() {
			return iGroupID;
		}
		public void setiGroupID(int iGroupID) {
			this.iGroupID = iGroupID;
		}
		
		
	}
}
