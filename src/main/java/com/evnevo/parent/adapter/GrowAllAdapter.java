package com.evnevo.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.fragment.GrowingFragment;
import com.evnevo.parent.model.GrowingAll;

import java.util.List;

/**
 * One row per day: the date, then that day's media as a grid of GrowAllGridAdapter cells.
 */
public class GrowAllAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GrowingAll> growingAllList;
	public GrowingFragment mainContext;

	public GrowAllAdapter(GrowingFragment mainContext) {
		this.mainContext = mainContext;
		mInflater = (LayoutInflater) mainContext.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return growingAllList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public void setData(List<GrowingAll> list) {
		growingAllList = list;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.growing_all_item, null);
		}
		TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewGrowDate);
		GridView gridView = (GridView) convertView.findViewById(R.id.gridViewGrowMedia);

		GrowingAll growingAll = growingAllList.get(position);
		textViewDate.setText(growingAll.getdDate());
		GrowAllGridAdapter gridAdapter = new GrowAllGridAdapter(mainContext,
				growingAll.getGrowingAllMedia());
		gridView.setAdapter(gridAdapter);

		// A grid inside a list row is measured one cell row high, so its height is set to hold
		// every cell row (3 columns, see growing_all_item).
		View cell = gridAdapter.getView(0, null, gridView);
		cell.measure(0, 0);
		gridView.getLayoutParams().height = (gridAdapter.getCount() + 2) / 3 * cell.getMeasuredHeight();
		return convertView;
	}
}
