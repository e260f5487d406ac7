package com.evnevo.parent.model;

import java.util.List;

/**
 * Envelope for chat messages, with result, msg and rows.
 */
public class JSCommuMsg {
	private int result;
	private String msg;
	private List<CommuMsg> rows;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public List<CommuMsg> getRows() {
		return rows;
	}
}
