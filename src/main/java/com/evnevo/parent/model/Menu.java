package com.evnevo.parent.model;

/**
 * One entry of a menu built by MenusHelper or MenusGridHelper. no is the key the click handler
 * compares; name and icon are what the row shows (icon 0 = none).
 */
public class Menu {
	private String no;
	private String name;
	private int icon;

	public Menu(String no, String name, int icon) {
		this.no = no;
		this.name = name;
		this.icon = icon;
	}

	public String getNo() {
		return no;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}
