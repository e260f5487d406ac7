/*
 * Holds a result code, a message and a list of UploadFileList entries, each pairing an int server
 * id with a file name.
 */
package com.evnevo.parent.model;

import java.util.List;

public class JSUploadFileResult {
	private int result;
	private String msg;
	private List<UploadFileList> rows;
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
	public List<UploadFileList> getRows() {
		return rows;
	}
	public void setRows(List<UploadFileList> rows) {
		this.rows = rows;
	}
	
	/**
	 * A non-static inner class, so creating one requires an enclosing JSUploadFileResult instance,
	 * as in upload.new UploadFileList().
	 */
	public class UploadFileList{
		private int iServerID;
		private String cFileName;
		public int getiServerID() {
			return iServerID;
		}
		public void setiServerID(int iServerID) {
			this.iServerID = iServerID;
		}
		public String getcFileName() {
			return cFileName;
		}
		public void setcFileName(String cFileName) {
			this.cFileName = cFileName;
		}
		
		
	}
}
