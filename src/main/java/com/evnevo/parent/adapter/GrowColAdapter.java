/*
 * Builds the rows of a list of growth media posts for a GrowingFragment. Each row shows the
 * logged-in user's name and avatar, together with the item's date, content and address, and a
 * collection icon chosen by bCollection. The body depends on iType: nothing for text (1), a full
 * picture loaded through DcnImageLoader for photos (2), or a play icon for videos (3). A tap on a
 * photo or on a video's play icon calls the fragment's openDownloadedMedia with the item. setData
 * only swaps the list reference, and getCount needs a list to have been set before the list view
 * asks for rows.
 */
package com.evnevo.parent.adapter;

import android.app.AlertDialog;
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
import com.evnevo.parent.R;
import com.evnevo.parent.fragment.GrowingFragment;
import com.evnevo.parent.model.JSMediaDownloaded;
import com.evnevo.parent.util.ComUtil;
import com.evnevo.parent.util.ThumbUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.io.File;
import java.util.List;

public class GrowColAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<JSMediaDownloaded> ShareMediaDataList;
	public GrowingFragment mainContext;
	private String[] mediaItems = { "删除", "收藏", "分享" };

	private int MediaID = 1234567891;
	DcnImageLoader dcnImageLoader ;
	
	public GrowColAdapter(GrowingFragment mainContext) {
		// The fragment must be attached here, since getActivity() supplies the context for the
		// inflater and the image loader.
		this.mainContext = mainContext;
		mInflater = (LayoutInflater) mainContext.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// This loader is built with Global.getDataPath() and serves the photo bodies of every row.
		dcnImageLoader =new DcnImageLoader(this.mainContext.getActivity(),
				Global.getDataPath(), 1920,1080, 80, 1);
	}

	/**
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		// A non-null list must have been given through setData before this is called.
		return ShareMediaDataList.size();
	}

	/**
	 * Returns the position itself.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		// Returns the position, not the media item.
		return position;
	}

	public void setData(List<JSMediaDownloaded> list) {
		ShareMediaDataList =  list;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Use the array index as a unique id.
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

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

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.share_media_item, null);
			holder.imageViewPhoto = (ImageView) convertView
					.findViewById(R.id.imageViewPhoto);

			holder.imageViewPicture  = (ImageView) convertView
					.findViewById(R.id.imageViewMediaImage);
			holder.imageViewMediaCol = (ImageView) convertView
					.findViewById(R.id.imageViewMediaCol);

			holder.buttonMore = (Button) convertView
					.findViewById(R.id.buttonMore);

			holder.textViewName = (TextView) convertView
					.findViewById(R.id.textViewMediaName);
			holder.textViewDate = (TextView) convertView
					.findViewById(R.id.textViewMediaDate);
			holder.textViewAddress = (TextView) convertView
					.findViewById(R.id.textViewMediaAddr);
			holder.textViewContent = (TextView) convertView
					.findViewById(R.id.textViewMediaContent);

			holder.imageViewMediaPlay = (ImageView) convertView
					.findViewById(R.id.imageView1);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.

		holder.textViewName.setText(Global.userLoginInfo.getUserName());
		// Every row shows the logged-in user's name; only the date, content and address come from
		// the item.
		holder.textViewDate.setText(ShareMediaDataList.get(position)
				.getdCreationDt());

		holder.textViewContent.setText(ShareMediaDataList.get(position)
				.getcContent());
		holder.textViewAddress.setText(ShareMediaDataList.get(position)
				.getcAddress());

		final JSMediaDownloaded shareMedia = ShareMediaDataList.get(position);

		// The icon is reset on every bind, so a recycled row never keeps another item's collection
		// state.
		if (shareMedia.getbCollection()) {
			holder.imageViewMediaCol.setImageResource(R.drawable.e4_1_1);
		} else {
			holder.imageViewMediaCol.setImageResource(R.drawable.e4_1_2);
		}

		// For growth id 42 the tag is "col_42".
		holder.imageViewMediaCol.setTag("col_"
				+ ShareMediaDataList.get(position).getiGrowthID());

		holder.imageViewMediaCol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});

		// A recycled row may have held a photo or a video, so its picture tag and both click
		// listeners are cleared first. The null tag makes a pending photo callback return without
		// touching the view.
		holder.imageViewPicture.setTag(null);
		holder.imageViewPicture.setOnClickListener(null);
		holder.imageViewMediaPlay.setOnClickListener(null);

		// Text items show neither a picture nor a play icon.
		if (shareMedia.getiType() == 1) {//文本
			holder.imageViewPicture.setImageDrawable(null);
			holder.imageViewMediaPlay.setImageDrawable(null);
		}
		if (shareMedia.getiType() == 2) {//照片
			holder.imageViewMediaPlay.setImageDrawable(null);
			
			final ImageView imageView1 = holder.imageViewPicture;
			// Unlike the grid and avatar paths, no size segment is inserted: "m/" + "p.jpg" gives
			// Global.mediaAddr + "m/p.jpg".
			final String photoUrl = Global.mediaAddr + shareMedia.getcFileUrl()
                    + shareMedia.getcFileName();
			// The tag is set before loading so the callback can tell whether this row still shows
			// this URL.
			imageView1.setTag(photoUrl);
			imageView1.setImageDrawable(null);
			Bitmap bitmap = dcnImageLoader.loadImage(photoUrl, new DcnImageLoader.OnImageCallback() {

                @Override
                public void refresh(Bitmap bitmap, String filePath) {
                    // The result is applied only while the view is still tagged with this URL.
                    // A failed load shows image_missing.
                    if (!photoUrl.equals(imageView1.getTag())) {
                        return;
                    }
                    if (bitmap != null) {

                        imageView1.setImageBitmap(bitmap);

                    } else {
						imageView1.setImageResource(R.drawable.image_missing);
                    }

                }
            });
			
			// A non-null return is shown at once; otherwise the callback applies the result, or
			// image_missing on failure.
			if (bitmap != null) {
					imageView1.setImageBitmap(bitmap);
			}

            imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainContext.openDownloadedMedia(shareMedia);
                }
            });
			
			
		}

		// Videos clear the picture and show a play icon that opens the item.
		if (shareMedia.getiType() == 3) {//视频
			holder.imageViewPicture.setImageDrawable(null);
			holder.imageViewMediaPlay.setImageResource(R.drawable.e4_3);
			holder.imageViewMediaPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainContext.openDownloadedMedia(shareMedia);
				}
			});
		}

		// The avatar path is the same for every row (USER_PHOTO_PATH() followed by the user id),
		// and ThumbUtil.getimage runs on each bind while the file exists; otherwise the d10_3
		// placeholder is shown.
		File file = new File(ComUtil.USER_PHOTO_PATH() + Global.userLoginInfo.getUserId());
		if (file.exists()){
			Bitmap bitmap = ThumbUtil.getimage(ComUtil.USER_PHOTO_PATH() + Global.userLoginInfo.getUserId());
			holder.imageViewPhoto.setImageBitmap(bitmap);
		} else {
			holder.imageViewPhoto.setImageResource(R.drawable.d10_3);
		}
		holder.buttonMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mainContext
						.getActivity());

				builder.setItems(mediaItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int num) {

						switch (num) {
						case 0:
							break;
						case 1:
							break;
						case 2:
							break;
						default:
							break;
						}
					}
				});

				AlertDialog ad = builder.create();
				ad.show();
			}
		});
		return convertView;
	}

}
