/*
 * Fills a list of shared study entries for MyBabyFragment. Each row shows the image_missing
 * drawable. A tap opens the entry through the fragment's openMedia when Global.checkPower allows
 * the code passed in, and shows a long toast otherwise. The list comes through setData, and rows
 * are reused through a ViewHolder kept in the view's tag.
 */
package com.evnevo.parent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.fragment.MyBabyFragment;
import com.evnevo.parent.model.ShareStudyList;

import java.util.List;

public class ShareStudyAdapter extends BaseAdapter {

	private List<ShareStudyList> jsMediaDownloaded;
	public MyBabyFragment mainContext;
	private LayoutInflater mInflater;

	public ShareStudyAdapter(MyBabyFragment paramMain) {
		this.mainContext = paramMain;
		// Uses the fragment's activity, so the adapter must be created after the fragment is
		// attached, because getActivity returns null before then.
		mInflater = (LayoutInflater) paramMain.getActivity().getSystemService("layout_inflater");
	}

	/**
	 * setData must run first, because the size is read from the list directly.
	 */
	public int getCount() {
		return jsMediaDownloaded.size();
	}

	/**
	 * Returns the position, not the entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public void setData(List<ShareStudyList> shareStudyList) {
		this.jsMediaDownloaded = shareStudyList;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

	    ViewHolder holder;
	    View view;
	    if (convertView == null) {
	      holder = new ViewHolder();
	      view = mInflater.inflate(R.layout.share_study_item, null);
	      holder.imageViewPhoto = ((ImageView)view.findViewById(R.id.imageViewSharePic));
	      view.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

	    final ShareStudyList shareMedia = this.jsMediaDownloaded.get(position);

		ImageView imageView = 	holder.imageViewPhoto;


		imageView.setImageResource(R.drawable.image_missing);

	    // The listener captures this position's entry, and each rebind replaces the listener that
	    // a recycled view carried.
	    imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Global.checkPower("m006")) {
					mainContext.openMedia(shareMedia);
				}else {
					Toast.makeText(mainContext.getActivity(), "您还没有开通此功能", Toast.LENGTH_LONG).show();
				}

			}
		});

	    return view;
	}

	private class ViewHolder {
		ImageView imageViewPhoto;
		TextView tvTitle;
	}
}
