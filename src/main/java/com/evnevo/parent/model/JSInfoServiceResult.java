package com.evnevo.parent.model;

/**
 * Reply of the reminder polls: the number of new items since the last poll.
 */
public class JSInfoServiceResult {
	private int result;
	private String msg;
	private int iCount;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public int getiCount() {
		return iCount;
	}
}
