/*
 * Binds each note to a notice_item row showing the day it is for (cDate) and its text (cContent),
 * reusing a row when the list passes one back.
 */
package com.evnevo.parent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.common.MyBaseAdapter;
import com.evnevo.parent.model.JSNoticeResult;

/**
 * Notes sent to the teacher: the day each is meant for and its text.
 */
public class NoticeAdapter extends MyBaseAdapter<JSNoticeResult.NoticeList> {

	public NoticeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notice_item, null);
		}
		TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewNoticeDate);
		TextView textViewContent = (TextView) convertView.findViewById(R.id.textViewNoticeContent);
		// Both fields are set on every bind, so a reused row never keeps the previous note's text.
		textViewDate.setText(mDataList.get(position).getcDate());
		textViewContent.setText(mDataList.get(position).getcContent());
		return convertView;
	}
}
