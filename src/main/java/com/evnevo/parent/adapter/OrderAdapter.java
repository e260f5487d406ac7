/*
 * Lists orderable services in item_order rows, each with a name, a short description and an icon
 * from the media server. setData supplies the list before drawing. getView reuses rows through a
 * ViewHolder and builds each icon URL from Global.mediaAddr plus the item's image name. setBitmap
 * hands that URL to DcnImageLoader, which may return a bitmap at once or later through a callback.
 * The URL stored in the ImageView's tag decides whether a late result still belongs to that row.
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
import com.evnevo.parent.OrderListActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.model.OrderList;
import com.evnevo.parent.util.ComUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	List<OrderList> orderList;
	LayoutInflater mInflater;
	private OrderListActivity mContext;

	DcnImageLoader dcnImageLoader;

	public OrderAdapter(OrderListActivity c) {
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Built once per adapter, so all rows share one loader and its cache path.
		dcnImageLoader = new DcnImageLoader(c, ComUtil.USER_PHOTO_PATH(), 500,
				500, 80, 1);
		mContext = c;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<OrderList> data) {
		orderList = data;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_order, null);			
			holder.textViewTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			holder.textViewContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			holder.imageViewIcon = (ImageView) convertView
					.findViewById(R.id.imgIcon);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.textViewTitle.setText(String.valueOf(orderList.get(position).getcName()));
		holder.textViewContent.setText(String.valueOf(orderList.get(position).getcSimple()));
		// An empty image name shows nv60 and starts no download. getcImage must not return null
		// here.
		if(!orderList.get(position).getcImage().equals("")){			
			String url = Global.mediaAddr+"pay/images/service/" + orderList.get(position).getcImage();
			// The tag is set before loading, so a callback for an older URL on a recycled row no
			// longer matches and is ignored.
			holder.imageViewIcon.setTag(url);
			setBitmap(holder.imageViewIcon, url);
		}else{
			holder.imageViewIcon.setImageResource(R.drawable.nv60);
		}		

		return convertView;
	}

	private class ViewHolder {
		TextView textViewTitle;
		TextView textViewContent;
		ImageView imageViewIcon;
	}

	private void setBitmap(final ImageView imageView, String path) {
		if (path != null) {
			try {
				// The URL is decoded before loading, while the tag keeps the undecoded string. The
				// callback compares that tag with the path the loader reports.
				String url = URLDecoder.decode(path, "UTF-8");
				if (url != null && !url.equals("")) {
					Bitmap map = dcnImageLoader.loadImage(url,
							new DcnImageLoader.OnImageCallback() {
								@Override
								public void refresh(Bitmap bitmap, String path) {
									if (bitmap != null) {
										// The view is updated only if its tag still names the
										// image this callback is for. Otherwise the row has moved
										// on to another item and is left alone.
										if (imageView.getTag() != null
												&& imageView.getTag().equals(
														path)) {// 防止图片显示乱
											imageView.setImageBitmap(bitmap);
										}
									} else {
										if (imageView.getTag() != null
												&& imageView.getTag().equals(
														path)) {// 防止图片显示乱
											imageView
													.setImageResource(R.drawable.nv60);
										}
									}

								}
							});
					// A non-null return means the image was available at once. Null leaves the
					// view as it was until the callback fires.
					if (map != null) {
						imageView.setImageBitmap(map);
					}
				} else {// 没有下载地址的
					imageView.setImageResource(R.drawable.nv60);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
