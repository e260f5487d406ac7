/*
 * Groups a date and an address string with a list of JSMediaDownloaded items. The list is stored
 * and returned exactly as given, without a copy, so changes a caller makes to it show through
 * here.
 */
package com.evnevo.parent.model;

import java.util.List;

public class GrowingAll {

	private String dDate;
	private String Adrr;
	private List<JSMediaDownloaded> growingAllMedia;

	public String getdDate() {
		return dDate;
	}

	public void setdDate(String dDate) {
		this.dDate = dDate;
	}

	public String getAdrr() {
		return Adrr;
	}

	public void setAdrr(String adrr) {
		Adrr = adrr;
	}

	public List<JSMediaDownloaded> getGrowingAllMedia() {
		return growingAllMedia;
	}

	public void setGrowingAllMedia(List<JSMediaDownloaded> growingAllMedia) {
		this.growingAllMedia = growingAllMedia;
	}

}
