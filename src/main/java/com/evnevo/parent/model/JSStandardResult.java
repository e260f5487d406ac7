package com.evnevo.parent.model;

/**
 * Reply of a detail or mark request; cContent is the Base64 of the article's HTML.
 */
public class JSStandardResult {
	private int result;
	private String msg;
	private String cContent;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public String getcContent() {
		return cContent;
	}
}
