/*
 * Wraps a list of PickupPushList entries, null until setRows stores the given list.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSPickupPushResult {
	private List<PickupPushList> rows;

	public List<PickupPushList> getRows() {
		return rows;
	}

	public void setRows(List<PickupPushList> rows) {
		this.rows = rows;
	}
	
}
