/*
 * Wraps a result: an int result code, a message and a list of rows of the nested AttenList. This
 * nested AttenList is a different class from the top-level AttenList in the same package. It adds
 * four clock-time strings, and the two types cannot be used in place of each other.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSAttenResult {

	private int result;
	private String msg;
	private List<AttenList> rows;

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

	public List<AttenList> getRows() {
		return rows;
	}

	public void setRows(List<AttenList> rows) {
		this.rows = rows;
	}

	/**
	 * A non-static inner class, so every instance needs an enclosing JSAttenResult. Inside this
	 * file the simple name AttenList means this class and hides the top-level class of the same
	 * name.
	 */
	public class AttenList {

		private String cDate;
		private int iAMStatus;
		private String cAMStatusDesc;
		private int iPMStatus;
		private String cPMStatusDesc;
		/**
		 * The morning and afternoon in and out clock times are plain Strings, separate from the
		 * status codes; nothing here checks their format or their order.
		 */
		private String cAMInClockTime;
		private String cAMOutClockTime;
		private String cPMInClockTime;
		private String cPMOutClockTime;

		public String getcDate() {
			return cDate;
		}

		public void setcDate(String cDate) {
			this.cDate = cDate;
		}

		public int getiAMStatus() {
			return iAMStatus;
		}

		public void setiAMStatus(int iAMStatus) {
			this.iAMStatus = iAMStatus;
		}

		public String getcAMStatusDesc() {
			return cAMStatusDesc;
		}

		public void setcAMStatusDesc(String cAMStatusDesc) {
			this.cAMStatusDesc = cAMStatusDesc;
		}

		public int getiPMStatus() {
			return iPMStatus;
		}

		public void setiPMStatus(int iPMStatus) {
			this.iPMStatus = iPMStatus;
		}

		public String getcPMStatusDesc() {
			return cPMStatusDesc;
		}

		public void setcPMStatusDesc(String cPMStatusDesc) {
			this.cPMStatusDesc = cPMStatusDesc;

		}

		public String getcAMInClockTime() {
			return cAMInClockTime;
		}

		public void setcAMInClockTime(String cAMInClockTime) {
			this.cAMInClockTime = cAMInClockTime;
		}

		public String getcAMOutClockTime() {
			return cAMOutClockTime;
		}

		public void setcAMOutClockTime(String cAMOutClockTime) {
			this.cAMOutClockTime = cAMOutClockTime;
		}

		public String getcPMInClockTime() {
			return cPMInClockTime;
		}

		public void setcPMInClockTime(String cPMInClockTime) {
			this.cPMInClockTime = cPMInClockTime;
		}

		public String getcPMOutClockTime() {
			return cPMOutClockTime;
		}

		public void setcPMOutClockTime(String cPMOutClockTime) {
			this.cPMOutClockTime = cPMOutClockTime;
		}

	}

}
