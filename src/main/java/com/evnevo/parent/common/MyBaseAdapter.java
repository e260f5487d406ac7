/*
 * Holds a context, an inflater built from it, and a data list set by setData. The count is 0 while
 * the list is null; items and ids come from the list by position.
 */
package com.evnevo.parent.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list set by setData; subclasses only write getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mDataList;

	public MyBaseAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<T> dataList) {
		// The list reference is stored as given, so callers call notifyDataSetChanged after
		// changing it.
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
