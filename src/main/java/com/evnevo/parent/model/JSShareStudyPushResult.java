/*
 * Wraps a list of ShareStudyPushList entries, null until setRows stores the given list.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSShareStudyPushResult {

	private List<ShareStudyPushList> rows;

	public List<ShareStudyPushList> getRows() {
		return rows;
	}

	public void setRows(List<ShareStudyPushList> rows) {
		this.rows = rows;
	}
	
}
