/*
 * Carries a DcCode status, a DcMessage text and a list of OrderList rows through plain getters and
 * setters; unlike JSMyOrderResult it has no total count.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSOrderResult {
	private int DcCode;
	private String DcMessage;
	private List<OrderList> rows;

	public int getDcCode() {
		return DcCode;
	}

	public void setDcCode(int dcCode) {
		DcCode = dcCode;
	}

	public String getDcMessage() {
		return DcMessage;
	}

	public void setDcMessage(String dcMessage) {
		DcMessage = dcMessage;
	}

	public List<OrderList> getRows() {
		return rows;
	}

	public void setRows(List<OrderList> rows) {
		this.rows = rows;
	}
}
