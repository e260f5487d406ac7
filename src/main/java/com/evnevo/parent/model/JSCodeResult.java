/*
 * Carries a reply made of an int result, a msg string and a list of CodeList rows, each holding an
 * iCodeID with four text fields, all moved in and out through plain getters and setters with no
 * checks.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSCodeResult {
	private int result;
	private String msg;
	private List<CodeList> rows;

	/**
	 * Non-static inner class, so code outside JSCodeResult can only build one through an enclosing
	 * instance, as outer.new CodeList().
	 */
	public class CodeList {
		private int iCodeID;
		private String cCat;
		private String cSubCat;
		private String cCodeItem;
		private String cDesc;

		public int getiCodeID() {
			return iCodeID;
		}
		public void setiCodeID(int iCodeID) {
			this.iCodeID = iCodeID;
		}
		public String getcCat() {
			return cCat;
		}
		public void setcCat(String cCat) {
			this.cCat = cCat;
		}
		public String getcSubCat() {
			return cSubCat;
		}
		public void setcSubCat(String cSubCat) {
			this.cSubCat = cSubCat;
		}
		public String getcCodeItem() {
			return cCodeItem;
		}
		public void setcCodeItem(String cCodeItem) {
			this.cCodeItem = cCodeItem;
		}
		public String getcDesc() {
			return cDesc;
		}
		public void setcDesc(String cDesc) {
			this.cDesc = cDesc;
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
	public List<CodeList> getRows() {
		return rows;
	}
	public void setRows(List<CodeList> rows) {
		this.rows = rows;
	}
}
