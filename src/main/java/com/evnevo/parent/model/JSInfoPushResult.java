package com.evnevo.parent.model;

import java.util.List;

/**
 * Carries just the rows list, which stays null until setRows is called.
 */
public class JSInfoPushResult {
	private List<InfoPushList> rows;

	public List<InfoPushList> getRows() {
		return rows;
	}
	public void setRows(List<InfoPushList> rows) {
		this.rows = rows;
	}
}
