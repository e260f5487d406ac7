package com.evnevo.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.model.JSNoticeResult;

import java.util.List;

/**
 * Notes sent to the teacher: the day each is meant for and its text.
 */
public class NoticeAdapter extends BaseAdapter {

	private List<JSNoticeResult.NoticeList> noticeList;
	private LayoutInflater mInflater;

	public NoticeAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<JSNoticeResult.NoticeList> data) {
		noticeList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notice_item, null);
		}
		TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewNoticeDate);
		TextView textViewContent = (TextView) convertView.findViewById(R.id.textViewNoticeContent);
		textViewDate.setText(noticeList.get(position).getcDate());
		textViewContent.setText(noticeList.get(position).getcContent());
		return convertView;
	}
}
