package com.evnevo.parent.model;

import java.util.List;

/**
 * Envelope for leave records, with result, msg and rows.
 */
public class JSApplyResult {
	private int result;
	private String msg;
	private List<ApplyList> rows;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public List<ApplyList> getRows() {
		return rows;
	}
}
