/*
 * Binds ShareStudyList records to share_item rows for a GrowingFragment, caching each row's views
 * in a ViewHolder stored as the view tag. getView fills the name, date, content and address, and
 * shows the collection state on an icon and a button. It then lays out the media by iType: 1 hides
 * all media, 2 shows either a photo grid through SharePhotoGridAdapter or one picture scaled to
 * screen width, and 3 or 4 shows a play icon. The avatar and the single picture share one
 * DcnImageLoader, and a late result is dropped when the view's tag no longer holds its URL. Each
 * button sends the record, and where needed its position, back to the fragment.
 */
package com.evnevo.parent.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.fragment.GrowingFragment;
import com.evnevo.parent.model.SharePhotoList;
import com.evnevo.parent.model.ShareStudyList;
import com.evnevo.parent.util.ShareMediaUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.util.List;

public class ShareNewAdapter extends BaseAdapter {
	private List<ShareStudyList> ShareMediaDataList;

	private int MediaID = 1234567891;
	private LayoutInflater mInflater;
	public GrowingFragment mainContext;

	/**
	 * The more dialog shows mediaItems when the record is collected and mediaItems2 otherwise;
	 * each has one entry at index 0, which maps to mediaCol.
	 */
	private String[] mediaItems = { "取消收藏" };
	private String[] mediaItems2 = { "收藏" };

	/**
	 * Screen width in pixels, read once in the constructor; single pictures are sized to it.
	 */
	private int sWidth = 0;

	DcnImageLoader dcnImageLoader;

	public ShareNewAdapter(GrowingFragment context) {
		super();
		mainContext = context;
		mInflater = (LayoutInflater) mainContext.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Row images are cached under IMAGE_PATH_H(), while the photo grid uses its own loader
		// under IMAGE_PATH_M().
		dcnImageLoader = new DcnImageLoader(mainContext.getActivity(),
				ShareMediaUtil.IMAGE_PATH_H(), 500, 500, 80, 1);

		sWidth = mainContext.getActivity().getWindowManager().getDefaultDisplay().getWidth();
	}

