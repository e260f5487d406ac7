package com.evnevo.parent.model;

/**
 * Element of the auth reply's StudentList: a child of the logged-in parent.
 */
public class StudentList {
	private int iUserID;
	private String cUserChiName;

	public int getiUserID() {
		return iUserID;
	}

	public String getcUserChiName() {
		return cUserChiName;
	}
}
