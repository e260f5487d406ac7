/*
 * Binds a list of ShareMediaList records to rows of the share_media_item layout for a
 * MainActivity. setData must supply the list before the list view asks for getCount or getView.
 * getView fills each row's text and picks the collection icon. It loads a type-2 picture through
 * DcnImageLoader and the avatar from a local file, and wires the icon and the more button back to
 * mediaCol, mediaDel and mediaShare on the activity. Rows are recycled, so each bind resets every
 * view, and a late image result is kept only if it matches the view's tag.
 */
package com.evnevo.parent.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.parent.Global;
import com.evnevo.parent.MainActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.model.ShareMediaList;
import com.evnevo.parent.util.ComUtil;
import com.evnevo.parent.util.ThumbUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.io.File;
import java.util.List;

public class ShareMediaAdapter extends BaseAdapter {
	/**
	 * Set only through setData and read directly by getCount and getView, so it must be non-null
	 * before the adapter is attached to a list.
	 */
	private List<ShareMediaList> ShareMediaDataList;

	private int MediaID = 1234567891;
	private LayoutInflater mInflater;
	public MainActivity mainContext;

	/**
	 * The order of these labels must match the switch in the dialog listener, where index 0 goes
	 * to mediaDel, 1 to mediaCol and 2 to mediaShare.
	 */
	private String[] mediaItems = { "删除", "收藏", "分享" };

	DcnImageLoader dcnImageLoader;

	public ShareMediaAdapter(MainActivity context) {
		super();
		mainContext = context;
		mInflater = (LayoutInflater) mainContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One loader, caching under Global.getDataPath(), serves every row of this adapter.
		dcnImageLoader = new DcnImageLoader(mainContext, Global.getDataPath());
	}

	// 列表项总数
	@Override
	public int getCount() {
		return ShareMediaDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the ShareMediaList record at that position.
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
			// Inflated only when no recycled row is offered; since no holder is kept, the child
			// views are looked up again on every call.
			convertView = mInflater.inflate(R.layout.share_media_item, null);
		}

		ImageView imageViewUserPhoto = (ImageView) convertView
				.findViewById(R.id.imageViewPhoto);
		final ImageView imageViewPicture = (ImageView) convertView
				.findViewById(R.id.imageViewMediaImage);
		final ImageView imageViewMediaCol = (ImageView) convertView
				.findViewById(R.id.imageViewMediaCol);
		Button btnMore = (Button) convertView.findViewById(R.id.buttonMore);
		TextView textViewName = (TextView) convertView
				.findViewById(R.id.textViewMediaName);
		TextView textViewDate = (TextView) convertView
				.findViewById(R.id.textViewMediaDate);
		TextView textViewAddr = (TextView) convertView
				.findViewById(R.id.textViewMediaAddr);
		TextView textViewContent = (TextView) convertView
				.findViewById(R.id.textViewMediaContent);

		// The name comes from the logged-in user, not from the record, so every row shows the same
		// name.
		textViewName.setText(Global.userLoginInfo.getUserName());
		textViewDate.setText(ShareMediaDataList.get(position).getdCreationDt());
		textViewContent.setText(ShareMediaDataList.get(position).getcContent());
		textViewAddr.setText(ShareMediaDataList.get(position).getcAddress());

		// Final so the click listeners and dialog below capture this row's record; they are
		// replaced on every bind, so a recycled row never acts on an earlier record.
		final ShareMediaList shareMedia = ShareMediaDataList.get(position);

		if (shareMedia.getbCollection()) {
			imageViewMediaCol.setImageResource(R.drawable.d10_2);
		} else {
			imageViewMediaCol.setImageResource(R.drawable.d10_1);
		}
		// Tags the icon as "col_" plus the growth ID, e.g. growth ID 42 gives col_42.
		imageViewMediaCol.setTag("col_"
				+ ShareMediaDataList.get(position).getiGrowthID());
		imageViewMediaCol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainContext.mediaCol(shareMedia);
			}
		});

		if (shareMedia.getiType() == 2) {

			final String strImageUrl = Global.mediaAddr + shareMedia.getcFileUrl()
					+ shareMedia.getcFileName();
			// The tag records which URL this view currently wants; the callback drops a result
			// whose URL no longer matches, which happens when the row was rebound before the
			// download finished.
			imageViewPicture.setTag(strImageUrl);

			Bitmap bitmap = dcnImageLoader.loadImage(strImageUrl,
					new DcnImageLoader.OnImageCallback() {
						@Override
						public void refresh(Bitmap bitmap1, String imageUrl) {
							if (!strImageUrl.equals(imageViewPicture.getTag())) {
								return;
							}
							if (bitmap1 != null) {
								imageViewPicture.setImageBitmap(bitmap1);
							} else {
								imageViewPicture
										.setImageResource(R.drawable.image_missing);
							}
						}
					});

			// A non-null return means the bitmap is available at once; otherwise the view keeps
			// what it showed until refresh runs.
			if (bitmap != null) {
				imageViewPicture.setImageBitmap(bitmap);
			}

		} else {
			// Clearing both keeps a recycled row from showing an old picture, and the null tag
			// makes any pending callback for that picture return early.
			imageViewPicture.setTag(null);
			imageViewPicture.setImageDrawable(null);
		}

		// 读取头像
		if (new File(ComUtil.USER_PHOTO_PATH() + Global.userLoginInfo.getUserId()).exists()) {
			// The avatar is decoded from a local file named by the logged-in user's ID, with d10_3
			// shown when that file does not exist.
			imageViewUserPhoto
					.setImageBitmap(ThumbUtil.getimage(ComUtil.USER_PHOTO_PATH()
							+ Global.userLoginInfo.getUserId()));
		} else {
			imageViewUserPhoto.setImageResource(R.drawable.d10_3);
		}

		btnMore.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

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
									// which is always 2 in this case, so mediaShare receives 2.
									mainContext.mediaShare(which);
									break;
								}
							}
						});

				Dialog dialog = builder.create();
				dialog.show();

			}
		});

		return convertView;
	}
}
