/*
 * Shows one image full screen with pinch zoom through PhotoViewAttacher and lets the user save the
 * shown bitmap as a JPEG. The intent extras "image", "showImage" and "type" choose the source.
 * When type is "http", a local preview at showImage is shown first, then the image at the "image"
 * URL is loaded through DcnImageLoader. Otherwise the local file at "image" is decoded, falling
 * back to showImage and then to a missing-image drawable. Every display goes through setBitmap,
 * which records the bitmap that saveBitmap writes.
 */
package com.evnevo.parent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evnevo.parent.common.MyBaseActivity;

import dcn.libs.HttpConnection.DcnImageLoader;
import dcn.libs.Utils.DcnBitmapUtils;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends MyBaseActivity {
	private ImageView iView;
	/**
	 * Holds the bitmap most recently passed to setBitmap and stays null until then; saveBitmap
	 * writes this exact bitmap.
	 */
	private Bitmap mBitmap;
	private Button mBtnDownload;
	/**
	 * Only created in setHttpBitmap, so it stays null on the local-file path, hence the null check
	 * in onDestroy.
	 */
	private DcnImageLoader dil;
	private PhotoViewAttacher mAttacher;
	private ProgressBar progressBar1;

	/**
	 * These three default to empty strings so the length and equals checks below work when an
	 * extra is absent.
	 */
	private String imagePath = "";
	private String showImagePath = "";
	private String type = ""; // 判断是否为网络请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageview);
		mBtnDownload = (Button) findViewById(R.id.btnDownload);
		iView = (ImageView) findViewById(R.id.img_view);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		// Must exist before any setBitmap call, because setBitmap calls update on it.
		mAttacher = new PhotoViewAttacher(iView);

		if (getIntent().getStringExtra("image") != null) {
			imagePath = getIntent().getStringExtra("image");
		}

		if (getIntent().getStringExtra("showImage") != null) {
			showImagePath = getIntent().getStringExtra("showImage");
		}

		if (getIntent().getStringExtra("type") != null) {
			type = getIntent().getStringExtra("type");
		}

		// 如果是网络请求
		if ("http".equals(type)) {

			// 先判断showImage是否存在
			if (showImagePath.length() > 0) {
				// Shows the preview at once so the screen isn't empty while the network image
				// loads; a null decode just leaves the view as it is.
				Bitmap bitmap = DcnBitmapUtils.getCompressImage(showImagePath,
						getSize(), getSize(), 90);
				if (bitmap != null)
					this.setBitmap(bitmap);
			}

			// Runs even when a preview was shown; its result replaces the preview through
			// setBitmap.
			setHttpBitmap(imagePath);
		}

		else {
			Bitmap bitmap = DcnBitmapUtils.getCompressImage(imagePath,
					getSize(), getSize(), 90);

			// Fallback order is "image", then showImage, then the image_missing drawable, so
			// something is always displayed.
			if (bitmap == null) {

				// 如果原始图片不存在，判断是否有showImage，如果有showImage，取显示该图片
				if (showImagePath.length() > 0) {

					Bitmap bitmap2 = DcnBitmapUtils.getCompressImage(
							showImagePath, getSize(), getSize(), 90);

					if (bitmap2 != null)
						this.setBitmap(bitmap2);
					else
						this.setBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.image_missing));
				} else
					this.setBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.image_missing));
			} else {
				this.setBitmap(bitmap);
			}
		}

		mBtnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveBitmap();
			}
		});
	}

	/**
	 * 加载网络图片
	 * @param url
	 */
	public void setHttpBitmap(String url) {
		try {
			// The directory is created before the loader is built with the same path.
			File file = new File(Global.getDataPath());
	        if (!file.exists()) {
	        	file.mkdirs();        	
	        }
			
			dil = new DcnImageLoader(this, Global.getDataPath(), getSize(), getSize(), 85, 1);
			// A non-null return is shown right away; a null return means the result will come
			// later through refresh.
			Bitmap bitmap = dil.loadImage(url, new DcnImageLoader.OnImageCallback() {
				@Override
				public void refresh(Bitmap bitmap, String url) {
					if (bitmap != null) {
						ImageViewActivity.this.setBitmap(bitmap);
					} else {
						ImageViewActivity.this.setBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.image_missing));
					}
					
					// The progress bar is hidden whether or not the load produced a bitmap.
					progressBar1.setVisibility(View.GONE);
				}
			});
			if (bitmap != null) {
				this.setBitmap(bitmap);
			} else {
				progressBar1.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// Failures are only printed; any preview already shown stays.
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	private int getSize() {
		int screenWidth = Global.getScreenWidth(this);
		int screenHeight = Global.getScreenHeight(this);
		if (screenWidth > screenHeight) {
			return screenWidth;
		} else {
			return screenHeight;
		}
	}
	
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		iView.setImageBitmap(bitmap);
		// Lets the attacher recompute its zoom state for the new drawable.
		mAttacher.update();
		mBtnDownload.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		mAttacher.cleanup();
		if(dil != null) {
			// Cancels the loader's pending work so no refresh callback arrives for a destroyed
			// screen.
			dil.getThreadPool().shutdownNow();
		}
		super.onDestroy();
	}

	/** 保存bitmap到文件 */
	private boolean saveBitmap() {

		if (mBitmap != null) {
			try {
				// The current time in milliseconds makes each save a new file name.
				String fileName = Global.getADDataPath() + "/" + System.currentTimeMillis() + ".jpg";
				File f = new File(fileName);
				if (f.exists()) {
					f.delete();
				}
				FileOutputStream fOut = new FileOutputStream(f);
				try {
					if (fOut != null) {
						// Written as JPEG at quality 90.
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
						fOut.flush();
						fOut.close();
						showMsg("图片已保存至" + fileName);
						return true;
					}
				} finally {
					fOut.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached when no bitmap has been set yet or when writing threw.
		showMsg("保存图片失败！");
		return false;
	}
}
