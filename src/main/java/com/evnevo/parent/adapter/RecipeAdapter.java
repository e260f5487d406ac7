package com.evnevo.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.model.JSRecipeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per meal: its name and dishes. Empty until setData.
 */
public class RecipeAdapter extends BaseAdapter {

	private List<JSRecipeResult.RecipeList> recipeList = new ArrayList<JSRecipeResult.RecipeList>();
	private LayoutInflater mInflater;

	public RecipeAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return recipeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<JSRecipeResult.RecipeList> data) {
		recipeList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recipe_item, null);
		}
		TextView textViewType = (TextView) convertView.findViewById(R.id.textViewRecipeType);
		TextView textViewContent = (TextView) convertView.findViewById(R.id.textViewRecipeContent);
		textViewType.setText(recipeList.get(position).getcType());
		textViewContent.setText(recipeList.get(position).getcContent());
		return convertView;
	}
}
