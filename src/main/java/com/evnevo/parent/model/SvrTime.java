package com.evnevo.parent.model;

/**
 * Reply of getSvrTime: the server's clock as text, parsed by Global.getDateTime.
 */
public class SvrTime {
	private String time;

	public String getTime() {
		return time;
	}
}
