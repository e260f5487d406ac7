/*
 * Holds one day's record: a date, plus morning and afternoon status codes, each with its own text
 * description. Code and description are set separately, so nothing keeps them consistent.
 * JSAttenResult nests a larger class with the same simple name and four extra clock-time fields;
 * the two are distinct types.
 */
package com.evnevo.parent.model;

public class AttenList {

	private String cDate;
	private int iAMStatus;
	private String cAMStatusDesc;
	private int iPMStatus;
	private String cPMStatusDesc;

	public String getcDate() {
		return cDate;
	}

	public void setcDate(String cDate) {
		this.cDate = cDate;
	}

	public int getiAMStatus() {
		return iAMStatus;
	}

	public void setiAMStatus(int iAMStatus) {
		this.iAMStatus = iAMStatus;
	}

	public String getcAMStatusDesc() {
		return cAMStatusDesc;
	}

	public void setcAMStatusDesc(String cAMStatusDesc) {
		this.cAMStatusDesc = cAMStatusDesc;
	}

	public int getiPMStatus() {
		return iPMStatus;
	}

	public void setiPMStatus(int iPMStatus) {
		this.iPMStatus = iPMStatus;
	}

	public String getcPMStatusDesc() {
		return cPMStatusDesc;
	}

	public void setcPMStatusDesc(String cPMStatusDesc) {
		this.cPMStatusDesc = cPMStatusDesc;
	}

}
