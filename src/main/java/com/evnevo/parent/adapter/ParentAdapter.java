/*
 * Lists a child's parents in pickup_item rows, showing relationship, name, phone and photo, and
 * lets the user change who does pickups. setData provides the list. getView reuses rows through a
 * ViewHolder, loads the photo through DcnImageLoader and styles the row by whether the parent is
 * the default pickup person. The set button hands the row's parent record to
 * PickupManageActivity.setPickupParent, which handles the change. Each bind runs inside a
 * catch-all, so an error while filling a row is logged and the row is returned partly filled.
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
import com.evnevo.parent.PickupManageActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.model.JSParentInfoResult;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class ParentAdapter extends BaseAdapter {

	private List<JSParentInfoResult.ParentInfoList> parentDataList;
	private PickupManageActivity mContext;
	private LayoutInflater mInflater;
	DcnImageLoader dcnImageLoader;
	private Context context;
  

	public ParentAdapter(PickupManageActivity c) {		
		mContext = c;
		mInflater = LayoutInflater.from(c);
		// One loader per adapter, caching under Global.getDataPath.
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
	public View getView(int position,View convertView, ViewGroup parent) {
		ViewHolder holder;
		// v is the row to return, either newly inflated or the recycled convertView. Both carry a
		// ViewHolder in their tag, so the tag is read once below for either case.
		View v = null;		
		if (convertView == null) {	
			holder = new ViewHolder();			
			v = mInflater.inflate(R.layout.pickup_item, null);
			holder.imageViewMark = (ImageView)v.findViewById(R.id.imageView3);
			holder.imageViewPhoto = (ImageView)v.findViewById(R.id.imageView1);
			holder.textViewRL = (TextView)v.findViewById(R.id.textViewRL);
			holder.textViewPName = (TextView)v.findViewById(R.id.textViewPName);
			holder.textViewPhone = (TextView)v.findViewById(R.id.textView3);
			holder.buttonSet = (Button)v.findViewById(R.id.button1);
			holder.textViewCard = (TextView)v.findViewById(R.id.textView1);	
			v.setTag(holder);				
		} else
			v = convertView;
		try{		
			holder = (ViewHolder) v.getTag();	
			
			holder.textViewRL.setText(parentDataList.get(position).getcRelationshipDesc());
			holder.textViewPName.setText(parentDataList.get(position).getcParentName());
			holder.textViewPhone.setText(parentDataList.get(position).getcMobileNO());	
			final ImageView photoView = holder.imageViewPhoto;
			// The prefix and photo path are joined before decoding. Decoding a non-empty string
			// never yields an empty one, so the else branch is reached only when both parts are
			// empty.
			String path = java.net.URLDecoder.decode(Global.mediaAddr + parentDataList.get(position).getcPhotoUrl(),"UTF-8");
			if (path != null && !path.equals("")) {				
				final String photoPath = path;
				// Tagging with the path lets the callback ignore a result meant for a previous
				// item after the row is recycled.
				photoView.setTag(photoPath);
				Bitmap bitmap = dcnImageLoader.loadImage(path, new DcnImageLoader.OnImageCallback() {
						@Override
						public void refresh(Bitmap bitmap, String path) {								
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
				// A null immediate result shows the placeholder d10_3 until the callback supplies
				// the photo.
				if (bitmap != null) {
					photoView.setImageBitmap(bitmap);
				} else {
					photoView.setImageResource(R.drawable.d10_3);
				}
			}else{
				// Clearing the tag makes any pending callback for this row's earlier photo fail
				// its equals check and return.
				photoView.setTag(null);
				photoView.setImageResource(R.drawable.d10_3);
			}
			final JSParentInfoResult.ParentInfoList parentInfo = parentDataList.get(position);
			// Default pickup parents get a gray mark, a cancel label and their card code. Other
			// parents get no mark and a set label, with status 4 shown as under review and any
			// other status as not responsible for pickup. Each branch sets all three views, so a
			// recycled row carries nothing over.
			if(parentDataList.get(position).isbIsDefault()){			
				holder.imageViewMark.setImageResource(R.color.listitem_gray);
				holder.buttonSet.setText("取消接送");
				holder.textViewCard.setText("接送卡："+parentDataList.get(position).getcCardCode());
			}else{
				holder.imageViewMark.setImageDrawable(null);
				holder.buttonSet.setText("设置为接送人");
				if(parentDataList.get(position).getiStatus()==4){
					holder.textViewCard.setText("状态：审核中");
				}else{
					holder.textViewCard.setText("不负责接送");
				}				
			}
			// The listener captures parentInfo, so a click passes the record bound at this time.
			// The next bind replaces the listener.
			holder.buttonSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mContext.setPickupParent(parentInfo);			
				}
			});
			}catch(Exception e){
				e.printStackTrace();
			}
		return v;
	}

	/**
	 * Unlike the inline loading in getView, this helper adds mediaAddr itself and falls back to
	 * image_missing. It also applies callback results without checking the view's tag.
	 */
	private void setBitmap(final ImageView photoView, String path) {
		try {			
			String url = java.net.URLDecoder.decode(Global.mediaAddr+path,"UTF-8");
			if (url !=null && !url.equals("")) {
				Bitmap bitmap = dcnImageLoader.loadImage(url,new DcnImageLoader.OnImageCallback() {
					@Override
					public void refresh(Bitmap bitmap, String path) {								
						if (bitmap != null) {
							photoView.setImageBitmap(bitmap);
						} else {
							photoView.setImageResource(R.drawable.image_missing);	
						}								
					}
				});
				if (bitmap != null) {
					photoView.setImageBitmap(bitmap);
				}
			}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}						
	}
	
	private class ViewHolder {
		ImageView imageViewMark;
		ImageView imageViewPhoto;
		Button buttonSet;
		TextView textViewRL;
		TextView textViewPName;
		TextView textViewCard;
		TextView textViewPhone;
	}

}
