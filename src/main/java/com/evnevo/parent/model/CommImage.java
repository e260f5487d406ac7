package com.evnevo.parent.model;

import com.evnevo.parent.Global;

/**
 * One picture offered for sharing: the server folder and the file name of a share photo.
 */
public class CommImage {
	private String fileUrl;
	private String fileName;

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The 500 px copy, the same URL the share lists load and cache.
	 */
	public String getUrl() {
		return Global.mediaAddr + fileUrl + "500/" + fileName;
	}
}
