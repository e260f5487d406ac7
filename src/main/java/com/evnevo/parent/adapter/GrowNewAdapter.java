/*
 * Builds the rows of the growth record lists from ShareMediaList items: user name and avatar,
 * date, text, address, collection icon, and a picture or play icon chosen by media type. Photos
 * with growth id 0 are read from the local image folder. Uploaded photos load the server's 500
 * copy through a DcnImageLoader, and the ImageView is tagged with that URL so late results for
 * recycled rows are dropped. Taps on the collection icon, picture, play icon and menu entries call
 * back into the GrowingFragment with the item and its position. The adapter never changes its own
 * list.
 */
package com.evnevo.parent.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.common.MyBaseAdapter;
import com.evnevo.parent.fragment.GrowingFragment;
import com.evnevo.parent.model.ShareMediaList;
import com.evnevo.parent.util.ComUtil;
import com.evnevo.parent.util.GrowthUtil;
import com.evnevo.parent.util.ShareMediaUtil;
import com.evnevo.parent.util.ThumbUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.io.File;

/**
 * Rows of the user's own growth records. mode 1 is the latest list (delete, collect, share),
 * mode 2 the collection list (uncollect only). Every action goes back to the GrowingFragment.
 */
public class GrowNewAdapter extends MyBaseAdapter<ShareMediaList> {
	public GrowingFragment mainContext;
	/**
	 * 1 is the latest list, whose more menu offers delete, collect and share; any other value
	 * shows only the collect toggle.
	 */
	private int mode;

	/**
	 * Created once per adapter, so every row uses the same loader and target folder.
	 */
	DcnImageLoader dcnImageLoader;

	public GrowNewAdapter(GrowingFragment mainContext, int mode) {
		super(mainContext.getActivity());
		this.mainContext = mainContext;
		this.mode = mode;
		// openNewMedia looks for the 500 px copy in this folder, keyed by the same URL.
		dcnImageLoader = new DcnImageLoader(mainContext.getActivity(),
				GrowthUtil.IMAGE_PATH_H(), 500, 500, 80, 1);
	}

