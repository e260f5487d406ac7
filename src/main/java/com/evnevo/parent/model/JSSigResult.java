/*
 * Holds a code, a message and a sig string, each read and written through one getter and setter;
 * the strings stay null until set.
 */
package com.evnevo.parent.model;

public class JSSigResult {
	private int DcCode;
	private String DcMessage;
	private String sig;
	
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
	public String getSig() {
		return sig;
	}
	public void setSig(String sig) {
		this.sig = sig;
	}
	
}
