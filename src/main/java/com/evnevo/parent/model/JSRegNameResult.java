package com.evnevo.parent.model;

/**
 * Reply of a registration, with the id of the new user.
 */
public class JSRegNameResult {
	private int result;
	private String msg;
	private String iUserID;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public String getiUserID() {
		return iUserID;
	}
}
