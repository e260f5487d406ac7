/*
 * Supplies the cells of a grid of downloaded growth media for a GrowingFragment. Each bind first
 * clears the cell. It then shows a thumbnail fetched through DcnImageLoader for type 2 items or a
 * fixed drawable for type 3 items. A tap on either kind calls the fragment's openDownloadedMedia
 * with that item, while items of any other type leave the cell empty and unclickable. setData only
 * swaps the list reference and does not refresh the grid itself.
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
import com.evnevo.parent.model.JSMediaDownloaded;
import com.evnevo.parent.util.GrowthUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.util.List;

public class GrowAllGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<JSMediaDownloaded> jsMediaDownloaded;
	/**
	 * Public so the click listeners can call back into the fragment.
	 */
	public GrowingFragment mainContext;
	DcnImageLoader dcnImageLoader ;
	public GrowAllGridAdapter(GrowingFragment mainContext,
							  List<JSMediaDownloaded> jsMediaDownloaded) {
		this.mainContext = mainContext;
		// The fragment must be attached when the adapter is built, because getActivity() supplies
		// the context for the inflater and the image loader.
		mInflater = (LayoutInflater) mainContext.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		dcnImageLoader =new DcnImageLoader(this.mainContext.getActivity(),
				GrowthUtil.IMAGE_PATH_M(), 150,150, 80, 1);
		setData(jsMediaDownloaded);
	}

	/**
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// setData must have supplied a non-null list before the grid asks for its count.
		return jsMediaDownloaded.size();
	}

	/**
	 * Returns the position itself.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		// Returns the position rather than the media item.
		return position;
	}

	public void setData(List<JSMediaDownloaded> jsList) {
		jsMediaDownloaded = jsList;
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
		ImageView imageView1;

	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mainContext.getActivity()).inflate(
					R.layout.growing_all_grid_item, null, false);
			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the ImageView.
			holder = (ViewHolder) convertView.getTag();
		}

		// When no list is set, the view comes back unbound.
		if (jsMediaDownloaded != null) {
			final JSMediaDownloaded media = jsMediaDownloaded.get(position);
			if (holder.imageView1 != null) {
				// Clearing the tag, image and listener stops a recycled cell from keeping a
				// previous photo or click target. A null tag also makes any pending callback for
				// the old path fail its tag check.
				holder.imageView1.setTag(null);
				holder.imageView1.setImageDrawable(null);
				holder.imageView1.setOnClickListener(null);
				if (media.getiType() == 2) {// 照片
					// With file URL "m/" and name "p.jpg" this is Global.mediaAddr +
					// "m/150/p.jpg".
					final String filePath = Global.mediaAddr + media.getcFileUrl() +"150"+ "/"
							+ media.getcFileName();
					holder.imageView1.setTag(filePath);

                    final ImageView imageView = holder.imageView1;
					// A non-null return is a bitmap that is ready now; otherwise refresh applies
					// it later, only if the cell still carries this path.
					Bitmap bitmap =dcnImageLoader.loadImage(filePath, new DcnImageLoader.OnImageCallback() {
                        @Override
                        public void refresh(Bitmap bitmap, String filePath) {
                            if (bitmap != null) {
                                if (imageView.getTag() != null
                                        && imageView.getTag().equals(filePath)) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            } else if (imageView.getTag() != null
                                    && imageView.getTag().equals(filePath)) {
                                // A failed load shows image_missing while the tag still matches.
                                imageView.setImageResource(R.drawable.image_missing);
                            }
                        }
					});

					if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
					}

					holder.imageView1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mainContext.openDownloadedMedia(media);
						}
					});
				}
				// Videos load no thumbnail and show a fixed drawable; the tag stays null from the
				// reset above.
				if (media.getiType() == 3) {// 视频
					holder.imageView1.setImageResource(R.drawable.e5_2);
					holder.imageView1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mainContext.openDownloadedMedia(media);
						}
					});
				}

			}
		}
		return convertView;
	}
}
