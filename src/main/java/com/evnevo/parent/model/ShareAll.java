/*
 * Groups a list of ShareStudyList items with two strings, dDate and Adrr.
 */
package com.evnevo.parent.model;

import java.util.List;

public class ShareAll {

	private List<ShareStudyList> shareStudyAll;
	private String dDate;
	private String Adrr;
	
	public String getdDate() {
		return dDate;
	}

	public void setdDate(String dDate) {
		this.dDate = dDate;
	}

	public String getAdrr() {
		return Adrr;
	}

	/**
	 * The field Adrr differs from the parameter adrr only in case, so the bare assignment writes
	 * the field.
	 */
	public void setAdrr(String adrr) {
		Adrr = adrr;
	}

	public List<ShareStudyList> getShareStudyAll() {
		return shareStudyAll;
	}

	public void setShareStudyAll(List<ShareStudyList> shareStudyAll) {
		this.shareStudyAll = shareStudyAll;
	}

}
