/*
 * Wraps only a list of ChatPushList rows, stored and returned by reference without a copy.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSChatPushResult {

	private List<ChatPushList> rows;

	public List<ChatPushList> getRows() {
		return rows;
	}

	public void setRows(List<ChatPushList> rows) {
		this.rows = rows;
	}

}
