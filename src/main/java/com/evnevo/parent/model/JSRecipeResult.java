package com.evnevo.parent.model;

import java.util.List;

/**
 * Envelope for recipe rows, with result, msg and rows.
 */
public class JSRecipeResult {
	private int result;
	private String msg;
	private List<RecipeList> rows;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public List<RecipeList> getRows() {
		return rows;
	}

	/**
	 * One meal of a day: cType names the meal, cContent lists the dishes.
	 */
	public class RecipeList {
		private String dDate;
		private String cType;
		private String cContent;

		public String getdDate() {
			return dDate;
		}

		public String getcType() {
			return cType;
		}

		public String getcContent() {
			return cContent;
		}
	}
}
