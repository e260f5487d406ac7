package com.evnevo.parent.model;

import java.util.List;

/**
 * Envelope for growth records, with result, msg and rows; MediaDAO also fills one from the local
 * cache.
 */
public class JSShareMediaResult {
	private int result;
	private String msg;
	private List<ShareMediaList> rows;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public List<ShareMediaList> getRows() {
		return rows;
	}

	public void setRows(List<ShareMediaList> rows) {
		this.rows = rows;
	}
}
