package com.evnevo.parent.model;

/**
 * One web app of the third-party health service.
 */
public class WebAppList {
	private String url;

	public String getUrl() {
		return url;
	}
}
