package com.evnevo.parent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.model.JSRecentContacts;
import com.evnevo.parent.model.UnreadMsgList;
import com.evnevo.parent.sql.CommuDAO;
import com.evnevo.parent.util.ComUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.util.List;

/**
 * Recent contacts list with an unread badge and avatar per row. setData must be called before the
 * list asks for getCount.
 */
public class CommuRecentUserAdapter extends BaseAdapter {

	private List<JSRecentContacts> recentContactsDataList;

	private List<UnreadMsgList> unreadMsgList;

	private LayoutInflater mInflater;

	private DcnImageLoader dcnImageLoader;

	public CommuRecentUserAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dcnImageLoader = new DcnImageLoader(context, ComUtil.IMAGE_PATH(), 72,
				72, 80, 1);
	}

	@Override
	public int getCount() {
		return recentContactsDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the contact.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<JSRecentContacts> data) {
		this.recentContactsDataList = data;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.commu_user_r, null);
		}
		TextView textIdCount = (TextView) convertView.findViewById(R.id.textViewTips);
		final ImageView headerView = (ImageView) convertView.findViewById(R.id.user_header);
		TextView nameView = (TextView) convertView.findViewById(R.id.user_name);
		TextView contentView = (TextView) convertView.findViewById(R.id.user_text);
		
		// Unread messages are reloaded from CommuDAO on every row bind. They are counted by sender
		// id against ConID, which must parse as an integer.
		unreadMsgList = CommuDAO.getUnreadMsg();
		if (unreadMsgList.size() > 0) {
			int unreadNum = 0;
			for (int i = 0; i < unreadMsgList.size(); i++) {
				if (unreadMsgList.get(i).getiSenderID() == Integer
						.parseInt(recentContactsDataList.get(position).getConID())) {
					unreadNum ++;
				}
			}
			// Every branch sets visibility because recycled rows may still show a previous count.
			if(unreadNum>0){
				textIdCount.setVisibility(View.VISIBLE);
				textIdCount.setText(String.valueOf(unreadNum));
			}else{
				textIdCount.setVisibility(View.INVISIBLE);
			}			
		} else {
			// 无未读消息时隐藏复用视图上的计数
			textIdCount.setVisibility(View.INVISIBLE);
		}
		
		String url = recentContactsDataList.get(position).getConPhoto();
		// The tag holds the URL, so the download callback skips a row that has since been bound to
		// another contact.
		headerView.setTag(url);
		Bitmap headerBit = dcnImageLoader.loadImage(url,
				new DcnImageLoader.OnImageCallback() {

					@Override
					public void refresh(Bitmap bitmap, String imgUrl) {
						// 头像下载失败
						if (bitmap == null) {
							if (headerView.getTag() != null
									&& headerView.getTag().equals(imgUrl)) {
								headerView.setImageResource(R.drawable.d10_3);
							}
						} else {
							if (headerView.getTag() != null
									&& headerView.getTag().equals(imgUrl)) {
								headerView.setImageBitmap(bitmap);
							}
						}
					}
				});
		if (headerBit != null) {
			headerView.setImageBitmap(headerBit);
		}
		nameView.setText(recentContactsDataList.get(position).getConName());
		contentView.setText(recentContactsDataList.get(position).getConContent());

		return convertView;
	}
}
