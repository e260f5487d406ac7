/*
 * Carries the status, message and leave-type rows of one reply; each LeaveTypeList pairs a type id
 * with its display name.
 */
package com.evnevo.parent.model;

import java.util.List;

/**
 * Envelope for leave types, with result, msg and rows.
 */
public class JSLeaveTypeResult {
	private int result;
	private String msg;
	private List<LeaveTypeList> rows;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public List<LeaveTypeList> getRows() {
		return rows;
	}

	/**
	 * Non-static inner class, so each instance belongs to an enclosing JSLeaveTypeResult.
	 */
	public class LeaveTypeList {
		private int iTypeID;
		private String cName;

		public int getiTypeID() {
			return iTypeID;
		}

		public String getcName() {
			return cName;
		}
	}
}
