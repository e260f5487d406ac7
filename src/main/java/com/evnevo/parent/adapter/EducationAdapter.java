package com.evnevo.parent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.model.JSEducationResult;
import com.evnevo.parent.util.GrowthUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.util.List;

/**
 * List of education items. educationDataList stays null until setData is called, so getCount needs
 * setData to run first.
 */
public class EducationAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<JSEducationResult.EducationList> educationDataList;
	DcnImageLoader dcnImageLoader ;

	public EducationAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		dcnImageLoader =new DcnImageLoader(context,
				GrowthUtil.IMAGE_PATH_H(), 150,150, 80, 1);
	}

	/**
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		return educationDataList.size();
	}

	/**
	 * Returns the position itself.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Keeps the caller's list itself. Call notifyDataSetChanged after changing it.
	 */
	public void setData(List<JSEducationResult.EducationList> initProData1) {
		this.educationDataList = initProData1;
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

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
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
			convertView = mInflater.inflate(R.layout.edu_item, null);
			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.textView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.textViewDate = (TextView) convertView
					.findViewById(R.id.textView2);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}
		String PStr = educationDataList.get(position).getcTitle();
		// Titles over 15 characters are cut to the first 15 plus "...". For example, a
		// 20-character title shows as 18 characters. The title must not be null.
		if(PStr.length() > 15){
			PStr = educationDataList.get(position).getcTitle().substring(0,15) + "...";
		}
		
		// Bind the data efficiently with the holder.
		holder.textView1.setText(PStr);
		// The creation date string is shown as it is.
		holder.textViewDate.setText(educationDataList.get(position)
				.getdCreationDt());

		final JSEducationResult.EducationList eduMedia =educationDataList.get(position);
		final ImageView imageView1 = holder.imageView1;
		// The tag is the photo URL plus the file name, without the media address or size segment.
		// The callback builds the same pair to compare.
		holder.imageView1
				.setTag(eduMedia.getcPhotoUrl() + eduMedia.getcPhotoFileName());
		// Placeholder first, so a reused row does not show the previous item's image.
		holder.imageView1.setImageResource(R.drawable.noimage);

		// This image path uses a literal "500/" segment between the photo URL and the file name.
		String imageUrl = Global.mediaAddr + eduMedia.getcPhotoUrl() + "500" + "/"
				+ eduMedia.getcPhotoFileName();

		Bitmap bitmap = dcnImageLoader.loadImage(imageUrl, new DcnImageLoader.OnImageCallback() {

            @Override
            public void refresh(Bitmap bitmap, String filePath) {
                // A bitmap is applied only while the tag still names this item. A failed load
                // falls back to noimage under the same check.
                if (bitmap != null) {
                    if (imageView1.getTag() != null
                            && imageView1.getTag().equals(
                            eduMedia.getcPhotoUrl()
                                    + eduMedia.getcPhotoFileName())) {

                        imageView1.setImageBitmap(bitmap);

                    }
                } else if (imageView1.getTag() != null
                        && imageView1.getTag().equals(
                        eduMedia.getcPhotoUrl()
                                + eduMedia.getcPhotoFileName())) {
                    imageView1.setImageResource(R.drawable.noimage);
                }

            }
		});

		// A bitmap returned at once is shown now. Otherwise the callback sets it later.
		if (bitmap != null) {
            holder.imageView1.setImageBitmap(bitmap);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView imageView1;
		TextView textView1;
		TextView textViewDate;
	}

}
