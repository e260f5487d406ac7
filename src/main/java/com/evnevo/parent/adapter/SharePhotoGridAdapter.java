/*
 * Feeds the photo grid inside a ShareNewAdapter row. Each cell shows one SharePhotoList thumbnail,
 * loaded through this adapter's own DcnImageLoader, and opens the photo through the
 * GrowingFragment on tap. The constructor receives the list and keeps a reference to it, and each
 * cell's views are cached in a ViewHolder on the cell's tag.
 */
package com.evnevo.parent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.fragment.GrowingFragment;
import com.evnevo.parent.model.SharePhotoList;
import com.evnevo.parent.util.ShareMediaUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.util.List;

public class SharePhotoGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public GrowingFragment mContext;
	private List<SharePhotoList> sharePhotoList;

	DcnImageLoader dcnImageLoader;

	public SharePhotoGridAdapter(GrowingFragment context,
			List<SharePhotoList> sharePhotoList) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Thumbnails are cached under IMAGE_PATH_M() with a loader separate from the row
		// adapter's.
		dcnImageLoader = new DcnImageLoader(mContext.getActivity(),
				ShareMediaUtil.IMAGE_PATH_M(), 150, 150, 80, 1);
		setData(sharePhotoList);
	}

	@Override
	public int getCount() {
		return sharePhotoList.size();

	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<SharePhotoList> sharePhotoList) {
		this.sharePhotoList = sharePhotoList;
	}

	/**
	 * 刷新
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView imageView1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext.getActivity()).inflate(
					R.layout.photo_list_item, null, false);

			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With a null list the cell is returned unchanged and keeps whatever a recycled cell
		// showed.
		if (sharePhotoList != null) {

			final SharePhotoList photo = sharePhotoList.get(position);

			if (holder.imageView1 != null) {

				final ImageView imageView = holder.imageView1;

				// Thumbnails come from the 150 folder of the photo's file URL.
				final String strImageUrl = Global.mediaAddr
						+ photo.getcFileUrl() + "150/" + photo.getcFileName();
				// The tag is the URL this cell now wants; the callback ignores results for any
				// other URL, so a recycled cell never shows a previous photo's late download.
				imageView.setTag(strImageUrl);
				Bitmap bitmap = dcnImageLoader.loadImage(strImageUrl,
						new DcnImageLoader.OnImageCallback() {
							@Override
							public void refresh(Bitmap bitmap, String imageUrl) {
								if (bitmap != null) {
									if(imageView.getTag()!= null && imageView.getTag().equals(imageUrl)){
										imageView.setImageBitmap(bitmap);
									}
								} else if (imageView.getTag() != null && imageView.getTag().equals(imageUrl)) {
									imageView
											.setImageResource(R.drawable.image_missing);
								}
							}
						});

				// A bitmap returned at once is shown now; otherwise the cell keeps its current
				// image until refresh runs.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}

				holder.imageView1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The fragment receives the tapped photo, the whole list and the cell
						// index, e.g. index 2 for the third thumbnail.
						mContext.openSharePhoto(photo, sharePhotoList, position);
					}
				});

			}
		}

		return convertView;
	}
}
