package com.evnevo.parent.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.common.MyBaseAdapter;
import com.evnevo.parent.fragment.GrowingFragment;
import com.evnevo.parent.model.GrowingAll;

/**
 * One row per day: the date, then that day's media as a grid of GrowAllGridAdapter cells.
 */
public class GrowAllAdapter extends MyBaseAdapter<GrowingAll> {
	public GrowingFragment mainContext;

	public GrowAllAdapter(GrowingFragment mainContext) {
		super(mainContext.getActivity());
		this.mainContext = mainContext;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.growing_all_item, null);
		}
		TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewGrowDate);
		GridView gridView = (GridView) convertView.findViewById(R.id.gridViewGrowMedia);

		GrowingAll growingAll = mDataList.get(position);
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
