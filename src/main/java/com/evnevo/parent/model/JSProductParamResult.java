/*
 * Pairs a code and message with a list of ProductParamList rows.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSProductParamResult {
	private int DcCode;
	private String DcMessage;
	private List<ProductParamList> rows;
	
	public int getDcCode() {
		return DcCode;
	}
	public void setDcCode(int dcCode) {
		// The field is named DcCode and the parameter dcCode, so the assignment needs no this.
		// qualifier.
		DcCode = dcCode;
	}
	public String getDcMessage() {
		return DcMessage;
	}
	public void setDcMessage(String dcMessage) {
		DcMessage = dcMessage;
	}
	public List<ProductParamList> getRows() {
		return rows;
	}
	public void setRows(List<ProductParamList> rows) {
		this.rows = rows;
	}

	
}
