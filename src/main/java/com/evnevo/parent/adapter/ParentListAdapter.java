/*
 * Lists parents in parent_list_item rows with relationship, name, phone and photo, plus a button
 * that asks ParentListActivity to set that parent for pickup by ID. setData stores the list that
 * getCount and getView read. getView reuses rows through a ViewHolder in the view tag and loads
 * the photo through DcnImageLoader. It wraps the binding in a catch-all that logs any error and
 * still returns the row. The photo's URL is kept in the ImageView tag, so late loader callbacks
 * for a recycled row are dropped.
 */
package com.evnevo.parent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.parent.Global;
import com.evnevo.parent.ParentListActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.model.JSParentInfoResult;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.net.URLDecoder;
import java.util.List;

public class ParentListAdapter extends BaseAdapter {

	private List<JSParentInfoResult.ParentInfoList> parentDataList;
	private ParentListActivity mContext;
	private LayoutInflater mInflater;
	DcnImageLoader dcnImageLoader;
	private Context context;
  

	public ParentListAdapter(ParentListActivity c) {		
		mContext = c;
		mInflater = LayoutInflater.from(c);
		dcnImageLoader = new DcnImageLoader(mContext, Global.getDataPath());	
	}

	@Override
	public int getCount() {
		return parentDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<JSParentInfoResult.ParentInfoList> data) {
		parentDataList = data;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = null;		
		if (convertView == null) {	
			holder = new ViewHolder();			
			v = mInflater.inflate(R.layout.parent_list_item, null);
			holder.imageViewMark = (ImageView)v.findViewById(R.id.imageView3);
			holder.imageViewPhoto = (ImageView)v.findViewById(R.id.imageView1);
			holder.textViewRL = (TextView)v.findViewById(R.id.textViewRL);
			holder.textViewPName = (TextView)v.findViewById(R.id.textViewPName);
			holder.textViewPhone = (TextView)v.findViewById(R.id.textView3);
			holder.buttonSet = (Button)v.findViewById(R.id.button1);
			v.setTag(holder);				
		} else
			v = convertView;
		try{		
			holder = (ViewHolder) v.getTag();	
			
			holder.textViewRL.setText(parentDataList.get(position).getcRelationshipDesc());
			holder.textViewPName.setText(parentDataList.get(position).getcParentName());
			holder.textViewPhone.setText(parentDataList.get(position).getcMobileNO());	
			final ImageView photoView = holder.imageViewPhoto;
			String path = java.net.URLDecoder.decode(Global.mediaAddr + parentDataList.get(position).getcPhotoUrl(),"UTF-8");
			final String photoPath = path;
			// The tag is set even when the path is empty, so any pending callback for the row's
			// previous photo fails its check.
			photoView.setTag(photoPath);
			if (path != null && !path.equals("")) {				
				Bitmap bitmap = dcnImageLoader.loadImage(path, new DcnImageLoader.OnImageCallback() {
						@Override
						public void refresh(Bitmap bitmap, String path) {								
							// A tag that no longer equals this path means the row now shows
							// another parent, so the result is discarded.
							if (!photoPath.equals(photoView.getTag())) {
								return;
							}
							if (bitmap != null) {
								photoView.setImageBitmap(bitmap);
							} else {
								photoView.setImageResource(R.drawable.d10_3);	
							}								
						}
					});
				// A null immediate result shows d10_3 while the loader fetches; the callback
				// replaces it if the tag still matches.
				if (bitmap != null) {
					photoView.setImageBitmap(bitmap);
				} else {
					photoView.setImageResource(R.drawable.d10_3);
				}
			}else{
				// Empty path: only the placeholder is shown and no load is started.
				photoView.setImageResource(R.drawable.d10_3);
			}
			JSParentInfoResult.ParentInfoList parentInfo = parentDataList.get(position);
		
			holder.buttonSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The ID is read from the list at click time rather than at bind time, so it
					// comes from whatever list setData last stored.
					mContext.setPickup(parentDataList.get(position).getiParentID());					
				}
			});
			
			}catch(Exception e){
				e.printStackTrace();
			}
		return v;
	}	
	
	private class ViewHolder {
		ImageView imageViewMark;
		ImageView imageViewPhoto;
		Button buttonSet;
		TextView textViewRL;
		TextView textViewPName; 
		TextView textViewPhone;
	}

}
