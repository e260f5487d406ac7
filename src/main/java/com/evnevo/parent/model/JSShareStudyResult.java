package com.evnevo.parent.model;

import java.util.List;

/**
 * Envelope for shared study items, with result, msg and rows; ShareStudyDAO also fills one from
 * the local cache.
 */
public class JSShareStudyResult {
	private int result;
	private String msg;
	private List<ShareStudyList> rows;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public List<ShareStudyList> getRows() {
		return rows;
	}

	public void setRows(List<ShareStudyList> rows) {
		this.rows = rows;
	}
}
