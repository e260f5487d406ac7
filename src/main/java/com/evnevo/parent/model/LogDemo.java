package com.evnevo.parent.model;

/**
 * One entry of the local log: its tag, text and time.
 */
public class LogDemo {
	private String cLog;
	private String content;
	private String date;

	public LogDemo(String cLog, String content, String date) {
		this.cLog = cLog;
		this.content = content;
		this.date = date;
	}

	public String getcLog() {
		return cLog;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}
}
