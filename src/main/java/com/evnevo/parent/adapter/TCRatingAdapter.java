/*
 * Binds each TCList entry to a tc_rating_item row: the item name, a star rating from iScore, and
 * an optional description.
 */
package com.evnevo.parent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.common.MyBaseAdapter;
import com.evnevo.parent.model.TCList;

/**
 * The teacher's comment on a day: each item with its star rating and text. The iType 5 row is the
 * free-text comment and has no rating.
 */
public class TCRatingAdapter extends MyBaseAdapter<TCList> {

	public TCRatingAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tc_rating_item, null);
		}
		TextView textViewName = (TextView) convertView.findViewById(R.id.textViewTCName);
		RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBarTC);
		TextView textViewDesc = (TextView) convertView.findViewById(R.id.textViewTCDesc);

		TCList tc = mDataList.get(position);
		textViewName.setText(tc.getcName());
		// Visibility is set on every bind because rows are reused; a rating bar hidden for a
		// free-text row must not stay hidden when the row is reused for a rated item.
		ratingBar.setVisibility(tc.getiType() == 5 ? View.GONE : View.VISIBLE);
		ratingBar.setRating(tc.getiScore());
		String desc = tc.getcDescription();
		textViewDesc.setText(desc);
		// A null or empty description hides the text view, so the row shows only the name and
		// rating.
		textViewDesc.setVisibility(desc == null || desc.equals("") ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
