/*
 * Fills share_media_item rows with records stored on this device that are not sent yet: the
 * logged-in user's name and avatar, date, text, address, collection icon, and either the local
 * photo or a play icon by type. Views are looked up on every bind instead of through a holder.
 * This version attaches no listeners, so GrowUnloadAdapter calls this getView first and then adds
 * its actions.
 */
package com.evnevo.parent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.common.MyBaseAdapter;
import com.evnevo.parent.model.JSMediaUnload;
import com.evnevo.parent.util.ComUtil;
import com.evnevo.parent.util.ShareMediaUtil;
import com.evnevo.parent.util.ThumbUtil;

import java.io.File;

/**
 * Rows of records saved on this device and not sent yet (MediaDAO.getUnloadMedia). They are
 * shown only; the more button is hidden.
 */
public class UnloadMediaAdapter extends MyBaseAdapter<JSMediaUnload> {

	public UnloadMediaAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.share_media_item, null);
		}
		ImageView imageViewUserPhoto = (ImageView) convertView.findViewById(R.id.imageViewPhoto);
		ImageView imageViewPicture = (ImageView) convertView.findViewById(R.id.imageViewMediaImage);
		ImageView imageViewMediaCol = (ImageView) convertView.findViewById(R.id.imageViewMediaCol);
		ImageView imageViewMediaPlay = (ImageView) convertView.findViewById(R.id.imageView1);
		TextView textViewName = (TextView) convertView.findViewById(R.id.textViewMediaName);
		TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewMediaDate);
		TextView textViewAddr = (TextView) convertView.findViewById(R.id.textViewMediaAddr);
		TextView textViewContent = (TextView) convertView.findViewById(R.id.textViewMediaContent);
		// Hidden on every bind, so a subclass that wants the button must make it visible after
		// calling this method.
		convertView.findViewById(R.id.buttonMore).setVisibility(View.GONE);

		JSMediaUnload unloadMedia = mDataList.get(position);
		textViewName.setText(Global.userLoginInfo.getUserName());
		textViewDate.setText(unloadMedia.getdCreationDt());
		textViewContent.setText(unloadMedia.getcContent());
		textViewAddr.setText(unloadMedia.getcAddress());
		imageViewMediaCol.setImageResource(unloadMedia.getbCollection() ? R.drawable.e4_1_1
				: R.drawable.e4_1_2);

		// Both images are cleared first because a reused row may still show the picture or play
		// icon of another type.
		imageViewPicture.setImageDrawable(null);
		imageViewMediaPlay.setImageDrawable(null);
		if (unloadMedia.getiType() == 2) {//照片，只在本机
			// Unsent photos are read from ShareMediaUtil's image folder as cFileName plus ".jpg";
			// if that file is gone, image_missing is shown.
			String fileName = ShareMediaUtil.IMAGE_PATH() + unloadMedia.getcFileName() + ".jpg";
			if (new File(fileName).exists()) {
				imageViewPicture.setImageBitmap(ThumbUtil.getimage(fileName));
			} else {
				imageViewPicture.setImageResource(R.drawable.image_missing);
			}
		} else if (unloadMedia.getiType() == 3 || unloadMedia.getiType() == 4) {//语音、视频
			imageViewMediaPlay.setImageResource(R.drawable.e4_3);
		}

		// 读取头像
		File file = new File(ComUtil.USER_PHOTO_PATH() + Global.userLoginInfo.getUserId());
		if (file.exists()) {
			imageViewUserPhoto.setImageBitmap(ThumbUtil.getimage(file.getPath()));
		} else {
			imageViewUserPhoto.setImageResource(R.drawable.d10_3);
		}
		return convertView;
	}
}
