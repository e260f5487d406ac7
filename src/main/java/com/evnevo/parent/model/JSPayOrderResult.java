/*
 * Carries a code, a message, a title, a total amount and a long id as plain read-write fields,
 * with no logic beyond storing them.
 */
package com.evnevo.parent.model;

import java.math.BigDecimal;

public class JSPayOrderResult {

	private int DcCode;
	private String DcMessage;
	private String cTitle;
	/**
	 * BigDecimal keeps the amount as an exact decimal; unlike the primitive fields it is null
	 * until set.
	 */
	private BigDecimal fTotalMoney;
	private long iID;
	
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
	public long getiID() {
		return iID;
	}
	public void setiID(long iID) {
		this.iID = iID;
	}
	public String getcTitle() {
		return cTitle;
	}
	public void setcTitle(String cTitle) {
		this.cTitle = cTitle;
	}
	public BigDecimal getfTotalMoney() {
		return fTotalMoney;
	}
	public void setfTotalMoney(BigDecimal fTotalMoney) {
		this.fTotalMoney = fTotalMoney;
	}
	
	
}
