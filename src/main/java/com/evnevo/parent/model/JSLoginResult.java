package com.evnevo.parent.model;

/**
 * Reply of the device login: the new session and the current client version.
 */
public class JSLoginResult {
	private int session;
	private int clientVer;
	private String clientUrl;
	private String updateContent;
	private int forceUpdate;

	public int getSession() {
		return session;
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
