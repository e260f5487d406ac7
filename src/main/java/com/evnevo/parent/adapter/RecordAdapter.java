/*
 * Shows one attendance record per list row. Each row has the date, the morning-arrival and
 * afternoon-departure temperatures, and, for four check points (morning arrival, noon departure,
 * afternoon arrival and afternoon departure), the clock time, the parent's name and a photo. Each
 * photo is loaded as a thumbnail from a "72/" folder through setBitmap. A tap hands both that URL
 * and the matching "500/" URL to the OnOpenMedia callback. Empty texts become a placeholder
 * through strValue, and empty photo names show the nv60 drawable. Rows are reused through a
 * ViewHolder kept in the view's tag.
 */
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
import com.evnevo.parent.model.JSRecordResult;
import com.evnevo.parent.util.ComUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
	/** The screen showing the list, which opens a tapped photo full size. */
	public interface OnOpenMedia {
		void openNewMedia(String filepath, String url);
	}

	LayoutInflater mInflater;
	List<JSRecordResult.RecordList> RecordList;
	DcnImageLoader dcnImageLoader;
	private OnOpenMedia mContext;

	/**
	 * The context is used only for the inflater and the image loader. Taps go to opener, which may
	 * be a different object.
	 */
	public RecordAdapter(Context context, OnOpenMedia opener) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dcnImageLoader = new DcnImageLoader(context,
				 ComUtil.USER_PHOTO_PATH(), 72, 72, 80,3);
		mContext = opener;
	}

	

	/**
	 * setData must run before the adapter is attached, because the size is read from the list
	 * directly.
	 */
	public int getCount() {
		return RecordList.size();
	}

	/**
	 * Returns the position, not the record.
	 */
	public Object getItem(int i) {
		return i;
	}

	public void setData(List<JSRecordResult.RecordList> list) {
		RecordList = list;
	}

	public long getItemId(int i) {
		return i;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.record_item, null);
			holder.textViewDate = (TextView) convertView
					.findViewById(R.id.textViewDate);
			holder.enterTempView = (TextView) convertView
					.findViewById(R.id.textViewEnterTemp);
			holder.enterTimeView = (TextView) convertView
					.findViewById(R.id.textViewEnterTime);
			holder.enterParentView = (TextView) convertView
					.findViewById(R.id.textViewEnterPatent);
			holder.leaveTempView = (TextView) convertView
					.findViewById(R.id.textViewLeaveTemp);
			holder.leaveTimeView = (TextView) convertView
					.findViewById(R.id.textViewLeaveTime);
			holder.leaveParentView = (TextView) convertView
					.findViewById(R.id.textViewLeaveParent);
			holder.enterPhotoView = (ImageView) convertView
					.findViewById(R.id.imageViewEnterPhoto);
			holder.leavePhotoView = (ImageView) convertView
					.findViewById(R.id.imageViewLeavePhoto);
			holder.amLeavePhotoView = (ImageView) convertView
					.findViewById(R.id.imageViewAMLeavePhoto);
			holder.pmEnterPhotoView = (ImageView) convertView
					.findViewById(R.id.imageViewPMEnterPhoto);
			holder.tvAMLeaveTime = (TextView) convertView
					.findViewById(R.id.textViewAMLeaveTime);
			holder.tvAMLeaveParent = (TextView) convertView
					.findViewById(R.id.textViewAMLeaveParent);
			holder.tvPMInTime = (TextView) convertView
					.findViewById(R.id.textViewPMEnterTime);
			holder.tvPMInParent = (TextView) convertView
					.findViewById(R.id.textViewPMEnterParent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

			// String.valueOf turns a null date into the text "null" instead of throwing.
			holder.textViewDate.setText(String.valueOf(RecordList.get(position).getcDate()));
		//上午入园
			holder.enterTempView.setText(String.valueOf(RecordList.get(position).getfAMInTemp()));
			// strValue calls equals on its argument, so the clock-time and parent-name getters
			// passed to it must not return null.
			holder.enterTimeView.setText(strValue(RecordList.get(position).getcAMInClockTime()));
			holder.enterParentView.setText(strValue(RecordList.get(position).getcAMInParentName()));
			// Example: with photo URL "rec/" and file name "a.jpg", the thumbnail is
			// Global.mediaAddr + "rec/72/a.jpg" and the full-size image is Global.mediaAddr +
			// "rec/500/a.jpg". The file name is compared with equals, so it must not be null.
			if (!RecordList.get(position).getcAMInPhotoFileName().equals("")) {
					final String aUrl = Global.mediaAddr+RecordList.get(position).getcAMInPhotoUrl()
							+"72/"
							+RecordList.get(position).getcAMInPhotoFileName();
					final String httpUrl = Global.mediaAddr+RecordList.get(position).getcAMInPhotoUrl()
							+"500/"
							+RecordList.get(position).getcAMInPhotoFileName();
					 // setBitmap replaces this tag with the URL-decoded form, and that decoded
					 // form is what the load callback compares against.
					 holder.enterPhotoView.setTag(aUrl);
						setBitmap(holder.enterPhotoView, aUrl);
						holder.enterPhotoView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								mContext.openNewMedia(aUrl, httpUrl);
							}
						});

			}else {
				// With no photo, the tag and listener are cleared. A recycled view then neither
				// paints a late image for its old record nor opens that record's photo when
				// tapped.
				holder.enterPhotoView.setTag(null);
				holder.enterPhotoView.setOnClickListener(null);
				holder.enterPhotoView.setImageResource(R.drawable.nv60);
			}
		//下午离园
			holder.leaveTempView.setText(String.valueOf(RecordList.get(position).getfPMOutTemp()));
			holder.leaveTimeView.setText(strValue(RecordList.get(position).getcPMOutClockTime()));
			holder.leaveParentView.setText(strValue(RecordList.get(position).getcPMOutParentName()));
			if (!RecordList.get(position).getcPMOutPhotoFileName().equals("")) {

				final String pUrl = Global.mediaAddr+RecordList.get(position).getcPMOutPhotoUrl()
						+"72/"
						+RecordList.get(position).getcPMOutPhotoFileName();
				final String httpUrl = Global.mediaAddr+RecordList.get(position).getcPMOutPhotoUrl()
						+"500/"
						+RecordList.get(position).getcPMOutPhotoFileName();
				 holder.leavePhotoView.setTag(pUrl);
						setBitmap(holder.leavePhotoView, pUrl);
						holder.leavePhotoView.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								mContext.openNewMedia(pUrl, httpUrl);
							}
						});

			}else {
				holder.leavePhotoView.setTag(null);
				holder.leavePhotoView.setOnClickListener(null);
				holder.leavePhotoView.setImageResource(R.drawable.nv60);
			}

			//中午离园
			holder.tvAMLeaveTime.setText(strValue(RecordList.get(position).getcAMOutClockTime()));
			// String.valueOf turns a null name into the text "null" here, so strValue never
			// receives null for this field.
			holder.tvAMLeaveParent.setText(strValue(String.valueOf(RecordList.get(position).getcAMOutParentName())));
			if (!RecordList.get(position).getcAMOutPhotoFileName().equals("")) {

				final String pUrl = Global.mediaAddr+RecordList.get(position).getcAMOutPhotoUrl()
						+"72/"
						+RecordList.get(position).getcAMOutPhotoFileName();
				final String httpUrl = Global.mediaAddr+RecordList.get(position).getcAMOutPhotoUrl()
						+"500/"
						+RecordList.get(position).getcAMOutPhotoFileName();
				 holder.amLeavePhotoView.setTag(pUrl);
						setBitmap(holder.amLeavePhotoView, pUrl);
						holder.amLeavePhotoView.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								mContext.openNewMedia(pUrl, httpUrl);
							}
						});

			}else {
				holder.amLeavePhotoView.setTag(null);
				holder.amLeavePhotoView.setOnClickListener(null);
				holder.amLeavePhotoView.setImageResource(R.drawable.nv60);
			}

			//下午入园
			holder.tvPMInTime.setText(strValue(RecordList.get(position).getcPMInClockTime()));
			holder.tvPMInParent.setText(strValue(RecordList.get(position).getcPMInParentName()));
			if (!RecordList.get(position).getcPMInPhotoFileName().equals("")) {

				final String pUrl = Global.mediaAddr+RecordList.get(position).getcPMInPhotoUrl()
						+"72/"
						+RecordList.get(position).getcPMInPhotoFileName();
				final String httpUrl = Global.mediaAddr+RecordList.get(position).getcPMInPhotoUrl()
						+"500/"
						+RecordList.get(position).getcPMInPhotoFileName();
				 holder.pmEnterPhotoView.setTag(pUrl);
						setBitmap(holder.pmEnterPhotoView, pUrl);
						holder.pmEnterPhotoView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								mContext.openNewMedia(pUrl, httpUrl);
							}
						});

			}else {
				holder.pmEnterPhotoView.setTag(null);
				holder.pmEnterPhotoView.setOnClickListener(null);
				holder.pmEnterPhotoView.setImageResource(R.drawable.nv60);
			}

		return convertView;

	}

         /**
          * 设置图片
          */
	private void setBitmap(final ImageView iv, String aUrl) {
		// A null URL leaves the view exactly as it was, with no placeholder set.
		if (aUrl!=null) {
			
			try {
				// URLDecoder turns "+" into a space and %XX sequences into characters, so
				// "a%20b.jpg" becomes "a b.jpg". The decoded form is both requested and used as
				// the tag.
				String imageUrl=URLDecoder.decode(aUrl,"UTF-8");	
	
				if (imageUrl!=null&&!imageUrl.equals("")) {
					// The callback paints only while the tag still equals the URL it reports, so a
					// result for a view that has since been rebound is dropped. A failed load
					// shows nv60.
					iv.setTag(imageUrl);
					
					Bitmap image = dcnImageLoader.loadImage(imageUrl, new DcnImageLoader.OnImageCallback() {
						
						@Override
						public void refresh(Bitmap arg0, String arg1) {
							if (arg0 != null) {
								if (iv.getTag() != null && iv.getTag().equals(arg1)) {
									iv.setImageBitmap(arg0);
								}

							} else {
								if (iv.getTag() != null && iv.getTag().equals(arg1)) {
									iv.setImageResource(R.drawable.nv60);
								}

							}

						}
					});
					// A bitmap returned directly by loadImage is shown at once.
					if (image != null) {
						iv.setImageBitmap(image);
					}
				}else {
					iv.setImageResource(R.drawable.nv60);
				}
				
			} catch (UnsupportedEncodingException e) {
				// UTF-8 must be supported on every Java platform, so this branch is not expected
				// to run. If it did, the view would be left unchanged.
				e.printStackTrace();
			}
			
		}

	}

	//值为空则显示成"无"
	private String strValue(String str){

		// Example: "" becomes the placeholder text "无". Any other value, including whitespace, is
		// returned unchanged, and a null argument throws.
		if (str.equals("")) {
			str="无";
		}

		return str;
	}

	/**
	 * Holds the row's fifteen views, so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		ImageView enterPhotoView;
		ImageView leavePhotoView;
		ImageView amLeavePhotoView;
		ImageView pmEnterPhotoView;
		TextView textViewDate;
		TextView enterParentView;
		TextView leaveParentView;
		TextView enterTimeView;
		TextView enterTempView;
		TextView leaveTimeView;
		TextView leaveTempView;
		TextView tvAMLeaveTime;
		TextView tvAMLeaveParent;
		TextView tvPMInTime;
		TextView tvPMInParent;
	}
}
