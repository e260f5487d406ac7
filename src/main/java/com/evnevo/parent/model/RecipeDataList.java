package com.evnevo.parent.model;

/**
 * One day of the recipe list: the date and the meals of that day joined into one text.
 */
public class RecipeDataList {
	private String dDate;
	private String cContent;

	public void setdDate(String dDate) {
		this.dDate = dDate;
	}

	public void setcContent(String cContent) {
		this.cContent = cContent;
	}
}
