/*
 * Shows records fetched with action=pickup for a date window starting 180 days before the end
 * date, in a pull-to-refresh list with an ad banner above it. onActivityCreated reads the screen
 * width and creates the file loader. It then requests the ad, wires the attendance button and
 * permission cover, sets up the list and loads the first page. The getRecordList callback replaces
 * or extends recordList and moves page on. getAD downloads the first ad's file and shows it in the
 * GIF view, sized by getLayoutParams. Tapping the banner calls markAD to report a click, then
 * opens ADActivity. RecordAdapter calls back into openNewMedia to show a record's image.
 */
package com.evnevo.parent.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.ADActivity;
import com.evnevo.parent.AttenActivity;
import com.evnevo.parent.CheckError;
import com.evnevo.parent.Global;
import com.evnevo.parent.ImageViewActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.adapter.RecordAdapter;
import com.evnevo.parent.model.JSADResult;
import com.evnevo.parent.model.JSRecordResult;
import com.evnevo.parent.util.ADUtil;
import com.evnevo.parent.util.ComUtil;
import com.evnevo.parent.util.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnFileLoader;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import xs.Utils.MD5Util;

public class RecordFragment extends Fragment implements RecordAdapter.OnOpenMedia {
	
	private PullToRefreshListView ptrRecord;
	/**
	 * Null until the first successful load. Replace loads assign a new list object instead of
	 * clearing this one, so the adapter must be handed each new list through setData.
	 */
	private List<JSRecordResult.RecordList> recordList;
	/**
	 * Both are set when the fragment object is built. recordEnd is never moved, so the window ends
	 * at that moment.
	 */
	private Calendar recordStart = Calendar.getInstance(), recordEnd = Calendar.getInstance();
	private RecordAdapter recordAdapter;
	private JSRecordResult jsRecordResult;
	/**
	 * Next page for pull-up. Only a successful load changes it, to the requested page plus one.
	 */
	private int page=1;
	private AlertDialog waitDialog;

	private TextView tvCover;
	private Button btnAtten;	
	
