/*
 * Holds a code string and two Boolean flags, each with a plain getter and setter.
 */
package com.evnevo.parent.model;

public class MenuList {
	private String cCode;
	/**
	 * Boolean wrappers are null when unset, and unboxing a null into boolean throws
	 * NullPointerException.
	 */
	private Boolean bIsVisible;
	private Boolean bIsAvailable;
	public String getcCode() {
		return cCode;
	}
	public void setcCode(String cCode) {
		this.cCode = cCode;
	}
	public Boolean getbIsVisible() {
		return bIsVisible;
	}
	public void setbIsVisible(Boolean bIsVisible) {
		this.bIsVisible = bIsVisible;
	}
	public Boolean getbIsAvailable() {
		return bIsAvailable;
	}
	public void setbIsAvailable(Boolean bIsAvailable) {
		this.bIsAvailable = bIsAvailable;
	}
	
}
