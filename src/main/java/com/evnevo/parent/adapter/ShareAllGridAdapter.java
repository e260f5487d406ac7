/*
 * Fills a grid of shared study items for TeacherShareActivity. Items of type 2 show a thumbnail
 * from a "150/" folder under Global.mediaAddr, items of type 3 show the fixed e5_2 drawable, and a
 * tap on either hands the item to openShareStudy. The list arrives in the constructor and can be
 * replaced with setData. Cells are reused through a ViewHolder stored in the view's tag, and the
 * thumbnail callbacks compare the ImageView's tag with the loaded URL so a recycled cell keeps
 * only its own picture.
 */
package com.evnevo.parent.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.TeacherShareActivity;
import com.evnevo.parent.model.ShareStudyList;
import com.evnevo.parent.util.ShareMediaUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.util.List;

public class ShareAllGridAdapter extends BaseAdapter {

  public TeacherShareActivity mContext;
  private LayoutInflater mInflater;
  private List<ShareStudyList> jsMediaDownloaded;
  
  DcnImageLoader dcnImageLoader;
 
  /**
   * Calls setData here, so getCount works as soon as the adapter is built, provided the list given
   * is not null.
   */
  public ShareAllGridAdapter(TeacherShareActivity factivity, List<ShareStudyList> list) {
	mContext = factivity;
    mInflater = ((LayoutInflater)factivity.getSystemService("layout_inflater"));
    dcnImageLoader = new DcnImageLoader(mContext, ShareMediaUtil.IMAGE_PATH_M(), 150, 150, 80, 1);
    
    setData(list);
  }

  public int getCount() {
    return jsMediaDownloaded.size();
  }

  /**
   * Returns the position, not the item.
   */
  public Object getItem(int position) {
    return position;
  }

  public void setData(List<ShareStudyList> data) {
	  jsMediaDownloaded = data;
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
    View v;
    if (convertView == null) {
      holder = new ViewHolder();
      v = LayoutInflater.from(mContext).inflate(R.layout.growing_all_grid_item, null, false);
      holder.imageView1 = ((ImageView)v.findViewById(R.id.imageView1));
      v.setTag(holder);
	}else {
		holder = (ViewHolder) convertView.getTag();
		v = convertView;
	}
    
    if (jsMediaDownloaded != null) {
    	  final ShareStudyList shareStudy = jsMediaDownloaded.get(position);
			
    	  
    	  if (holder.imageView1 != null) {
				
			
    	if (shareStudy.getiType() == 2) {
    		
    		// Example: file URL "s/" and name "b.jpg" give Global.mediaAddr + "s/150/b.jpg". That
    		// string is also stored as the tag the callback checks before painting.
    		String imageUrl = Global.mediaAddr + shareStudy.getcFileUrl() + "150/" + shareStudy.getcFileName();
    		holder.imageView1.setTag(imageUrl);
    		final ImageView imageView = 	holder.imageView1;
    		
    		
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
    		// A bitmap returned directly is shown at once. A failed asynchronous load shows
    		// image_missing only if the cell still carries this URL.
    		if (image != null) {
				imageView.setImageBitmap(image);
				
			}
    		
    		holder.imageView1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.openShareStudy(shareStudy);
				}
			});  
     		 
	}
    	
    	// Clearing the tag makes any thumbnail load still pending for this recycled cell fail the
    	// tag check, so it cannot cover the drawable. An iType other than 2 or 3 leaves the cell's
    	// image, tag and listener as the recycled view had them.
    	if (shareStudy.getiType() == 3) {
    		holder.imageView1.setImageResource(R.drawable.e5_2);
    		holder.imageView1.setTag(null);
    		holder.imageView1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.openShareStudy(shareStudy);
				}
			});   	}
    	
}
	}

    return v;
  }
  
  private class ViewHolder {
    ImageView imageView1;
  }
}
