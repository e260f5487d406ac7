/*
 * Shows a list of remote photos, each item a progress bar over an image loaded from the server.
 * The two lists passed in are paired by index: photoPath holds a directory and photoName a file
 * name. getCount follows photoName, so photoPath needs at least as many entries. Each row loads
 * the 500 size variant. Tapping it opens ImageViewActivity with the 1280 variant plus the cached
 * 500 file as a preview.
 */
package com.evnevo.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evnevo.parent.Global;
import com.evnevo.parent.ImageViewActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.util.ShareMediaUtil;

import dcn.libs.HttpConnection.DcnImageLoader;
import dcn.libs.Utils.MD5Util;

import java.util.List;

/**
 * list 图片显示
 */

public class PhotoListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	List<String> photoName;
	List<String> photoPath;
	Context context;

	DcnImageLoader dcnImageLoader;

	public PhotoListAdapter(Context c, List<String> nameList, List<String> pathList) {
		context = c;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		photoName = nameList;
		photoPath = pathList;

		// Images are cached under ShareMediaUtil.IMAGE_PATH_H, the same folder the click handler
		// uses to build the preview path.
		dcnImageLoader = new DcnImageLoader(c,ShareMediaUtil.IMAGE_PATH_H());

	}

	@Override
	public int getCount() {
		return photoName.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		if (convertView == null) {
			v = mInflater.inflate(R.layout.image_view_item, null);
		} else
			v = convertView;

		final ProgressBar progressBar1 = (ProgressBar) v.findViewById(R.id.progressBar1);

		// For path "a/" and name "b.jpg", the URL is mediaAddr + "a/500/b.jpg". The size folder is
		// placed between the two list entries.
		final String url = Global.mediaAddr + photoPath.get(position) + "500/"+ photoName.get(position);

		final ImageView imageView = (ImageView) v.findViewById(R.id.img_view);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same layout as the list URL but with the 1280 folder, for the full-screen view.
				String show = Global.mediaAddr + photoPath.get(position)
						+ "1280/" + photoName.get(position);
				Intent intent = new Intent(context, ImageViewActivity.class);
				intent.putExtra("image", show);
				intent.putExtra("type", "http");
				// The preview path is the cache folder plus the MD5 of the same 500 URL this row
				// loads.
				String md5 = MD5Util.createMD5(Global.mediaAddr+ photoPath.get(position) + "500/"+ photoName.get(position));
				intent.putExtra("showImage", ShareMediaUtil.IMAGE_PATH_H() + md5);
				context.startActivity(intent);

			}
		});
		// Tagging with the URL lets the callback drop results for an earlier photo once the row is
		// recycled.
		imageView.setTag(url);

		Bitmap bitmap1 = dcnImageLoader.loadImage(url,
				new DcnImageLoader.OnImageCallback() {

					@Override
					public void refresh(Bitmap bitmap, String path) {

						if (!url.equals(imageView.getTag())) {
							return;
						}
						if (bitmap != null) {
							progressBar1.setVisibility(View.INVISIBLE);
							imageView.setImageBitmap(bitmap);							
						} else {
							// A null bitmap keeps the progress bar visible and leaves the previous
							// image in place.
							progressBar1.setVisibility(View.VISIBLE);
						}
					}
				});

		// A bitmap returned at once hides the progress bar. Otherwise the bar stays visible until
		// the callback delivers one.
		if (bitmap1 != null) {
			progressBar1.setVisibility(View.INVISIBLE);
			imageView.setImageBitmap(bitmap1);
		} else {
			progressBar1.setVisibility(View.VISIBLE);
		}

		return v;
	}
}
