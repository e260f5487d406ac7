package com.evnevo.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.model.TCList;

import java.util.List;

/**
 * The teacher's comment on a day: each item with its star rating and text. The iType 5 row is the
 * free-text comment and has no rating.
 */
public class TCRatingAdapter extends BaseAdapter {

	private List<TCList> tcList;
	private LayoutInflater mInflater;

	public TCRatingAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return tcList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<TCList> data) {
		tcList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tc_rating_item, null);
		}
		TextView textViewName = (TextView) convertView.findViewById(R.id.textViewTCName);
		RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBarTC);
		TextView textViewDesc = (TextView) convertView.findViewById(R.id.textViewTCDesc);

		TCList tc = tcList.get(position);
		textViewName.setText(tc.getcName());
		ratingBar.setVisibility(tc.getiType() == 5 ? View.GONE : View.VISIBLE);
		ratingBar.setRating(tc.getiScore());
		String desc = tc.getcDescription();
		textViewDesc.setText(desc);
		textViewDesc.setVisibility(desc == null || desc.equals("") ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
