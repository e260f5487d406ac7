package com.evnevo.parent.model;

import java.util.List;

/**
 * Envelope for the teacher's comment items of one day.
 */
public class JSTCResult {
	private int result;
	private List<TCList> rows;

	public int getResult() {
		return result;
	}

	public List<TCList> getRows() {
		return rows;
	}
}
