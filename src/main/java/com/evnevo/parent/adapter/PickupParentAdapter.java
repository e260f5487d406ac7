/*
 * Fills a list of parent cards for PickupActivity. Each row shows a parent's name and photo, or an
 * add-picture icon when the entry's parent ID is 0, and a tap on the photo hands that entry back
 * to the activity. The activity supplies the list through setData and then refreshes the list.
 * Rows are reused through a ViewHolder kept in the view's tag. Photos load through one shared
 * DcnImageLoader, and its callbacks check the ImageView's tag so a recycled row never shows
 * another parent's picture.
 */
package com.evnevo.parent.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.parent.Global;
import com.evnevo.parent.PickupActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.model.JSParentInfoResult;
import com.evnevo.parent.util.ShareMediaUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.util.List;

public class PickupParentAdapter extends BaseAdapter {


  private LayoutInflater mInflater;
  public PickupActivity mContext;
  private List<JSParentInfoResult.ParentInfoList> parentList;

  
  public PickupParentAdapter(PickupActivity paramClass) {
	this.mContext = paramClass;
	mInflater = (LayoutInflater)paramClass.getSystemService("layout_inflater");
	dcnImageLoader = new DcnImageLoader(mContext, ShareMediaUtil.IMAGE_PATH_M(), 150, 150, 80, 1);
  }

  /**
   * setData must be called before the list is shown, because the count is read straight from the
   * list.
   */
  public int getCount() {
    return this.parentList.size();
  }

  /**
   * Returns the position itself, not the parent entry, so callers cannot reach the data through
   * getItem.
   */
  public Object getItem(int position) {
    return position;
  }

  public void setData(List<JSParentInfoResult.ParentInfoList> parlist){
	  this.parentList = parlist;
  }
  
  public long getItemId(int position) {
    return position;
  }

  @Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
  
  DcnImageLoader dcnImageLoader;
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
   
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(mContext).inflate(R.layout.pickup_parent_item, null, false);
      holder.imageViewPhoto = ((ImageView)convertView.findViewById(R.id.imageViewPhoto));
      holder.textViewName = ((TextView)convertView.findViewById(R.id.textViewName));
      convertView.setTag(holder);
	}else {
		holder = (ViewHolder) convertView.getTag();
	}
    
    if (parentList != null) {
			
    final	JSParentInfoResult.ParentInfoList parentInfo = parentList.get(position);
    	
    	// An ID of 0 marks an empty slot. In that case the photo tag is cleared, so a load still
    	// pending for the row's old URL fails the tag check, and the add-picture icon shows with a
    	// blank name.
    	if (parentInfo.getiParentID() != 0) {
    		
    		holder.textViewName.setText(parentInfo.getcParentName());
        	if (holder.imageViewPhoto != null) {
        		
        		// The tag holds the URL being requested. The callback paints only while the tag
        		// still equals the URL it reports, so a late result for a row that has since been
        		// rebound is dropped, and a failed load shows image_missing.
        		String imageUrl = Global.mediaAddr + parentInfo.getcPhotoUrl();
        		holder.imageViewPhoto.setTag(imageUrl);
        		final ImageView imageView = 	holder.imageViewPhoto;
        		Bitmap image = dcnImageLoader.loadImage(imageUrl, new DcnImageLoader.OnImageCallback() {
					
					@Override
					public void refresh(Bitmap arg0, String arg1) {
						if (arg0 != null) {
							if (imageView.getTag() != null && imageView.getTag().equals(arg1)) {
								imageView.setImageBitmap(arg0);
							}
						}else if (imageView.getTag() != null && imageView.getTag().equals(arg1)) {
							imageView.setImageResource(R.drawable.image_missing);
						}
						
					}
				});
				// A bitmap returned directly by loadImage is shown at once, without waiting for
				// the callback.
				if (image != null) {
					imageView.setImageBitmap(image);
				}
				
        	}
		}else {
			holder.imageViewPhoto.setTag(null);
			holder.imageViewPhoto.setImageResource(R.drawable.icon_addpic_focused);
			holder.textViewName.setText("");
		}
    	
    	
       // The listener is set for every row, empty slots included. It captures this position's
       // entry, so a recycled view does not open the entry it showed before.
       holder.imageViewPhoto.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mContext.openParentDetail(parentInfo);
		}
	});	
	}
    
   return convertView;
  }

  private class ViewHolder {
    ImageView imageViewPhoto;
    TextView textViewName;
  }
}
