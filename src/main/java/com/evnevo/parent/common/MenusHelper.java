/*
 * Collects menu entries through addMenu; setData then attaches an adapter that draws each entry
 * with the layout given at construction. It also sets a click listener that passes the tapped
 * entry to OnItemClickEvent.OnDone. The view field is an AbsListView, so the protected constructor
 * can take a GridView with another layout, while the public one uses menu_item for a ListView.
 */
package com.evnevo.parent.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.model.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a ListView with menu entries (icon and name). Entries are collected with addMenu and shown
 * by setData; a tap hands the entry to OnItemClickEvent.
 */
public class MenusHelper {

	public interface OnItemClickEvent {
		void OnDone(Menu menu);
	}

	private LayoutInflater mInflater;
	private AbsListView mListView;
	private OnItemClickEvent mEvent;
	private int mLayout;
	private List<Menu> mMenus = new ArrayList<Menu>();

	public MenusHelper(Context context, ListView listView, OnItemClickEvent event) {
		this(context, listView, event, R.layout.menu_item);
	}

	protected MenusHelper(Context context, AbsListView listView, OnItemClickEvent event, int layout) {
		mInflater = LayoutInflater.from(context);
		mListView = listView;
		mEvent = event;
		mLayout = layout;
	}

	/**
	 * group only orders the entries at the caller; it is not shown. icon 0 shows no icon.
	 */
	public void addMenu(String no, String group, String name, int icon) {
		// group is dropped, so entries appear in the order addMenu was called.
		mMenus.add(new Menu(no, name, icon));
	}

	public void setData() {
		mListView.setAdapter(new MenuAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mMenus directly, matching the adapter's getItem.
				mEvent.OnDone(mMenus.get(position));
			}
		});
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMenus.size();
		}

		@Override
		public Object getItem(int position) {
			return mMenus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, null);
			}
			ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewMenuIcon);
			TextView textViewName = (TextView) convertView.findViewById(R.id.textViewMenuName);
			Menu menu = mMenus.get(position);
			imageViewIcon.setImageResource(menu.getIcon());
			// INVISIBLE rather than GONE keeps the icon's space, so names stay aligned with the
			// entries that have icons.
			imageViewIcon.setVisibility(menu.getIcon() == 0 ? View.INVISIBLE : View.VISIBLE);
			textViewName.setText(menu.getName());
			return convertView;
		}
	}
}
