/*
 * Shows a paged record list for the 180 days up to when the activity opened, with a banner ad
 * above it. init finds the views, uses a permission check to show or hide a cover that blocks
 * touches, then starts the ad request and the first list load. getRecordList keeps its state in
 * page, rl and sra across loads: a pull-down reloads page 1 and a pull-up appends the next page.
 * getAD loads the first ad's image through fileLoader and sizes it to the screen width. Tapping
 * the ad, when it has a URL, reports the click through markAD and opens ADActivity.
 */
package com.evnevo.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.RecordAdapter;
import com.evnevo.parent.model.JSADResult;
import com.evnevo.parent.model.JSRecordResult;
import com.evnevo.parent.util.ADUtil;
import com.evnevo.parent.util.ComUtil;
import com.evnevo.parent.util.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr;
import dcn.libs.HttpConnection.DcnFileLoader;
import dcn.libs.HttpConnection.DcnFileLoader.OnFileDoneCallback;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class RecordActivity extends Activity implements RecordAdapter.OnOpenMedia {
	private AlertDialog waitDialog;
	private DcnFileLoader fileLoader;
	/**
	 * init moves recordStart back 180 days, while recordEnd keeps the creation time. Every request
	 * therefore covers the same fixed range.
	 */
	private Calendar recordStart = Calendar.getInstance();
	private Calendar recordEnd = Calendar.getInstance();
	/**
	 * Next page to request on a pull-up. It is only set after a successful load, to the loaded
	 * page plus one.
	 */
	private int page = 1;
	Button buttonBack;
	/**
	 * Cover view. While it is visible it swallows every touch, so the list beneath it cannot be
	 * used.
	 */
	private TextView tvCover;
	GifImageView gifImageView;
	List<JSADResult.ADList> ad;
	/**
	 * Display width in pixels, read once in init. The ad banner takes this width and a sixth of it
	 * as its height.
	 */
	private int sWidth = 0;
	private JSRecordResult ret;
	/**
	 * Null until the first successful load. After that it is the list the adapter shows, and
	 * pull-ups append to it.
	 */
	private List<JSRecordResult.RecordList> rl;
	private RecordAdapter sra;
	
	private PullToRefreshListView ptrRecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		init();
	}

	private void init() {
		WindowManager wm = this.getWindowManager();
		sWidth=wm.getDefaultDisplay().getWidth();
		fileLoader = new DcnFileLoader(this, ADUtil.IMAGE_PATH());
		// gifImageView is looked up before getAD starts, because every ad callback writes to it.
		gifImageView = (GifImageView) findViewById(R.id.imageViewRecordAd);
		getAD();
		buttonBack = (Button) findViewById(R.id.btnBack);
		tvCover = (TextView) findViewById(R.id.tVRecord);

		buttonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 遮罩层拦截所有触摸事件
		tvCover.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event, so nothing under the cover gets input.
				return true;
			}
		});
		
		// The cover is shown when the check for "m011" fails, blocking the list for users without
		// that power.
		if (!Global.checkPower("m011")) 
		{
			tvCover.setVisibility(View.VISIBLE);
		} else {
			tvCover.setVisibility(View.GONE);
		}
		
		recordStart.add(Calendar.DATE, -180);
		
		// The adapter and ptrRecord must exist before the first load, since onDone calls
		// sra.setData and ptrRecord.onRefreshComplete.
		sra = new RecordAdapter(this, this);
			
		InitPTRRecord();
		
		getRecordList(0);
	}
	
	private void InitPTRRecord(){
		ptrRecord = (PullToRefreshListView) findViewById(R.id.ptr_record);
		ptrRecord.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from the first page, and also reloads the
				// ad.
				getRecordList(0);
				getAD();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Type 2 asks for the page held in page and appends the rows to rl.
				getRecordList(2);
			}
			
		});
	}


	/**
	 * ciType 0 replaces the list with page 1 and attaches the adapter; ciType 2 appends the page
	 * held in page to rl, or starts rl if no load has succeeded yet. Each request asks for 10
	 * rows, dated from recordStart to recordEnd.
	 */
	private void getRecordList(final int ciType){
		waitDialog = Global.showWaitDlg(RecordActivity.this, "加载中");
		// A pull-down always asks for page 1. A pull-up asks for page: after pages 1 and 2 have
		// loaded, page is 3.
		final int reqPage = ciType == 0 ? 1 : page;
		RequestParams rp = new RequestParams();
		// Time and Hash come from a fresh RequestParams for each request. Both dates are sent as
		// yyyy-MM-dd.
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr + "action=pickup&Session="
				+ Global.sessionId + "&Time=" + rp.getTime() + "&Hash=" + rp.getHash()
				+ "&rows=10&page=" + reqPage + "&dStartDate=" + DateUtils.format(recordStart.getTime(), "yyyy-MM-dd")
				+ "&dEndDate=" + DateUtils.format(recordEnd.getTime(), "yyyy-MM-dd")
				, new OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int iExpNo, Exception exp) {
						Toast.makeText(RecordActivity.this, "网络不给力", Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(RecordActivity.this, iExpNo, exp);
						// The refresh indicator is ended on every path, including errors, so the
						// list can be pulled again.
						ptrRecord.onRefreshComplete();
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String str) {
						try {
							Gson g = new Gson();
							ret = g.fromJson(str, JSRecordResult.class);
							// A result of 0 means success. Any other code goes to
							// handleSvrErrorCode along with the server's message.
							if (ret.getResult() == 0) {
								// first is read before rl is replaced. A pull-up that comes before
								// any successful load therefore starts rl and attaches the
								// adapter, rather than appending to null.
								boolean first = rl == null;
								if (ciType == 2 && !first){
									rl.addAll(ret.getRows());
								} else {
									rl = ret.getRows();
								}
								
								// The adapter is attached on a full reload or the first load; an
								// append just notifies the adapter, which holds the list built here.
								if (ciType == 0 || first) {
									sra.setData(rl);
									ptrRecord.setAdapter(sra);
								}
								
								// Set only on success, so a failed pull-up retries the same page.
								// A full reload sets it to 2; appending page 2 sets it to 3.
								page = reqPage + 1;
								sra.notifyDataSetChanged();
								ptrRecord.onRefreshComplete();
							} else {
								Toast.makeText(RecordActivity.this,
										"网络不给力", Toast.LENGTH_LONG).show();
								CheckError.handleSvrErrorCode(RecordActivity.this, ret.getResult()
										, ret.getMsg());
								ptrRecord.onRefreshComplete();
							}
							waitDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							ptrRecord.onRefreshComplete();
							waitDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 在图片查看界面打开媒体文件
	 * 
	 * @param cFileName
	 *            打开后临时存储的文件名
	 * @param cPath
	 *            需要打开的媒体文件的地址
	 */
	public void openNewMedia(String cFileName, String cPath) {
		// The viewer gets the remote address, a "http" type tag, and a local path under
		// USER_PHOTO_PATH whose file name is derived from cFileName.
		Intent intent = new Intent(RecordActivity.this, ImageViewActivity.class);
		intent.putExtra("image", cPath);
		intent.putExtra("type", "http");
		String cTmpName = xs.Utils.MD5Util.createMD5(cFileName);
		intent.putExtra("showImage", ComUtil.USER_PHOTO_PATH() + cTmpName);
		
		RecordActivity.this.startActivity(intent);
	}

	/**
	 * Requests the ad for code Testing1 and the user's province, city and district. Only the first
	 * returned row is ever shown.
	 */
	private void getAD() {
		RequestParams rp = new RequestParams();
		DcnHttpConnection.AsyncHttpGetStr(Global.webAddr + "AD/Ajax/DcCdADManage.ashx?"
				+ "action=getad&cCode=Testing1"
				+ "&Session=" + Global.sessionId + "&Time="
				+ rp.getTime() + "&Hash=" + rp.getHash()
				+ "&iCityID=" + Global.userLoginInfo.getiCityID()
				+ "&iDistrictID=" + Global.userLoginInfo.getiDistrictID()
				+ "&iProvinceID=" + Global.userLoginInfo.getiProvinceID(),
				new OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int iExpNo, Exception exp) {
						exp.printStackTrace();
					}

					@Override
					public void onDone(String str) {
						Log.i("time=", str);
						try {
							Gson g = new Gson();
							JSADResult result;
							result = g.fromJson(str, JSADResult.class);
							// A null row list or an empty one hides the banner.
							ad = result.getRows();
							if (ad != null) {
								if (ad.size() > 0) {
									// The returned path and the refresh callback are handled the
									// same way. A non-null path shows the image; a null path hides
									// the banner.
									String filePath = fileLoader.loadFile(
											Global.mediaAddr+ ad.get(0).getcFileUrl()+ ad.get(0).getcFileName(),
											new OnFileDoneCallback() {

												@Override
												public void refresh(
														String filePath,
														String fileUrl) {
													if (filePath != null) {
														try {
															gifImageView.setVisibility(View.VISIBLE);
															// A ".gif" extension is decoded as an animated
															// GifDrawable. Any other extension goes through
															// Drawable.createFromPath.
															if (ADUtil.getEx(
																	ad.get(0).getcFileName())
																	.equals(".gif")) {
																GifDrawable gifFromFile = new GifDrawable(
																		filePath);
																gifImageView
																		.setImageDrawable(gifFromFile);
																gifImageView.setLayoutParams(getLayoutParams(
																		gifFromFile, sWidth));
															} else {
																Drawable drawable = Drawable
																	.createFromPath(filePath);
																gifImageView
																	.setImageDrawable(drawable);
																gifImageView.setLayoutParams(getLayoutParams(
																		drawable, sWidth));
															}
															// The click handler is attached only when cUrl is
															// non-empty, so an ad without a link does nothing
															// when tapped.
															if(!ad.get(0).getcUrl().equals("")){
																gifImageView.setOnClickListener(new OnClickListener() {
																	
																@Override
																public void onClick(View v) {
																	// The click is reported first, then ADActivity opens
																	// with the ad's URL. markAD runs asynchronously, so
																	// the page opens without waiting for it.
																	markAD(ad.get(0).getiADID());
																	Intent intent = new Intent(
																			RecordActivity.this,
																			ADActivity.class);
																	intent.putExtra("webUrl", ad.get(0).getcUrl());
																	startActivity(intent);
																}
																});
															}
														} catch (Exception e) {
															// A decode failure, such as a file GifDrawable
															// cannot read, hides the banner instead of leaving a
															// broken image.
															e.printStackTrace();
															gifImageView.setVisibility(View.GONE);
														}
													} else {
														gifImageView.setVisibility(View.GONE);
													}
												}

											});
											// Same display steps as the callback, for a path that
											// loadFile returns directly.
											if (filePath != null) {
												gifImageView.setVisibility(View.VISIBLE);
												if (ADUtil.getEx(
														(ad.get(0).getcFileName()))
														.equals(".gif")) {
													GifDrawable gifFromFile = new GifDrawable(
														filePath);	
													gifImageView
															.setImageDrawable(gifFromFile);
													gifImageView.setLayoutParams(getLayoutParams(
															gifFromFile, sWidth));
												} else {
													Drawable drawable = Drawable
														.createFromPath(filePath);
													gifImageView
															.setImageDrawable(drawable);
													gifImageView.setLayoutParams(getLayoutParams(
															drawable, sWidth));
												}
												if(!ad.get(0).getcUrl().equals("")){
													gifImageView.setOnClickListener(new OnClickListener() {
														
														@Override
														public void onClick(View v) {
															markAD(ad.get(0).getiADID());
															Intent intent = new Intent(
																	RecordActivity.this,
																	ADActivity.class);
															intent.putExtra("webUrl", ad.get(0).getcUrl());
															startActivity(intent);
														}
													});
												}
											} else {
												gifImageView.setVisibility(View.GONE);
											}
								} else {
									gifImageView.setVisibility(View.GONE);
								}
							} else {
								gifImageView.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse or display failure in the ad response hides the banner.
							gifImageView.setVisibility(View.GONE);
						}
					}
				});

	}
	
	/**
	 * Posts action=addclick in the form body, with the ad id, session, time and hash in the query.
	 * The response body is not read.
	 */
	private void markAD(int adId) {
		RequestParams rp = new RequestParams();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "addclick");
		DcnHttpConnection.AsyncHttpPostStr(Global.webAddr + "AD/Ajax/DcCdADManage.ashx?"
				+ "id=" + adId
				+ "&Session=" + Global.sessionId 
				+ "&Time=" + rp.getTime() 
				+ "&Hash=" + rp.getHash(),
				params, "utf-8", 15000, null, new OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int iExpNo, Exception exp) {
						// Only errors are reported to the user. A successful post shows nothing.
						CheckError.handleExceptionError(RecordActivity.this, iExpNo, exp);
					}

					@Override
					public void onDone(String str) {
						try {
							new Gson();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * The drawable's intrinsic size is read and then overwritten, so the result depends only on s.
	 * Worked example: s = 1080 gives 1080 by 180 (integer division). A null drawable gives 0 by 0.
	 */
	public static LinearLayout.LayoutParams getLayoutParams(Drawable drawable, int s ) {
		float height=0.0f;
		float width=0.0f;
		if(drawable!=null)
		{
			width=drawable.getIntrinsicWidth();
			height=drawable.getIntrinsicHeight();
			// 宽度取屏幕宽度，高度固定为宽度的六分之一
			width=s;
			height=s/6;
		}
		return new LinearLayout.LayoutParams((int)width,(int)height);
	}
}
