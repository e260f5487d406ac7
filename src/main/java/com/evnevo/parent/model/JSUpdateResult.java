package com.evnevo.parent.model;

/**
 * Reply of the update check: the current client version and where to get it.
 */
public class JSUpdateResult {
	private int result;
	private String msg;
	private int clientVer;
	private String clientUrl;
	private String updateContent;
	private int forceUpdate;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public int getClientVer() {
		return clientVer;
	}

	public String getClientUrl() {
		return clientUrl;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public int getForceUpdate() {
		return forceUpdate;
	}
}
