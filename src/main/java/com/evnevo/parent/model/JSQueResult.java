/*
 * Holds a result code, a message and a list of QueList entries, each entry storing one question
 * with its contact, mobile, email, type and answer text. Every member only reads or writes one
 * field.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSQueResult {
	private int result;
	private String msg;
	/**
	 * Null until setRows; the setter stores the given list without copying it.
	 */
	private List<QueList> rows;
	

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


	public List<QueList> getRows() {
		return rows;
	}


	public void setRows(List<QueList> rows) {
		this.rows = rows;
	}


	/**
	 * Being a non-static inner class, a QueList can only be created with new from an enclosing
	 * JSQueResult instance.
	 */
	public class QueList{
		private int iQuestionID;
		private String cContact;
		private String cMobile;
		private String cQuestion;
		private String cEmail;
		/**
		 * An int, so an entry whose type was never set reads 0.
		 */
		private int iType;
		private String cAnswer;

		public int getiQuestionID() {
			return iQuestionID;
		}

		public void setiQuestionID(int iQuestionID) {
			this.iQuestionID = iQuestionID;
		}

		public String getcContact() {
			return cContact;
		}

		public void setcContact(String cContact) {
			this.cContact = cContact;
		}

		public String getcMobile() {
			return cMobile;
		}

		public void setcMobile(String cMobile) {
			this.cMobile = cMobile;
		}

		public String getcQuestion() {
			return cQuestion;
		}

		public void setcQuestion(String cQuestion) {
			this.cQuestion = cQuestion;
		}

		public String getcEmail() {
			return cEmail;
		}

		public void setcEmail(String cEmail) {
			this.cEmail = cEmail;
		}

		public int getiType() {
			return iType;
		}

		public void setiType(int iType) {
			this.iType = iType;
		}

		public String getcAnswer() {
			return cAnswer;
		}

		public void setcAnswer(String cAnswer) {
			this.cAnswer = cAnswer;
		}
		
	}
}
