/*
 * Shows a list of images, each with a share button, on top of MyBaseAdapter, which supplies the
 * inflater, the context and the data list used here. getView loads each item's URL through a
 * DcnImageLoader whose folder comes from ShareMediaUtil.IMAGE_PATH_H(). It shows image_missing for
 * an empty URL or a failed load. The button opens the Umeng share panel with the item's image and
 * a fixed text. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.evnevo.parent.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evnevo.parent.R;
import com.evnevo.parent.common.CommFunc;
import com.evnevo.parent.common.MyBaseAdapter;
import com.evnevo.parent.model.CommImage;
import com.evnevo.parent.util.ShareMediaUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import dcn.libs.HttpConnection.DcnImageLoader;

import xs.Utils.MD5Util;

public class ShareImageAdapter extends MyBaseAdapter<CommImage> {

    public ShareImageAdapter(Context context) {
        super(context);
        mImageLoader = new DcnImageLoader(context, ShareMediaUtil.IMAGE_PATH_H(), 500, 500, 80, 1);
    }

    private DcnImageLoader mImageLoader;

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_share_image, null);

            holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
            holder.btnShare = (Button) convertView.findViewById(R.id.btnShare);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            if (mDataList != null) {
                final CommImage item = mDataList.get(position);

                final ImageView iv = holder.imgView;
                final String url = item.getUrl();
                // The tag is set before loading, even for an empty URL. A late callback for this
                // recycled view's previous item then sees a different tag and returns without
                // painting.
                iv.setTag(url);

                if (CommFunc.isNotEmptyString(url)) {
                    Bitmap image = mImageLoader.loadImage(url, new DcnImageLoader.OnImageCallback() {

                        public void refresh(Bitmap image, String url) {
                            // Compares the tag with the URL of the item captured for this binding,
                            // not with the URL the loader passes in, so a result arriving after
                            // the view is rebound is ignored.
                            if (!item.getUrl().equals(iv.getTag())) {
                                return;
                            }
                            if (image != null) {
                                    iv.setImageBitmap(image);
                            } else {
                                iv.setImageResource(R.drawable.image_missing);
                            }
                        }
                    });

                    if (image != null) {
                        iv.setImageBitmap(image);
                    }
                } else {
                    iv.setImageResource(R.drawable.image_missing);
                }
                
                holder.btnShare.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String filePath = ShareMediaUtil.IMAGE_PATH_H()+MD5Util.createMD5(item.getUrl());
						UMImage image = new UMImage(mContext,item.getUrl());
						// mContext is cast to Activity, so the adapter must be built with an
						// Activity context or a tap throws ClassCastException. The panel offers
						// only the two targets named in setDisplayList.
						new ShareAction((Activity) mContext)
				        .withText("学习分享")
				        .withMedia(image)
						.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
						.setCallback(null)
				        .open();

					}
				});
            }
        } catch (Exception e) {
            // Any exception while binding is printed, and the view is returned as far as it was
            // filled.
            e.printStackTrace();
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView imgView;	//图片
        Button btnShare;	//分享按钮
    }
}
