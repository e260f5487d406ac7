/*
 * Holds a server status reply that may arrive under either of two sets of field names and
 * normalizes it into result and msg.
 */
package com.evnevo.parent.model;

import com.google.gson.Gson;

public class JSResult {
	protected int result;
	protected String msg;
	protected int DcCode;
	protected String DcMessage;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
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
	
	public static JSResult fromJson(String json){
		Gson gson = new Gson(); 
		JSResult result = gson.fromJson(json, JSResult.class);
		// When msg is absent, the reply used the Dc fields, so their values are copied over; e.g.
		// {"DcCode":1,"DcMessage":"ok"} ends with result 1 and msg "ok".
		if(result.getMsg() == null){
			result.setResult(result.getDcCode());
			result.setMsg(result.getDcMessage());
		}
		return result;
	}
}
