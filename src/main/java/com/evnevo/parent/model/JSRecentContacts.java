/*
 * Plain mutable holder for one recent chat contact: its id, display name, photo and last message
 * text. Each field is read and written through its own getter and setter pair, with no checks or
 * derived values.
 */
package com.evnevo.parent.model;

/**
 * One recent chat contact as kept in the local contacts table.
 */
public class JSRecentContacts {
	private String ConID;
	private String ConName;
	private String ConPhoto;
	private String ConContent;

	public String getConID() {
		return ConID;
	}

	public void setConID(String conID) {
		ConID = conID;
	}

	public String getConName() {
		return ConName;
	}

	public void setConName(String conName) {
		ConName = conName;
	}

	public String getConPhoto() {
		return ConPhoto;
	}

	public void setConPhoto(String conPhoto) {
		ConPhoto = conPhoto;
	}

	public String getConContent() {
		return ConContent;
	}

	public void setConContent(String conContent) {
		ConContent = conContent;
	}
}
