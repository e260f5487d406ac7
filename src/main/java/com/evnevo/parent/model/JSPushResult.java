/*
 * Holds an int type and a message string; the int reads 0 and the string null until set.
 */
package com.evnevo.parent.model;

public class JSPushResult {
	private int iType;
	private String cMsg;
	public int getiType() {
		return iType;
	}
	public void setiType(int iType) {
		this.iType = iType;
	}
	public String getcMsg() {
		return cMsg;
	}
	public void setcMsg(String cMsg) {
		this.cMsg = cMsg;
	}
}