	// 列表项总数
	@Override
	public int getCount() {
		return ShareMediaDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<ShareStudyList> shareMediaList) {
		this.ShareMediaDataList = shareMediaList;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * 每个项目及子项目的view
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Final so the listeners capture this bind's record and position; every listener is
		// replaced on each bind.
		final ShareStudyList shareMedia = ShareMediaDataList.get(position);

		// On the first bind of a view, each child is looked up once and kept in the holder;
		// recycled views get it back from the tag.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.share_item, null);

			holder.imageViewPhoto = (ImageView) convertView
					.findViewById(R.id.imageViewPhoto);
			holder.imageViewPicture = (ImageView) convertView
					.findViewById(R.id.imageViewMediaImage);
			holder.imageViewMediaCol = (ImageView) convertView
					.findViewById(R.id.imageViewMediaCol);
			holder.buttonMore = (Button) convertView
					.findViewById(R.id.buttonMore);
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.textViewMediaName);
			holder.textViewDate = (TextView) convertView
					.findViewById(R.id.textViewMediaDate);
			holder.textViewAddress = (TextView) convertView
					.findViewById(R.id.textViewMediaAddr);
			holder.textViewContent = (TextView) convertView
					.findViewById(R.id.textViewMediaContent);
			holder.imageViewMediaPlay = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.photoGridview);
			
			holder.buttonShare = (Button) convertView.findViewById(R.id.buttonShare);
			holder.buttonCol = (Button) convertView.findViewById(R.id.buttonCol);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		holder.textViewName.setText(ShareMediaDataList.get(position)
				.getcNickname());
		holder.textViewDate.setText(ShareMediaDataList.get(position)
				.getdCreationDt());
		holder.textViewContent
				.setText(ShareMediaDataList.get(position).getcContent());
		holder.textViewAddress.setText(ShareMediaDataList.get(position)
				.getcAddress());

		// The collection state picks both the icon image and the button background, so the two
		// always agree.
		if (shareMedia.getbCollection()) {
			holder.imageViewMediaCol.setImageResource(R.drawable.e4_1_1);
			holder.buttonCol.setBackgroundResource(R.drawable.nv27);
		} else {
			holder.imageViewMediaCol.setImageResource(R.drawable.e4_1_2);
			holder.buttonCol.setBackgroundResource(R.drawable.nv26);
		}
		holder.imageViewMediaCol.setTag("col_"
				+ ShareMediaDataList.get(position).getiSharedID());
		holder.imageViewMediaCol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mainContext.mediaCol(shareMedia, position);
			}
		});

		// Type 1 has no media: the picture is shrunk to 0 x 0 through getLayoutParams(null, 0) and
		// the grid is hidden.
		if (shareMedia.getiType() == 1) {
			holder.imageViewPicture.setImageDrawable(null);
			holder.imageViewPicture.setTag(null);
			holder.imageViewMediaPlay.setImageDrawable(null);
			holder.imageViewPicture
					.setLayoutParams(getLayoutParams(null, 0));
			holder.gridView.setVisibility(View.GONE);
		}

		if (shareMedia.getiType() == 2) {

			// More than one photo selects the grid; zero or one photo, or a null list, falls
			// through to the single-picture branch.
			if (shareMedia.getPhotoList()!=null && shareMedia.getPhotoList().size()>1) {
				if(holder.gridView != null){
					holder.imageViewPicture.setVisibility(View.GONE);
					holder.imageViewMediaPlay.setImageDrawable(null);
					holder.gridView.setVisibility(View.VISIBLE);
					List<SharePhotoList> photoList = shareMedia.getPhotoList();
					// A new grid adapter is built on every bind, so a recycled row always shows
					// this record's photos.
					SharePhotoGridAdapter adapter = new SharePhotoGridAdapter(mainContext, photoList);
					holder.gridView.setAdapter(adapter);
					
				}
			}else{
				holder.imageViewPicture.setVisibility(View.VISIBLE);
				holder.gridView.setVisibility(View.GONE);
				
				final ImageView pictureView = holder.imageViewPicture;
				// Single pictures come from the 500 folder of the file URL, e.g. file URL a/ and
				// name b.jpg give mediaAddr + "a/500/b.jpg".
				String strImageUrl = Global.mediaAddr
						+ shareMedia.getcFileUrl() + "500/"
						+ shareMedia.getcFileName();
				pictureView.setTag(strImageUrl);
				holder.imageViewMediaPlay.setImageDrawable(null);
				
				// The picture starts as an sWidth square showing the loading image, so the row
				// keeps its height until the real bitmap arrives and getLayoutParams resizes it.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sWidth, sWidth);
				
				pictureView.setImageResource(R.drawable.loading);
				pictureView.setLayoutParams(lp);
				Bitmap bitmap = dcnImageLoader.loadImage(strImageUrl,
						new DcnImageLoader.OnImageCallback() {
							@Override
							public void refresh(Bitmap bitmap1, String imageUrl) {
								if (bitmap1 != null) {
									// The tag check drops a result for a view that has since been
									// rebound to another URL.
									if(pictureView.getTag() != null && pictureView.getTag().equals(imageUrl)){

										pictureView.setImageBitmap(bitmap1);
										pictureView
										.setLayoutParams(getLayoutParams(
												bitmap1, sWidth));
									}
								} else if (pictureView.getTag() != null && pictureView.getTag().equals(imageUrl)) {
									pictureView
											.setImageResource(R.drawable.image_missing);
								}
							}
						});

				// A bitmap returned at once is applied and resized here instead of waiting for the
				// callback.
				if (bitmap != null) {
					pictureView.setImageBitmap(bitmap);
					pictureView.setLayoutParams(getLayoutParams(bitmap,
							sWidth));
				}
				
				
				pictureView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
	
						mainContext.openShareStudy(shareMedia);
					}
				});
			}

			

		}

		// Types 3 and 4 show the play icon and collapse the picture to 0 x 0. Tapping the icon
		// opens the item.
		if (shareMedia.getiType() == 3 || shareMedia.getiType() == 4) {
			holder.imageViewPicture.setImageDrawable(null);
			holder.imageViewPicture.setTag(null);
			holder.imageViewMediaPlay.setImageResource(R.drawable.e4_3);
			holder.gridView.setVisibility(View.GONE);
			holder.imageViewPicture
					.setLayoutParams(getLayoutParams(null, 0));

			holder.imageViewMediaPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mainContext.openShareStudy(shareMedia);

				}
			});

		}

		// 读用户信息

		final ImageView imageViewUserPhoto = holder.imageViewPhoto;
		// The avatar comes from the 72 folder; a failed load shows d10_3, and while loading the
		// view keeps its previous image.
		String userPhotoUrl = Global.mediaAddr
				+ shareMedia.getcPhotoUrl() + "72/"
				+ shareMedia.getcPhotoFileName();
		imageViewUserPhoto.setTag(userPhotoUrl);
		
		Bitmap bitmap = dcnImageLoader.loadImage(userPhotoUrl,
				new DcnImageLoader.OnImageCallback() {
					@Override
					public void refresh(Bitmap bitmap1, String imageUrl) {
						if (bitmap1 != null) {
							if(imageViewUserPhoto.getTag() != null && imageViewUserPhoto.getTag().equals(imageUrl)){
								imageViewUserPhoto.setImageBitmap(bitmap1);
							}
						} else if (imageViewUserPhoto.getTag() != null && imageViewUserPhoto.getTag().equals(imageUrl)) {
							imageViewUserPhoto
									.setImageResource(R.drawable.d10_3);
						}
					}
				});
		if (bitmap != null) {
			imageViewUserPhoto.setImageBitmap(bitmap);
		}

		holder.buttonMore.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mainContext.getActivity());
				// The label is chosen when the button is tapped, from the record's collection
				// state at that moment.
				builder.setItems(
						shareMedia.getbCollection() ? mediaItems
								: mediaItems2,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									mainContext.mediaCol(shareMedia, position);
									break;
								}
							}
						});

				Dialog dialog = builder.create();
				dialog.show();

			}
		});
		
		holder.buttonShare.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				mainContext.umShare(shareMedia);

			}
		});
		
		holder.buttonCol.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				mainContext.mediaCol(shareMedia, position);
			}
		});

		return convertView;
	}
	
	/**
	 * Returns params whose width is the given width and whose height keeps the bitmap's aspect
	 * ratio; both branches compute the same ratio, so larger and smaller bitmaps scale alike.
	 * Example: width 1080 turns a 1000 x 750 bitmap into 1080 x 810 and a 2000 x 1000 bitmap into
	 * 1080 x 540. A null bitmap gives 0 x 0, which collapses the picture.
	 */
	public static RelativeLayout.LayoutParams getLayoutParams(Bitmap bitmap,
			int width) {
		float imageWidth = 0;
		float imageHeight = 0;

		if (bitmap != null) {

			imageWidth = (float) bitmap.getWidth();
			imageHeight = (float) bitmap.getHeight();

			if (imageWidth > width) {
				// 等比
				imageHeight = imageHeight / imageWidth * width;
				imageWidth = width;
			} else {
				// 等比
				imageHeight = width * imageHeight / imageWidth;
				imageWidth = width;
			}

		} else {
			imageWidth = 0;
			imageHeight = 0;
		}

		// The int cast truncates, e.g. a height of 810.9 becomes 810.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) imageWidth, (int) imageHeight);

		return lp;
	}

	/**
	 * Stored as the row view's tag; each field is looked up once, when the row is inflated.
	 */
	private class ViewHolder {
		ImageView imageViewPhoto;
		ImageView imageViewPicture;
		ImageView imageViewMediaCol;
		ImageView imageViewMediaPlay;
		Button buttonShare;
		Button buttonCol;
		Button buttonMore;

		TextView textViewName;
		TextView textViewDate;
		TextView textViewContent;
		TextView textViewAddress;
		GridView gridView;
	}
}
