/*
 * Wraps only a list of EduPushList rows, with no result code or message.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSEduPushResult {
	private List<EduPushList> rows;

	public List<EduPushList> getRows() {
		return rows;
	}

	public void setRows(List<EduPushList> rows) {
		this.rows = rows;
	}
}
