/*
 * Binds ShareMediaList records to share_media_all_item rows that show only the content text and,
 * for type-2 items, a picture read from a local file keyed by growth ID. When that file is missing
 * the row shows a placeholder and passes the record to MainActivity.setMediaUserPhoto. A long
 * press on the picture opens the same delete, collect and share menu that the other media adapter
 * uses.
 */
package com.evnevo.parent.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.parent.MainActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.model.ShareMediaList;
import com.evnevo.parent.util.ShareMediaUtil;
import com.evnevo.parent.util.ThumbUtil;

import java.io.File;
import java.util.List;

public class ShareMediaAllAdapter extends BaseAdapter {
	/**
	 * Must be set through setData before the list view calls getCount or getView.
	 */
	private List<ShareMediaList> ShareMediaDataList;

	private int MediaID = 1234567891;
	private LayoutInflater mInflater;
	public MainActivity mainContext;

	private String[] mediaItems = { "删除", "收藏", "分享" };

	public ShareMediaAllAdapter(MainActivity context) {
		super();
		mainContext = context;
		mInflater = (LayoutInflater) mainContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// 列表项总数
	@Override
	public int getCount() {
		return ShareMediaDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<ShareMediaList> shareMediaList) {
		this.ShareMediaDataList = shareMediaList;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * 每个项目及子项目的view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The two child views are looked up on every bind, because no holder is cached on the
			// row.
			convertView = mInflater.inflate(R.layout.share_media_all_item, null);
		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.imageView1);
		TextView textView = (TextView) convertView.findViewById(R.id.textView1);

		textView.setText(ShareMediaDataList.get(position).getcContent());

		final ShareMediaList shareMedia = ShareMediaDataList.get(position);
		if (shareMedia.getiType() == 2) {

			// The path is IMAGE_PATH() followed by the growth ID, e.g. growth ID 42 gives
			// IMAGE_PATH() + "42".
			if (new File(ShareMediaUtil.IMAGE_PATH()
					+ shareMedia.getiGrowthID()).exists()) {
				imageView.setImageBitmap(ThumbUtil.getimage(ShareMediaUtil.IMAGE_PATH()
						+ shareMedia.getiGrowthID()));
			} else {
				imageView.setImageResource(R.drawable.image_missing);
				
				// Called from getView, so it runs again each time a row without a local file is
				// bound, for example on every scroll past that row.
				mainContext.setMediaUserPhoto(shareMedia);
			}

		} else {
			// Clears any picture left over from a recycled row.
			imageView.setImageDrawable(null);
		}
		imageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
				builder.setItems(mediaItems,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									mainContext.mediaDel(shareMedia);
									break;
								case 1:
									mainContext.mediaCol(shareMedia);
									break;
								case 2:
									mainContext.mediaShare(which);
									break;
								}
							}
						});

				Dialog dialog = builder.create();
				dialog.show();
				// Returning false leaves the long press unconsumed, so Android can still deliver a
				// click to the listener below when the finger lifts.
				return false;
			}
		});

		// Setting a listener, even an empty one, makes the view clickable.
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		return convertView;
	}
}
