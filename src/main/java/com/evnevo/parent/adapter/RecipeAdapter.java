/*
 * Fills recipe_item rows with each meal's type name (cType) and dish text (cContent), reusing rows
 * handed back by the list.
 */
package com.evnevo.parent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.common.MyBaseAdapter;
import com.evnevo.parent.model.JSRecipeResult;

/**
 * One row per meal: its name and dishes. Empty until setData.
 */
public class RecipeAdapter extends MyBaseAdapter<JSRecipeResult.RecipeList> {

	public RecipeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recipe_item, null);
		}
		TextView textViewType = (TextView) convertView.findViewById(R.id.textViewRecipeType);
		TextView textViewContent = (TextView) convertView.findViewById(R.id.textViewRecipeContent);
		// Both text views are set for every position, so a reused row never shows a previous meal.
		textViewType.setText(mDataList.get(position).getcType());
		textViewContent.setText(mDataList.get(position).getcContent());
		return convertView;
	}
}
