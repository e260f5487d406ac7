/*
 * Shows live-list entries in a list view. setData stores the list, getCount reports its size, and
 * getView fills each row's title and content text from that entry's name and time description. The
 * list starts null, so setData must be called before the view asks for a count.
 */
package com.evnevo.parent.alilive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.alilive.model.LiveListJson;

import java.util.List;

/**
 * 直播列表适配器
 */
public class LiveListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<LiveListJson.LiveList> NoticeList;

	public LiveListAdapter(Context context) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Throws if setData has not been called or was given null.
		return NoticeList.size();
	}

	/**
	 * Returns the position itself, not the entry at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the caller's list reference; call notifyDataSetChanged afterwards to redraw the rows.
	 */
	public void setData(List<LiveListJson.LiveList> NoticeList) {
		this.NoticeList = NoticeList;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is passed in; a reused view is refilled
			// below.
			convertView = this.mInflater.inflate(R.layout.live_list_item, null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
		tvTitle.setText(NoticeList.get(position).getcName());
		tvContent.setText(NoticeList.get(position).getcTimeDesc());
		return convertView;
	}
}
