package com.evnevo.parent.model;

/**
 * One item of the teacher's comment on a day: the item name, its rating and the text. The row
 * with iType 5 carries the free-text comment.
 */
public class TCList {
	private int iType;
	private String cName;
	private int iScore;
	private String cDescription;

	public int getiType() {
		return iType;
	}

	public String getcName() {
		return cName;
	}

	public int getiScore() {
		return iScore;
	}

	public String getcDescription() {
		return cDescription;
	}

	public void setcDescription(String cDescription) {
		this.cDescription = cDescription;
	}
}
