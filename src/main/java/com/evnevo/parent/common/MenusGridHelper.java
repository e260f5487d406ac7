package com.evnevo.parent.common;

import android.content.Context;
import android.widget.GridView;

import com.evnevo.parent.R;

/**
 * MenusHelper for a GridView: each entry is a cell with the icon above the name.
 */
public class MenusGridHelper extends MenusHelper {

	public MenusGridHelper(Context context, GridView gridView, OnItemClickEvent event) {
		super(context, gridView, event, R.layout.menu_grid_item);
	}
}