	/**
	 * Views of one row, looked up once when the row is inflated and kept in the row's tag so
	 * recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView textViewContent;
		TextView textViewDate;
		TextView textViewAddress;
		TextView textViewName;
		ImageView imageViewPhoto;
		ImageView imageViewMediaPlay;
		ImageView imageViewPicture;
		ImageView imageViewMediaCol;
		Button buttonMore;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.share_media_item, null);
			holder.imageViewPhoto = (ImageView) convertView.findViewById(R.id.imageViewPhoto);
			holder.imageViewPicture = (ImageView) convertView.findViewById(R.id.imageViewMediaImage);
			holder.imageViewMediaCol = (ImageView) convertView.findViewById(R.id.imageViewMediaCol);
			holder.buttonMore = (Button) convertView.findViewById(R.id.buttonMore);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textViewMediaName);
			holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewMediaDate);
			holder.textViewAddress = (TextView) convertView.findViewById(R.id.textViewMediaAddr);
			holder.textViewContent = (TextView) convertView.findViewById(R.id.textViewMediaContent);
			holder.imageViewMediaPlay = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listeners below act on this row's item; position is passed to the
		// fragment along with it.
		final ShareMediaList shareMedia = mDataList.get(position);

		holder.textViewName.setText(Global.userLoginInfo.getUserName());
		holder.textViewDate.setText(shareMedia.getdCreationDt());
		holder.textViewContent.setText(shareMedia.getcContent());
		holder.textViewAddress.setText(shareMedia.getcAddress());

		// The icon is set only here, so a change to bCollection shows only after the row is bound
		// again.
		if (shareMedia.getbCollection()) {
			holder.imageViewMediaCol.setImageResource(R.drawable.e4_1_1);
		} else {
			holder.imageViewMediaCol.setImageResource(R.drawable.e4_1_2);
		}
		holder.imageViewMediaCol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainContext.mediaCol(shareMedia, position);
			}
		});

		View.OnClickListener openListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainContext.openNewMedia(shareMedia);
			}
		};
		// A recycled row may still hold the previous item's picture, tag and listeners, so they
		// are cleared before binding. Without clearing the tag, a pending load for the old URL
		// could still paint into this row.
		final ImageView imageView1 = holder.imageViewPicture;
		imageView1.setTag(null);
		imageView1.setImageDrawable(null);
		imageView1.setOnClickListener(null);
		holder.imageViewMediaPlay.setImageDrawable(null);
		holder.imageViewMediaPlay.setOnClickListener(null);

		// Only type 2 rows show a picture and open it on tap; for other types the picture stays
		// empty.
		if (shareMedia.getiType() == 2) {//照片
			imageView1.setOnClickListener(openListener);
			// growth id 0: not uploaded yet, the photo is only on this device.
			if (shareMedia.getiGrowthID() == 0) {
				// The local file is cFileName plus ".jpg" in ShareMediaUtil's image folder; if the
				// file is missing, image_missing is shown.
				String localFile = ShareMediaUtil.IMAGE_PATH() + shareMedia.getcFileName() + ".jpg";
				if (new File(localFile).exists()) {
					imageView1.setImageBitmap(ThumbUtil.getimage(localFile));
				} else {
					imageView1.setImageResource(R.drawable.image_missing);
				}
			} else {
				// Built as mediaAddr + cFileUrl + "500/" + cFileName, e.g. a cFileUrl of "a/" and
				// name "x" give mediaAddr + "a/500/x".
				String strImageUrl = Global.mediaAddr + shareMedia.getcFileUrl() + "500/"
						+ shareMedia.getcFileName();
				// The tag holds the URL this row now wants; the callback compares its path with
				// it.
				imageView1.setTag(strImageUrl);
				imageView1.setImageResource(R.drawable.loading);
				// A bitmap returned directly is shown right after this call; the callback handles
				// a result that arrives later.
				Bitmap bitmap = dcnImageLoader.loadImage(strImageUrl,
						new DcnImageLoader.OnImageCallback() {
							@Override
							public void refresh(Bitmap bitmap, String filePath) {
								// Drops a result whose URL this view no longer shows, since the
								// row may have been rebound to another item while loading. A null
								// bitmap for the current URL shows image_missing.
								if (imageView1.getTag() == null || !imageView1.getTag().equals(filePath)) {
									return;
								}
								if (bitmap != null) {
									imageView1.setImageBitmap(bitmap);
								} else {
									imageView1.setImageResource(R.drawable.image_missing);
								}
							}
						});
				if (bitmap != null) {
					imageView1.setImageBitmap(bitmap);
				}
			}
		}
		// Voice and video rows show the play icon, and tapping it opens the item through
		// openNewMedia, as a photo tap does.
		if (shareMedia.getiType() == 3 || shareMedia.getiType() == 4) {//语音、视频
			holder.imageViewMediaPlay.setImageResource(R.drawable.e4_3);
			holder.imageViewMediaPlay.setOnClickListener(openListener);
		}

		// The avatar file is named by the logged-in user's id, matching the name shown on every
		// row; d10_3 is shown when the file is absent.
		File file = new File(ComUtil.USER_PHOTO_PATH() + Global.userLoginInfo.getUserId());
		if (file.exists()) {
			holder.imageViewPhoto.setImageBitmap(ThumbUtil.getimage(file.getPath()));
		} else {
			holder.imageViewPhoto.setImageResource(R.drawable.d10_3);
		}

		holder.buttonMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is read when the menu opens, so it follows bCollection at tap time.
				String colItem = shareMedia.getbCollection() ? "取消收藏" : "收藏";
				// The index of each entry selects the action below.
				String[] mediaItems = (mode == 1) ? new String[] { "删除", colItem, "分享" }
						: new String[] { colItem };
				new AlertDialog.Builder(mainContext.getActivity()).setItems(mediaItems,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int num) {
								// In the one-entry menu any choice is the collect toggle. In mode
								// 1 the index maps 0 to delete, 1 to the collect toggle and 2 to
								// share.
								if (mode != 1) {
									mainContext.mediaCol(shareMedia, position);
								} else if (num == 0) {
									mainContext.mediaDel(shareMedia, position);
								} else if (num == 1) {
									mainContext.mediaCol(shareMedia, position);
								} else {
									mainContext.mediaShare(shareMedia);
								}
							}
						}).create().show();
			}
		});
		return convertView;
	}
}
