package com.evnevo.parent.model;

/**
 * Reply of the pickup card check, with the id of the accepted card.
 */
public class JSRegCardResult {
	private int result;
	private String msg;
	private int iCardID;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public int getiCardID() {
		return iCardID;
	}
}
