/*
 * Holds a result code and message read from a response, each with a plain getter and setter.
 */
package com.evnevo.parent.alilive.model;

/**
 * 这里主要时用于返回结果的json解析类
 */
public class IsCanPlayJson {

	private int DcCode;

	private String DcMessage;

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
}
