/*
 * Fetches one advertisement for a given code and the user's stored province, city and district,
 * then downloads its image and shows it in a GifImageView. The constructor hides the view and
 * sends the request at once. The response callback takes the first row and asks DcnFileLoader for
 * the file. setImage decodes the file, reveals the view and notifies the optional OnImageloadEvent
 * listener.
 */
package com.evnevo.parent.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evnevo.parent.Global;
import com.evnevo.parent.model.Advertisement;
import com.evnevo.parent.sql.MsgServiceDAO;
import com.evnevo.parent.util.ADUtil;

import dcn.libs.HttpConnection.DcnFileLoader;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AdvertisementHelper {
	
	private Context mContext;
	private GifImageView mGifImageView;
	private String mCode;
	private OnImageloadEvent mOnImageloadEvent;
	
	public AdvertisementHelper(Context context, String ADCode, GifImageView gifImageView,
			OnImageloadEvent onImageloadEvent) {
		this.mContext = context;
		this.mCode = ADCode;
		this.mGifImageView = gifImageView;
		this.mOnImageloadEvent = onImageloadEvent;
		this.init();
	}
	
	private void init(){
		mGifImageView.setVisibility(View.GONE);
		
		//获取广告地址
		PostDataHelper postDataHelper = new PostDataHelper(mContext, true);
		postDataHelper.setUrl("AD/Ajax/DcCdADManage.ashx?");
		postDataHelper.addParam("action", "getad");
		postDataHelper.addParam("cCode", mCode);
		postDataHelper.addParam("iCityID", MsgServiceDAO.getParams("iCityID"));
		postDataHelper.addParam("iDistrictID", MsgServiceDAO.getParams("iDistrictID"));
		postDataHelper.addParam("iProvinceID", MsgServiceDAO.getParams("iProvinceID"));
		
		postDataHelper.post(new PostDataHelper.OnPostDataSuccessEvent() {
			
			@Override
			public void OnDone(int arg0, String arg1, final String respString) {
				JSRowsResult<Advertisement> result = JSRowsResult.fromJson(respString, Advertisement.class);
				// Only the first row is used; an empty result leaves the view GONE and the
				// listener is never called.
				if(result.size() > 0){
					final Advertisement ad = result.get(0);
					DcnFileLoader fileLoader = new DcnFileLoader(mContext, ADUtil.IMAGE_PATH());
					// The media host, file folder and file name are joined with no separator
					// added, so the stored parts must carry their own slashes.
					final String fullFilePath = Global.mediaAddr + ad.getcFileUrl() + ad.getcFileName();
					String localPath = fileLoader.loadFile(fullFilePath, new DcnFileLoader.OnFileDoneCallback() {
						
						@Override
						public void refresh(String filePath, String errorMessage) {
							if(CommFunc.isNotEmptyString(filePath)){
								setImage(filePath, ad);
							}
						}
					});
					
					// A non-empty path returned directly is shown at once. The callback above also
					// calls setImage whenever it receives a path.
					if(CommFunc.isNotEmptyString(localPath)){
						setImage(localPath, ad);
					}
				}
			}
		});
	}
	
	private void setImage(String filePath, final Advertisement ad){
		try {

			Drawable mDrawable = null;
			// getFileExt keeps the dot, so a name like banner.GIF yields .GIF, which the
			// case-insensitive check sends to the animated decoder.
			if(CommFunc.getFileExt(ad.getcFileName()).equalsIgnoreCase(".gif")){
				mDrawable = new GifDrawable(filePath);
				mGifImageView.setImageDrawable(mDrawable);
			}else{
				mDrawable = Drawable.createFromPath(filePath) ;
				mGifImageView.setImageDrawable(mDrawable);
			}
			
			mGifImageView.setVisibility(View.VISIBLE);
			if(CommFunc.isNotEmptyString(ad.getcUrl())){
				mGifImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
			}
			if(mOnImageloadEvent != null){
				mOnImageloadEvent.OnDone(mGifImageView, mDrawable);
			}
		} catch (Exception e) {
			// A decode failure is only printed. If it happens before setVisibility, the view stays
			// hidden and the listener is not called.
			e.printStackTrace();
		}
	}
	
	public interface OnImageloadEvent{
		public abstract void OnDone(GifImageView gifImageView, Drawable drawable);
	}
}
