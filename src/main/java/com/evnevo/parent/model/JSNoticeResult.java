package com.evnevo.parent.model;

import java.util.List;

/**
 * Envelope for the notes sent to the teacher, with result, msg and rows.
 */
public class JSNoticeResult {
	private int result;
	private String msg;
	private List<NoticeList> rows;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public List<NoticeList> getRows() {
		return rows;
	}

	/**
	 * One note as sent with childNotice: its text and the day it is meant for.
	 */
	public class NoticeList {
		private String cContent;
		private String cDate;

		public String getcContent() {
			return cContent;
		}

		public String getcDate() {
			return cDate;
		}
	}
}
