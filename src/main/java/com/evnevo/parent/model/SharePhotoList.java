package com.evnevo.parent.model;

/**
 * One photo of a shared item: the server folder and the file name.
 */
public class SharePhotoList {
	private String cFileUrl;
	private String cFileName;

	public String getcFileUrl() {
		return cFileUrl;
	}

	public String getcFileName() {
		return cFileName;
	}
}