	/**
	 * The listeners read ad.get(0) when they fire, so a later getAD that replaces this list
	 * changes which ad a click reports and opens.
	 */
	List<JSADResult.ADList> ad;
	GifImageView gifImageView;
	private DcnFileLoader fileLoader;
	/**
	 * Screen width in pixels, used as the banner width. It stays 0 until onActivityCreated sets
	 * it.
	 */
	private int sWidth=0;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.record_view, container, false);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sWidth=getActivity().getWindowManager().getDefaultDisplay().getWidth();
		fileLoader=new DcnFileLoader(getActivity(),ADUtil.IMAGE_PATH());
		gifImageView=(GifImageView)getActivity().findViewById(R.id.imageViewRecordAd);
		// The ad request runs on its own, in parallel with the record load, and uses no wait
		// dialog.
		getAD();
		tvCover = (TextView)getActivity().findViewById(R.id.tVRecord);
    	btnAtten = (Button)getActivity().findViewById(R.id.buttonRecordAtten);
    	btnAtten.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AttenActivity.class); 
				getActivity().startActivity(intent);
			}
    	});
    	tvCover.setOnTouchListener(new View.OnTouchListener(){
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return true;
		}});
		if (!Global.checkPower("m002")) {
			tvCover.setVisibility(View.VISIBLE);
		} else {
			tvCover.setVisibility(View.GONE);
		}
    	// Only the start moves, giving a window from 180 days before recordEnd up to recordEnd.
    	recordStart.add(Calendar.DATE, -180);
		recordAdapter = new RecordAdapter(getActivity(), this);
		InitPTRRecord();
		// Type 0 always calls setData and attaches the adapter.
		getRecordList(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void InitPTRRecord() {
        ptrRecord = (PullToRefreshListView)getActivity().findViewById(R.id.ptr_record);
        
        ptrRecord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    			// Uses type 0 rather than a separate refresh type. This makes the replacement list
    			// go through setData and be reattached. The ad is reloaded as well.
    			getRecordList(0);
    			getAD();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getRecordList(2);
            }
        });
    }
	
	/**
	 * Loads the fixed date range. ciType 2 appends page `page` and any other type replaces with
	 * page 1. Type 0, or the first successful load, calls setData and attaches the adapter.
	 */
	private void getRecordList(final int ciType){
		waitDialog = Global.showWaitDlg(getActivity(), "加载中");
		// Example: with page 4, type 2 sends reqPage 4 and a success sets page to 5. Type 0 sends
		// 1, and a success sets page to 2.
		final int reqPage = (ciType == 2) ? page : 1;
		RequestParams reqParams = new RequestParams();
		// Both dates go out as yyyy-MM-dd, 10 rows per page.
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr+ "action=pickup&Session=" + Global.sessionId +
						  "&Time=" + reqParams.getTime() + "&Hash=" + reqParams.getHash()+ "&rows=10&page=" + reqPage + "&dStartDate=" +
						  DateUtils.format(recordStart.getTime(),"yyyy-MM-dd") + "&dEndDate=" + DateUtils.format(recordEnd.getTime(),"yyyy-MM-dd"),
						  new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

							@Override
							public void onError(int code, Exception e) {
								if (getActivity() != null) {
									Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_LONG).show();
	                				CheckError.handleExceptionError(getActivity(), code, e);
								}
	                			ptrRecord.onRefreshComplete();
	                			waitDialog.dismiss();
							}

							@Override
							public void onDone(String innerStr) {
								try {
									Gson gson = new Gson();
									jsRecordResult = gson.fromJson(innerStr, JSRecordResult.class);

									if (jsRecordResult.getResult() == 0) {
										// Checked before recordList is reassigned below, so it
										// tells whether any load has succeeded yet.
										boolean first = recordList == null;
										// Appends only when a list already exists. A pull-up
										// before any success replaces instead, and the adapter
										// then gets the list through the first-load branch.
										if (ciType == 2 && !first) {
											recordList.addAll(jsRecordResult.getRows());
										} else {		  
											recordList = jsRecordResult.getRows(); 
										}
										if (ciType==0 || first) {
											recordAdapter.setData(recordList);
				                            ptrRecord.setAdapter(recordAdapter);
										} 
										page = reqPage + 1;
										recordAdapter.notifyDataSetChanged();
										ptrRecord.onRefreshComplete();
									} else {//如果失败
										Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_LONG).show();
				            			CheckError.handleSvrErrorCode(getActivity(), jsRecordResult.getResult(), jsRecordResult.getMsg());
				            			ptrRecord.onRefreshComplete();
									}
									// Runs after both the success and the server-error branch.
									waitDialog.dismiss();
								} catch (Exception e) {
									// Parse or handling failures close the spinner and dialog but
									// show no toast.
									e.printStackTrace();
									ptrRecord.onRefreshComplete();
			            			waitDialog.dismiss();
								}
							}
						  });
	}
	
	/**
	 * Called by RecordAdapter through OnOpenMedia. The url is the image to fetch. The local copy
	 * is named by the MD5 of filepath under USER_PHOTO_PATH.
	 */
	public void openNewMedia(String filepath,String url)  
	{  
		Intent intent=new Intent(getActivity(), ImageViewActivity.class);
		intent.putExtra("image",url);
		intent.putExtra("type",  "http");
		String s=MD5Util.createMD5(filepath);
		intent.putExtra("showImage",ComUtil.USER_PHOTO_PATH() + s);
		getActivity().startActivity(intent);
	}
	
	
	private void getAD(){
		RequestParams reqParams = new RequestParams();
		// Region ids come from Global.userLoginInfo, so the login info must be set before this
		// runs.
		DcnHttpConnection.AsyncHttpGetStr(Global.webAddr+ "AD/Ajax/DcCdADManage.ashx?action=getad&cCode=Testing1"+"&Session=" + Global.sessionId +
				  "&Time=" + reqParams.getTime() + "&Hash=" + reqParams.getHash()+ "&iCityID="+  Global.userLoginInfo.getiCityID()+ "&iDistrictID="+Global.userLoginInfo.getiDistrictID()+ "&iProvinceID="+Global.userLoginInfo.getiProvinceID(),
				  new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
					@Override
					public void onError(int code, Exception e) {
						// Network errors are only logged, so the banner keeps whatever state it
						// had.
						e.printStackTrace();
					}
					@Override
					public void onDone(String innerStr) {
						Log.i("time=", innerStr);
						try {
							Gson gson = new Gson();
							JSADResult jsAD = gson.fromJson(innerStr, JSADResult.class);
							ad=jsAD.getRows();
							// Only the first ad in the response is ever shown. An empty or null
							// list hides the banner.
							if (ad != null && ad.size()>0) {
								// The banner can be set by two routes. A non-null return value is
								// used right away below, and the refresh callback handles a path
								// delivered later. Both run the same GIF-or-image branch.
								String localPath = fileLoader.loadFile(Global.mediaAddr  + ad.get(0).getcFileUrl() + ad.get(0).getcFileName(),new DcnFileLoader.OnFileDoneCallback() {
							            @Override
							            public void refresh(String filePath,String url) {
							               
							            	if (filePath!=null){
							            		 try {
                        gifImageView.setVisibility(View.VISIBLE);
												
												
										            	// A file name ending in .gif is loaded as a
										            	// GifDrawable so it animates. Any other extension is
										            	// decoded with Drawable.createFromPath.
										            	if (ADUtil.getEx(ad.get(0).getcFileName()).equals(".gif")) {
										                	GifDrawable gifFromPath = new GifDrawable(filePath);
										                    gifImageView.setImageDrawable(gifFromPath);
										                	gifImageView.setLayoutParams(getLayoutParams(gifFromPath,sWidth));
										                } else {
										               
										                	Drawable f = Drawable.createFromPath(filePath);
										                	gifImageView.setImageDrawable(f);
										                	gifImageView.setLayoutParams( getLayoutParams(f,sWidth));

										                }
										            	// A click listener is installed only when the ad has
										            	// a non-empty target URL. Otherwise taps do nothing.
										            	if (!ad.get(0).getcUrl().equals("")) {
										            		
											            	gifImageView.setOnClickListener(new  View.OnClickListener() {	
																
																@Override
																public void onClick(View v) {
																	// The click is reported before ADActivity opens. The
																	// report is asynchronous and does not delay
																	// navigation.
																	markAD(ad.get(0).getiADID());
																	Intent i =new Intent(getActivity(),ADActivity.class);
																	i.putExtra("webUrl", ad.get(0).getcUrl());
														            getActivity().startActivity(i);

															    	}
																});
											            	}
										            	
										            	
							            		 } catch (Exception e) {
							            			 e.printStackTrace();
							            			 // Any failure while decoding or laying out the file
							            			 // hides the banner instead of leaving a broken
							            			 // image.
							            			 gifImageView.setVisibility(View.GONE);
									                    
							            		 }}
							            	else
							            	{
							            		gifImageView.setVisibility(View.GONE);
							            	}
							            }
							        });
				                 
								if (localPath!=null) {
									
									 gifImageView.setVisibility(View.VISIBLE);
									
									if (ADUtil.getEx(ad.get(0).getcFileName()).equals(".gif")) {
					                	GifDrawable gifFromPath = new GifDrawable(localPath);
					                	gifImageView.setImageDrawable(gifFromPath);
					                	gifImageView.setLayoutParams( getLayoutParams(gifFromPath,sWidth));
					                } else {
					                	Drawable f = Drawable.createFromPath(localPath);
					                	gifImageView.setImageDrawable(f);
					                	gifImageView.setLayoutParams(getLayoutParams(f,sWidth));

					                }
					            	if (!ad.get(0).getcUrl().equals("")) {
					            		
						            	gifImageView.setOnClickListener(new  View.OnClickListener() {	
													
													@Override
													public void onClick(View v) {
														markAD(ad.get(0).getiADID());
														Intent i =new Intent(getActivity(),ADActivity.class);
														i.putExtra("webUrl", ad.get(0).getcUrl());
											            getActivity().startActivity(i);

												    	}
													});
					            	}
								}
								else
								{
									 gifImageView.setVisibility(View.GONE);
								}
							}
							else
							{
								gifImageView.setVisibility(View.GONE);
							}

						} catch (Exception e) {
							e.printStackTrace();
							gifImageView.setVisibility(View.GONE);
						}
					}
				  });
	}
	
	/**
	 * Posts action=addclick in the form body with the ad id in the query string, as utf-8 with a
	 * 15-second timeout. The response body is not examined.
	 */
	private void markAD(int id){
		RequestParams reqParams = new RequestParams();
		Map<String, String> paramsMap = new HashMap<String,String>();
		paramsMap.put("action", "addclick");
		DcnHttpConnection.AsyncHttpPostStr(
		Global.webAddr+ "AD/Ajax/DcCdADManage.ashx?id=" + id +"&Session=" + Global.sessionId +
				  "&Time=" + reqParams.getTime() + "&Hash=" + reqParams.getHash(), 
				  paramsMap, // 参数
				  "utf-8", 
				  15*1000,
				  null,
				  new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
					@Override
					public void onError(int code, Exception e) {
						// Errors are passed to CheckError. Nothing is retried.
						CheckError.handleExceptionError(getActivity(), code, e);
					}
					@Override
					public void onDone(String innerStr) {
						try {
							Gson gson = new Gson();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				  });
	}
	
	

	// the ad banner takes the given width and a sixth of it as height
	public static LinearLayout.LayoutParams getLayoutParams(Drawable d,int s) {
		// With width s=1080 this gives 1080×180. Because s/6 is integer division, s=1000 gives
		// 166. A null drawable yields 0×0 params, which collapses the banner.
		float h=0;
		float w=0;
		if(d!=null){
		    w=s;
		    h=s/6;
		return new LinearLayout.LayoutParams((int) w,(int)h );
		}else{
			 return new LinearLayout.LayoutParams((int)w,(int)h);
		 }
	}
}
