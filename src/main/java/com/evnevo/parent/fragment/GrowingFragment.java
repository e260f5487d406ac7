/*
 * Shows a three-page tabbed screen (shared items, latest growth records, collections) in which
 * each page is a pull-to-refresh list. The lists are filled from HTTP GET responses parsed with
 * Gson, cached through MediaDAO and ShareStudyDAO, and shown through adapters that call back into
 * the public open, collect, delete and share methods here. Paging works with ID cursors
 * (newStartId, colStartId, shareColStartId, mediaID) taken from the last row of each response;
 * when the client is not online, getGrowMedia reads the local store through getData instead. New
 * records are written locally with growth ID 0. A background thread running runnable then drains
 * MediaDAO.getUnloadGrow: for media rows it uploads the file first, then sends the record through
 * the blocking sendGrow, which rewrites the local row and posts a toast through mediaHandler.
 * onActivityCreated must run the Init methods in the order given, because later ones look up views
 * inflated by earlier ones.
 */
package com.evnevo.parent.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.CheckError;
import com.evnevo.parent.Global;
import com.evnevo.parent.Global.ClientStatus;
import com.evnevo.parent.ImageViewActivity;
import com.evnevo.parent.MediaContentActivity;
import com.evnevo.parent.PhotoListActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.ShareImageActivity;
import com.evnevo.parent.SoundHandActivity;
import com.evnevo.parent.VideoActivity;
import com.evnevo.parent.adapter.GrowAllAdapter;
import com.evnevo.parent.adapter.GrowNewAdapter;
import com.evnevo.parent.adapter.GrowUnloadAdapter;
import com.evnevo.parent.adapter.ShareNewAdapter;
import com.evnevo.parent.common.CommFunc;
import com.evnevo.parent.model.GrowingAll;
import com.evnevo.parent.model.JSMediaDownloaded;
import com.evnevo.parent.model.JSMediaUnload;
import com.evnevo.parent.model.JSResult;
import com.evnevo.parent.model.JSShareMediaResult;
import com.evnevo.parent.model.JSShareStudyResult;
import com.evnevo.parent.model.JSUploadFileResult;
import com.evnevo.parent.model.ShareMediaList;
import com.evnevo.parent.model.SharePhotoList;
import com.evnevo.parent.model.ShareStudyList;
import com.evnevo.parent.sql.LogDAO;
import com.evnevo.parent.sql.MediaDAO;
import com.evnevo.parent.sql.ShareStudyDAO;
import com.evnevo.parent.util.ComUtil;
import com.evnevo.parent.util.DateUtils;
import com.evnevo.parent.util.GetImageAbsolutePath;
import com.evnevo.parent.util.GrowthUtil;
import com.evnevo.parent.util.LrPlayer;
import com.evnevo.parent.util.ShareMediaUtil;
import com.evnevo.parent.util.ThumbUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseDownFile;
import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr;
import dcn.libs.HttpConnection.DcnFileLoader;
import dcn.libs.HttpConnection.DcnFileLoader.OnFileDoneCallback;
import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.HttpConnection.HttpResponseStr;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xs.Utils.MD5Util;

public class GrowingFragment extends Fragment {
	private View viewAddMedia, viewVoicePlay;
	private AlertDialog addMediaDlg, voicePlayDlg;
	private ImageView imageViewSelectPhoto, imageViewPhotograph,
			imageViewVoice, imageViewVideo;
	private EditText editTextContent;
	private Button buttonSaveMedia, buttonCanel;
	private Button btnAdd;
	private TextView tvCover;
	private View view1, view2, view3, view4, view5;
	private ViewPager mPager;
	private ViewPager mPager_col;
	private List<View> listViews, listViews_col;
	private PullToRefreshListView ptrNew, ptrShare, ptrUnload, ptrAll, ptrCol,
			ptrShareCol;
	private Button buttonUpload;
	private MediaController mediaController;
	private VideoView videoView;
	private GrowAllAdapter growAllAdapter;// 全部
	private GrowNewAdapter growNewAdapter;// 最新

	private ShareNewAdapter shareColAdapter;// 共享收藏
	private ShareNewAdapter shareNewAdapter;// 共享最新

	private GrowUnloadAdapter unloadMediaAdapter;
	private JSShareMediaResult jsShareMediaResult;
	private JSShareMediaResult jsAllMediaResult;
	private JSShareStudyResult jsShareNewResult;
	private RadioGroup radioGroup1, radioGroup_col;
	private RadioButton radio0, radio1, radio2, radio3, radio4;

	private List<GrowingAll> growingAllList;
	private List<ShareMediaList> shareMediaDataList, allMediaDataList,
			growNewDataList, colMediaDataList;
	private List<ShareStudyList> shareNewDataList, shareColDataList;
	private List<JSMediaUnload> jsMediaUnloadList;

	private GrowNewAdapter colMediaAdapter;// 收藏
	/**
	 * Paging cursors for the all-records list: allEndId takes the growth ID of the first row of a
	 * response and allStartId that of the last row.
	 */
	private int allStartId = 0, allEndId = 0;
	private int newStartId = 0, newEndId = 0;
	/**
	 * Creation-time window passed to MediaDAO.getNewGrow for the latest list; getData moves
	 * newEndTime forward after each read, and a pull-down resets both to empty strings.
	 */
	private String newStartTime = "";
	private String newEndTime = "";
	private int colStartId = 0, colEndId = 0;
	private int shareColStartId = 0;
	/**
	 * Offset added to a growth ID to form the view ID that ivHandler looks up, e.g. growth ID 42
	 * gives 1234567933.
	 */
	private int MediaID = 1234567891;
	/**
	 * Collected by getUnloadGrow, which skips rows whose iID is already present; the upload
	 * runnable works on its own local list instead.
	 */
	private List<ShareMediaList> unloadGrow = new ArrayList<ShareMediaList>();

	/**
	 * Static, so one reference is shared by every instance; set only by runTest.
	 */
	private static MessageThread messageThread;
	/**
	 * Instance connection used by the upload runnable for the blocking file post; the other
	 * requests go through static DcnHttpConnection calls.
	 */
	private DcnHttpConnection dc = new DcnHttpConnection();
	/**
	 * Cursor for pulling up the shared list: the iSharedID of the last row currently in
	 * shareNewDataList, 0 before the first response.
	 */
	private int mediaID = 0;

	/**
	 * Upload thread; startUploadThread replaces it only when it is null or has finished.
	 */
	private Thread mThread;

	/**
	 * Creates the growth lists up front so callbacks and listeners can call size() and addAll
	 * before any response arrives; shareNewDataList and shareColDataList stay null until a share
	 * response assigns them.
	 */
	public GrowingFragment() {
		shareMediaDataList = new ArrayList<ShareMediaList>();
		growNewDataList = new ArrayList<ShareMediaList>();
		colMediaDataList = new ArrayList<ShareMediaList>();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.growing_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Everything below needs getActivity() and the activity's views, so it runs here and not
		// in onCreateView.
		super.onActivityCreated(savedInstanceState);
		// The two GrowNewAdapter instances differ only in the integer passed, 1 for the latest
		// list and 2 for the collection list.
		growNewAdapter = new GrowNewAdapter(this, 1);
		unloadMediaAdapter = new GrowUnloadAdapter(this);
		growAllAdapter = new GrowAllAdapter(this);
		colMediaAdapter = new GrowNewAdapter(this, 2);

		shareColAdapter = new ShareNewAdapter(this);
		shareNewAdapter = new ShareNewAdapter(this);
		// Remote voice and video files opened by the open methods are fetched and cached under
		// GrowthUtil.VOICE_PATH() through this loader.
		dcnFileLoader = new DcnFileLoader(getActivity(), GrowthUtil.VOICE_PATH());
		// Must come before InitControl, which looks up every dialog widget inside viewAddMedia.
		InitMediaDlg();
		InitVoicePlayDlg();
		InitControl();
		// Creates view1 to view3; InitViewPagerCol and InitRadioGroup_col search view3, and the
		// later Init calls search view1, view2, view4 and view5, so this call has to stay ahead of
		// them.
		InitViewPager();
		InitRadioGroup();
		InitViewPagerCol();
		InitRadioGroup_col();
		InitGrowingNew();
		InitGrowingCol();
		InitShareCol();
		InitShareNew();

		// First page of shared items; mediaID is still 0 here, so the request carries ID=0.
		getShareMedia(1, 0, 1, mediaID);// 获取最新分享成长
		// First page of the latest growth list; newStartId is 0, so with ciType 0 the list is
		// replaced.
		getGrowMedia(1, 0, 1, newStartId, 0);// 获取最新成长

		// Preloads the shared-collection tab so it has rows before the user opens the collections
		// page.
		getShareMedia(3, 0, 1, 0);

		// Sends any records left unsent in the local store, provided the client is online.
		startUploadThread();
	}

	private void InitControl() {
		imageViewSelectPhoto = (ImageView) viewAddMedia
				.findViewById(R.id.imageView2);
		imageViewPhotograph = (ImageView) viewAddMedia
				.findViewById(R.id.imageView1);
		imageViewVoice = (ImageView) viewAddMedia.findViewById(R.id.imageView3);
		imageViewVideo = (ImageView) viewAddMedia.findViewById(R.id.imageView4);
		editTextContent = (EditText) viewAddMedia.findViewById(R.id.editText1);
		buttonSaveMedia = (Button) viewAddMedia.findViewById(R.id.button1);
		buttonCanel = (Button) viewAddMedia.findViewById(R.id.button2);
		btnAdd = (Button) getActivity().findViewById(R.id.buttonRight);
		tvCover = (TextView) getActivity().findViewById(R.id.tVGrowing);

		// Returning true consumes every touch, so the cover blocks the page beneath it; it is
		// shown only when the user lacks the "m002" power.
		tvCover.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		buttonSaveMedia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text is refused with a dialog; any non-empty text goes to saveGrowData
				// through addUnloadMedia.
				if (editTextContent.getText().length() == 0) {
					Global.showMsgDlg(getActivity(), "留言内容不能为空");
				} else {
					addUnloadMedia();
				}
			}
		});

		imageViewVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				// An old temp.3gp is deleted first so the camera app writes a fresh file to the
				// same path, which resolverResult's 212 branch and MediaContentActivity rely on.
				File attach = new File(ShareMediaUtil.VIDEO_PATH()
						+ "temp.3gp");
				if (attach.exists()) {
					attach.delete();
				}
				Uri videoUri = Uri.fromFile(attach);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
				// Quality 0 asks for low-quality video and the limit caps recording at 30 seconds.
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);// 录像质量
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);// 限制时长
				startActivityForResult(intent, 212);// 返回处理函数:resolverResult
			}
		});

		imageViewVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The recorder gets the voice folder in "path" and returns the recorded file's
				// path, which the 213 branch of resolverResult renames to temp.3gpp.
				Intent intent = new Intent(getActivity(), SoundHandActivity.class);
				intent.putExtra("path", ShareMediaUtil.VOICE_PATH());
				GrowingFragment.this.startActivityForResult(intent, 213);// 返回处理函数:resolverResult
				addMediaDlg.dismiss();
			}
		});

		imageViewSelectPhoto.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				// requestStorage returns false after asking for the permission, so on a first tap
				// on Android M or later the picker does not open and the user must tap again once
				// access is granted; the dialog closes either way.
				if (requestStorage(getActivity())) {
					Intent i = new Intent();
					i.setType("image/*");
					i.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(i, 210);
				}
				
				addMediaDlg.dismiss();
			}
		});

		imageViewPhotograph.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				if (requestCamera(getActivity())) {
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);					
					// The camera writes straight to temp.jpg, which the 211 branch of
					// resolverResult compresses in place.
					File attach = new File(ShareMediaUtil.IMAGE_PATH() + "temp.jpg");
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(attach));
					startActivityForResult(i, 211);
				}
				
				addMediaDlg.dismiss();
			}
		});

		buttonCanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addMediaDlg.dismiss();
			}
		});
		btnAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The "m002" power is checked on every tap, so a change in Global's power list
				// takes effect without recreating the fragment.
				if (Global.checkPower("m002")) {
					addMediaDlg.show();
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							"您没有成长历程权限", Toast.LENGTH_LONG).show();
				}

			}
		});

		// Same power check at setup: the cover is visible without the power and gone with it.
		if (!Global.checkPower("m002")) {
			tvCover.setVisibility(View.VISIBLE);
		} else {
			tvCover.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化添加多媒体对话框
	 */
	private void InitMediaDlg() {
		// Inflated with no parent and only attached through the dialog; InitControl finds the
		// dialog's buttons and images in this view.
		viewAddMedia = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_media_item, null);
		addMediaDlg = new AlertDialog.Builder(getActivity()).setView(
				viewAddMedia).create();
	}

	/**
	 * 初始化播放语音对话框
	 */
	private void InitVoicePlayDlg() {
		viewVoicePlay = LayoutInflater.from(getActivity()).inflate(
				R.layout.voice_play_view, null);
		voicePlayDlg = new AlertDialog.Builder(getActivity()).setView(
				viewVoicePlay).create();
	}

	/**
	 * 初始化ViewPager及相关显示页面
	 */
	private void InitViewPager() {
		// Page order is 0 shared, 1 latest, 2 collections; radio0 to radio2 and
		// MyOnPageChangeListener use the same indices, so all three must change together.
		mPager = (ViewPager) getActivity().findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();

		view1 = mInflater.inflate(R.layout.share_new_view, null); // 共享
		view2 = mInflater.inflate(R.layout.growing_new_view, null); // 最新
		view3 = mInflater.inflate(R.layout.col_view, null); // 我的收藏

		listViews.add(view1);
		listViews.add(view2);
		listViews.add(view3);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化ViewPager及相关显示页面(我的收藏)
	 */
	private void InitViewPagerCol() {
		// view3 holds a nested pager; view5 (shared collections) is placed at index 0 and view4
		// (own growth collections) at index 1, so radio3 selects shared items and radio4 own
		// records.
		mPager_col = (ViewPager) view3.findViewById(R.id.vPager_col);
		listViews_col = new ArrayList<View>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		view4 = mInflater.inflate(R.layout.growing_col_view, null); // 我的成长
		view5 = mInflater.inflate(R.layout.share_col_view, null); // 共享分享
		listViews_col.add(view5);
		listViews_col.add(view4);
		mPager_col.setAdapter(new MyPagerAdapter(listViews_col));
		mPager_col.setCurrentItem(0);
		mPager_col.setOnPageChangeListener(new MyOnPageChangeListenerCol());
	}

	/**
	 * 初始化切换页面radiogroup
	 */
	private void InitRadioGroup() {
		radioGroup1 = (RadioGroup) getActivity().findViewById(R.id.radioGroup1);
		radio0 = (RadioButton) getActivity().findViewById(R.id.radio0);
		radio1 = (RadioButton) getActivity().findViewById(R.id.radio1);
		radio2 = (RadioButton) getActivity().findViewById(R.id.radio2);

		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Defaults to page 0 when the checked ID matches none of the three
						// buttons.
						int currIndex = 0;
						if (checkedId == radio0.getId()) {
							currIndex = 0;
						} else if (checkedId == radio1.getId()) {
							currIndex = 1;
						} else if (checkedId == radio2.getId()) {
							currIndex = 2;
						}
						mPager.setCurrentItem(currIndex);
					}
				});
	}

	/**
	 * 初始化切换页面radiogroup（我的收藏）
	 */
	private void InitRadioGroup_col() {
		radioGroup_col = (RadioGroup) view3.findViewById(R.id.rgCol);
		radio3 = (RadioButton) view3.findViewById(R.id.col_radio0);
		radio4 = (RadioButton) view3.findViewById(R.id.col_radio1);

		radioGroup_col
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the two collection radios to nested-pager pages 0 and 1, defaulting
						// to 0.
						int currIndex = 0;
						if (checkedId == radio3.getId()) {
							currIndex = 0;
						} else if (checkedId == radio4.getId()) {
							currIndex = 1;
						}
						mPager_col.setCurrentItem(currIndex);
					}
				});
	}

	/**
	 * 初始化收藏模块内容
	 */

	private void InitGrowingCol() {
		ptrCol = (PullToRefreshListView) view4.findViewById(R.id.ptr_col);
		ptrCol.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down asks for collection records (ptrType 3) with ciType 0 and ID 0, so
				// getGrowMedia replaces colMediaDataList with the newest page.
				getGrowMedia(3, 0, 2, 0, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up sends colStartId, the growth ID of the last collected row received, with
				// ciType 1 so the rows are appended.
				getGrowMedia(3, 1, 2, colStartId, colEndId);
			}
		});

	}

	/**
	 * 初始化收藏模块内容(共享分享)
	 */

	private void InitShareCol() {
		ptrShareCol = (PullToRefreshListView) view5
				.findViewById(R.id.ptr_share_col);
		ptrShareCol.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Shared collections: pull-down with ciType 0 replaces the list, pull-up with
				// ciType 1 appends the page after shareColStartId.
				getShareMedia(3, 0, 1, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getShareMedia(3, 1, 2, shareColStartId);
			}
		});

	}

	/**
	 * 初始化最新模块内容
	 */

	private void InitGrowingNew() {
		ptrNew = (PullToRefreshListView) view2.findViewById(R.id.ptr_new);
		ptrNew.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Shows the pull time as month-day hour:minute in the header label.
				String label = "更新于："
						+ DateUtils.format(Calendar.getInstance().getTime(),
								"MM-dd HH:mm");
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				int maxDate = 0;
				try {
					if (shareMediaDataList.size() > 0) {
						maxDate = shareMediaDataList.get(0).getiGrowthID();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Clearing the time window makes getData read the latest rows from the beginning,
				// and ciType 0 then clears and refills growNewDataList.
				shareMediaDataList.clear();
				newStartTime = "";
				newEndTime = "";
				getGrowMedia(1, 0, 1, 0, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up passes newStartId, the oldest growth ID from the last online response,
				// and ciType 1 so getData appends to the list.
				getGrowMedia(1, 1, 2, newStartId, 0);
			}
		});

		ptrNew.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				 
				if (visibleItemCount > 0 && shareMediaDataList != null) {
					int maxId = shareMediaDataList.size();
					
				}
			}

		});
	}

	/**
	 * 初始化全部模块内容
	 */

	private void InitGrowingAll() {
		// ptrAll is assigned only here, which is why other methods check it for null before
		// calling onRefreshComplete.
		ptrAll = (PullToRefreshListView) view2.findViewById(R.id.ptr_all);
		ptrAll.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// onRefreshComplete is called right after the asynchronous request is started, so
				// the spinner stops before the response arrives; the response handler calls it
				// again.
				getGrowMedia(2, 1, 1, allEndId, 0);
				ptrAll.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getGrowMedia(2, 2, 2, allStartId, 0);
				ptrAll.onRefreshComplete();
			}
		});
	}

	/**
	 * 初始化待上传模块内容
	 */

	private void InitGrowingUnload() {
		// Both pull directions reload the whole unsent list from MediaDAO; ptrType only decides
		// whether the refresh spinner is stopped.
		ptrUnload = (PullToRefreshListView) view3.findViewById(R.id.ptr_unload);

		buttonUpload = (Button) view3.findViewById(R.id.button1);
		buttonUpload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		ptrUnload.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getUnloadMedia(1);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getUnloadMedia(2);
			}
		});
	}

	/**
	 * 获取所有多媒体
	 */
	private void getAllMedia(final int ptrType, int type, int id) {

		// Each request builds a new RequestParams and sends its Time and Hash with the session ID;
		// this request asks for 10 non-collected rows.
		RequestParams rs = new RequestParams();
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
				+ "action=getGrowthList" + "&Session=" + Global.sessionId
				+ "&Time=" + rs.getTime() + "&Hash=" + rs.getHash()
				+ "&isCollection=0" + "&rows=10" + "&page=1" + "&type=" + type
				+ "&ID=" + id, new OnDcnAsyncHttpResponseStr() {
			@Override
			public void onError(int errorCode, final Exception e) {
				Log.e("GetNewInfo", String.valueOf(e.getMessage()));

				Global.showMsgDlg(getActivity(), "网络通讯失败!");
				CheckError.handleExceptionError(getActivity(), errorCode, e);
				ptrAll.onRefreshComplete();
			}

			@Override
			public void onDone(String str) {
				try {
					Gson gson = new Gson();
					jsAllMediaResult = gson.fromJson(str,
							JSShareMediaResult.class);
					if (jsAllMediaResult.getResult() == 0) {
						// The response rows only set the ID range; the list shown is read back
						// from MediaDAO between allStartId and allEndId, so rows stored locally in
						// that range appear even if the server left them out.
						allMediaDataList = jsAllMediaResult.getRows();
						if (allMediaDataList.size() > 0) {
							allEndId = allMediaDataList.get(0).getiGrowthID();
							allStartId = allMediaDataList.get(allMediaDataList
									.size() - 1).getiGrowthID();
							growingAllList = MediaDAO
									.getAllMediaData(allStartId,
											allEndId);
							growAllAdapter.setData(growingAllList);
							ptrAll.setAdapter(growAllAdapter);
							growAllAdapter.notifyDataSetChanged();
						}
						ptrAll.onRefreshComplete();
					} else {
						Global.showMsgDlg(getActivity(),
								jsAllMediaResult.getMsg());
						CheckError.handleSvrErrorCode(getActivity(),
								jsAllMediaResult.getResult(),
								jsAllMediaResult.getMsg());
						ptrAll.onRefreshComplete();
					}
				} catch (Exception e) {

					e.printStackTrace();
					ptrAll.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * 获取用户头像并显示
	 */

	public void setMediaUserPhoto(final ShareMediaList shareMedia) {

		try {
			// The file URL arrives URL-encoded and is decoded as UTF-8 before download; the file
			// is saved under the image folder, named by the growth ID.
			String fileName = URLDecoder.decode(shareMedia.getcFileUrl(), "UTF-8");
			DcnHttpConnection.AsyncHttpDownFile(fileName,
					ShareMediaUtil.IMAGE_PATH()
							+ shareMedia.getiGrowthID(), false,
					new OnDcnAsyncHttpResponseDownFile() {
						@Override
						public void onError(int errorCode, final Exception e) {
							CheckError.handleExceptionError(getActivity(),
									errorCode, e);
						}

						@Override
						public void onDone(boolean success) {
							if (success) {
								String p_filename = ShareMediaUtil.IMAGE_PATH()
										+ shareMedia.getiGrowthID();
								// A null target makes compress work on the downloaded file itself.
								ThumbUtil.compress(p_filename, getActivity(), null);
								
								Message msg = ivHandler.obtainMessage();
								// The image view is found by ID, so the adapter must give the
								// row's ImageView the ID MediaID plus the growth ID; for growth ID
								// 7 this is 1234567898.
								msg.what = MediaID + shareMedia.getiGrowthID();
								msg.obj = p_filename;
								ivHandler.sendMessage(msg);
							}
						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler ivHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ImageView iv = (ImageView) getActivity().findViewById(msg.what);
			if (iv != null && msg.obj != null) {
				// Clears the placeholder background before the decoded bitmap is set, and the tag
				// keeps the file path for later clicks.
				iv.setBackgroundResource(0);
				iv.setImageBitmap(BitmapFactory.decodeFile(String
						.valueOf(msg.obj)));
				iv.setTag(msg.obj);
			}
		}
	};

	public OnClickListener ivClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * 收藏或取消收藏
	 */
	public void mediaCol(final ShareMediaList shareMedia, final int position) {
		String alertMsg = "";
		// The toast text is chosen from the state before the request: a collected record shows the
		// cancel text, any other the success text.
		if (shareMedia.getbCollection()) {
			alertMsg = "取消收藏成功";
		} else {
			alertMsg = "收藏成功";
		}

		Map<String, String> maps = new HashMap<String, String>();
		maps.put("iGrowthID", String.valueOf(shareMedia.getiGrowthID()));
		// Sends "2" to remove a record from the collection and "1" to add it.
		maps.put("isCollection", shareMedia.getbCollection() ? "2" : "1");

		RequestParams rs = new RequestParams();

		final String msg = alertMsg;
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr + "action=growthCollection" + "&Session="
			+ Global.sessionId + "&Time=" + rs.getTime() + "&Hash=" + rs.getHash(),
			maps, new OnDcnAsyncHttpResponseStr() {
				@Override
				public void onDone(String str) {
					try {
						Gson gson = new Gson();
						JSResult jsResult = gson
								.fromJson(str, JSResult.class);
						if (jsResult.getResult() == 0) {
							// On success the local collected copy is dropped by its local iID and
							// the downloaded copy's flag is stored as the string "true" or
							// "false", the inverse of the old state; both adapters are refreshed
							// because the same model object can appear in both lists.
							MediaDAO.removeColMedia(shareMedia.getiID());
							Boolean res = (shareMedia.getbCollection() == false);
							MediaDAO.colDownloadedMedia(
									shareMedia.getiGrowthID(),
									String.valueOf(res));
							shareMedia.setbCollection(res);
							growNewAdapter.notifyDataSetChanged();
							colMediaAdapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), msg,
									Toast.LENGTH_SHORT).show();
						} else {
							CheckError.handleSvrErrorCode(
									getActivity(), jsResult.getResult(),
									jsResult.getMsg());
							Toast.makeText(getActivity(), "网络不给力",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (ptrAll != null) {
							ptrAll.onRefreshComplete();
						}
					}
				}

				@Override
				public void onError(int errorCode, final Exception e) {
					CheckError.handleExceptionError(getActivity(),
							errorCode, e);
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "网络不给力",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
	}

	/**
	 * 通过iID删除成长
	 */
	public void mediaDel(final ShareMediaList shareMedia, final int position) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("iGrowthID", String.valueOf(shareMedia.getiGrowthID()));

		RequestParams rs = new RequestParams();

		DcnHttpConnection.AsyncHttpPostStr(
				Global.serverAddr + "action=delGrowth" + "&Session="
						+ Global.sessionId + "&Time=" + rs.getTime() + "&Hash="
						+ rs.getHash(), maps, new OnDcnAsyncHttpResponseStr() {
					@Override
					public void onDone(String str) {
						try {
							Gson gson = new Gson();
							JSResult jsResult = gson
									.fromJson(str, JSResult.class);
							if (jsResult.getResult() == 0) {

								// The row is deleted locally by iID and removed from
								// growNewDataList at position, so position must index that list;
								// colMediaDataList is not touched.
								MediaDAO.removeMedia(shareMedia.getiID());
								growNewDataList.remove(position);

								// 返回页面更新界面
								growNewAdapter.notifyDataSetChanged();
								Toast.makeText(getActivity(), "删除成功",
										Toast.LENGTH_SHORT).show();

							} else {
								CheckError.handleSvrErrorCode(getActivity(),
										jsResult.getResult(),
										jsResult.getMsg());
								Toast.makeText(getActivity(), "网络不给力",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (ptrAll != null) {
								ptrAll.onRefreshComplete();
							}
						}
					}

					@Override
					public void onError(int errorCode, final Exception e) {
						CheckError.handleExceptionError(getActivity(),
								errorCode, e);

						if (getActivity() != null) {
							Toast.makeText(getActivity(), "网络不给力",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 收藏多媒体（未上传）
	 */
	public void unloadMediaCol(JSMediaUnload unloadMedia) {
		Global.showMsgDlg(getActivity(), "收藏成功");
	}

	/**
	 * 删除多媒体（未上传）
	 */
	public void unloadMediaDel(JSMediaUnload unloadMedia) {
		// Removes the local unsent row by growth ID; the list on screen is not refreshed here.
		MediaDAO.removeUnloadMedia(unloadMedia.getiGrowthID());
		Global.showMsgDlg(getActivity(), "删除成功");
	}

	/**
	 * 删除多媒体（已下载）
	 */
	public void downloadedMediaDel(JSMediaDownloaded unloadMedia) {
		MediaDAO.removeUnloadMedia(unloadMedia.getiGrowthID());
		Global.showMsgDlg(getActivity(), "删除成功");
	}

	/**
	 * 点击显示多媒体（已下载）
	 */
	public void openDownloadedMedia(JSMediaDownloaded unloadMedia) {

		// Type 2 is an image opened by URL, type 4 with growth ID 0 is a video file not yet on the
		// server, and any other type 3 or 4 is fetched through dcnFileLoader.
		if (unloadMedia.getiType() == 2) {
			String fileName = Global.mediaAddr + unloadMedia.getcFileUrl() + unloadMedia.getcFileName();
			Intent intent = new Intent(getActivity(),ImageViewActivity.class);
			intent.putExtra("image", fileName);
			intent.putExtra("type", "http");
			getActivity().startActivity(intent);
		} else if (unloadMedia.getiType() == 4 && unloadMedia.getiGrowthID() == 0) {
			String fileName = ShareMediaUtil.VIDEO_PATH()
					+ unloadMedia.getcFileName() + ".3gp";
			Intent intent = new Intent(getActivity(), VideoActivity.class);
			intent.putExtra("filename", fileName);
			startActivity(intent);

		} else if (unloadMedia.getiType() == 3 || unloadMedia.getiType() == 4) {

			// A non-null return is played at once; the callback also plays any path it reports
			// once a download finishes.
			String fileName = dcnFileLoader.loadFile(Global.mediaAddr
					+ unloadMedia.getcFileUrl() + unloadMedia.getcFileName(), 
					new OnFileDoneCallback() {

				@Override
				public void refresh(String filePath, String source) {
					if( filePath != null )
						voicePlay(filePath);
				}});
			if( fileName != null )
				voicePlay(fileName);
		}
	}

	/*
	 * 点击显示多媒体（最新)
	 */
	public void openNewMedia(ShareMediaList shareMedia) {

		if (shareMedia.getiType() == 2) {
			// Growth ID 0 marks a record not yet on the server, so its image is read from the
			// local image folder as cFileName plus ".jpg".
			if (shareMedia.getiGrowthID() == 0) { // 本地
				String fileName = ShareMediaUtil.IMAGE_PATH() + shareMedia.getcFileName() + ".jpg";
				Intent intent = new Intent(getActivity(),ImageViewActivity.class);
				intent.putExtra("image", fileName);
				intent.putExtra("type", "");
				getActivity().startActivity(intent);
			} else {
				String fileName = Global.mediaAddr + shareMedia.getcFileUrl() + shareMedia.getcFileName();
				Intent intent = new Intent(getActivity(),ImageViewActivity.class);
				intent.putExtra("image", fileName);
				intent.putExtra("type", "http");
				// "showImage" is the local name a cached preview would have: the MD5 of the 500/
				// variant URL placed under GrowthUtil.IMAGE_PATH_H(); for example, the URL of the
				// 500/ copy of a.jpg becomes IMAGE_PATH_H() plus the MD5 of that URL.
				String hFileName = Global.mediaAddr + shareMedia.getcFileUrl() + "500/" + shareMedia.getcFileName();
				String shFileName = MD5Util.createMD5(hFileName);
				intent.putExtra("showImage",GrowthUtil.IMAGE_PATH_H() + shFileName);
				getActivity().startActivity(intent);
			}

		} else if (shareMedia.getiType() == 4 && shareMedia.getiGrowthID() == 0) { // 本地
			String fileName = ShareMediaUtil.VIDEO_PATH()
					+ shareMedia.getcFileName() + ".3gp";

			Intent intent = new Intent(getActivity(), VideoActivity.class);
			intent.putExtra("filename", fileName);

			startActivity(intent);
		} else if (shareMedia.getiType() == 3 || shareMedia.getiType() == 4) {
			
			String fileName = dcnFileLoader.loadFile(Global.mediaAddr
					+ shareMedia.getcFileUrl() + shareMedia.getcFileName(), 
					new OnFileDoneCallback() {

				@Override
				public void refresh(String filePath, String source) {
					if( filePath != null )
						voicePlay(filePath);
				}});
			if( fileName != null )
				voicePlay(fileName);			
		}
	}

	/*
	 * 点击显示多媒体（未上传)
	 */
	public void openMedia(JSMediaUnload unloadMEdia) {

		// Unsent media always lives in the local folders: images as .jpg, videos as .3gp, voice as
		// .3gpp.
		if (unloadMEdia.getiType() == 2) {
			String fileName = ShareMediaUtil.IMAGE_PATH()
					+ unloadMEdia.getcFileName() + ".jpg";

			Intent intent = new Intent(getActivity(), ImageViewActivity.class);
			intent.putExtra("image", fileName);

			getActivity().startActivity(intent);
		} else if (unloadMEdia.getiType() == 4) {
			String fileName = ShareMediaUtil.VIDEO_PATH()
					+ unloadMEdia.getcFileName() + ".3gp";
			Intent intent = new Intent(getActivity(), VideoActivity.class);
			intent.putExtra("filename", fileName);
			startActivity(intent);

		} else if (unloadMEdia.getiType() == 3) {

			String fileName = ShareMediaUtil.VOICE_PATH()
					+ unloadMEdia.getcFileName() + ".3gpp";
			// Local voice is played directly through LrPlayer instead of going through an
			// activity.
			LrPlayer.playVoice(fileName);

		}
	}

	/**
	 * Both voice and video paths are handed to VideoActivity under the "filename" extra.
	 */
	private void voicePlay(String path) {
		 Intent intent = new Intent(getActivity(),VideoActivity.class);
		 intent.putExtra("filename", path);
		 startActivity(intent);
	}

	/**
	 * 分享多媒体
	 */
	public void mediaShare(ShareMediaList shareMedia) {
		String hFileName = Global.mediaAddr + shareMedia.getcFileUrl()
				+ "500/" + shareMedia.getcFileName();
		String shFileName = MD5Util.createMD5(hFileName);

		String fileName = GrowthUtil.IMAGE_PATH_H() + shFileName;

	}

	/**
	 * 更新多媒体列表
	 */

	private void getUnloadMedia(int ptrType) {
		// Reads the full unsent list each time and sets the adapter again.
		jsMediaUnloadList = MediaDAO.getUnloadMedia();

		unloadMediaAdapter.setData(jsMediaUnloadList);
		ptrUnload.getRefreshableView().setAdapter(unloadMediaAdapter);
		unloadMediaAdapter.notifyDataSetChanged();
		// ptrType 0 means the call did not come from a pull gesture, so there is no spinner to
		// stop.
		if (ptrType != 0) {
			ptrUnload.onRefreshComplete();// 刷新完成
		}
	}

	/**
	 * 更新加载的多媒体列表
	 */

	private void getDownloadedMedia(int ptrType) {
		// Replaces shareMediaDataList with every row from the local store and sets a fresh adapter
		// on the latest list.
		jsShareMediaResult = MediaDAO.getMediaData();

		shareMediaDataList = jsShareMediaResult.getRows();

		growNewAdapter.setData(shareMediaDataList);

		ptrNew.setAdapter(growNewAdapter);
		growNewAdapter.notifyDataSetChanged();
		if (ptrType != 0) {
			ptrNew.onRefreshComplete();
		}
	}

	/**
	 * 获取本地全部成长并显示
	 */
	private void getDownloadedMedia() {

		// Variant with no arguments: loads the whole local all-records list instead of an ID
		// range.
		growingAllList = MediaDAO.getAllMediaData();

		growAllAdapter.setData(growingAllList);

		ptrAll.setAdapter(growAllAdapter);
		growAllAdapter.notifyDataSetChanged();

	}

	private void addUnloadMedia() {
		saveGrowData();
	}

	/**
	 * 保存未上传的多媒体
	 */
	private void saveUnloadMedia() {
		// Stores the typed text locally through MediaDAO.mediaUnload with fixed type and flag
		// values and a fixed address string, then closes the dialog and clears the text box.
		String TextContent = editTextContent.getText().toString();
		MediaDAO.mediaUnload(1, editTextContent.getText().toString(), 1, 1,
				"广州", "", ""); // 保存多媒体
		addMediaDlg.dismiss();
		editTextContent.setText("");
	}

	/**
	 * 上传多媒体（同时保存草稿\保存\发送）
	 */
	private void sendShareMedia() {

		// Text-only save: no file name or server file ID, and iType 1.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("iServerID", "");
		maps.put("cFileName", "");
		maps.put("bCollection", "false");
		maps.put("fLongitude", "");
		maps.put("fLatitude", "");
		maps.put("cAddress", "");
		maps.put("iType", "1");
		maps.put("cContent", editTextContent.getText().toString());

		RequestParams rs = new RequestParams();
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr + "action=saveGrowth" + "&Session="
			+ Global.sessionId + "&Time=" + rs.getTime() + "&Hash=" + rs.getHash(),
			maps, new OnDcnAsyncHttpResponseStr() {
				@Override
				public void onDone(String str) {
					Gson gson = new Gson();
					JSResult jsSaveResult = gson.fromJson(str, JSResult.class);
					// A server result other than 0, or a network error, keeps the text by saving
					// it as an unsent record.
					if (jsSaveResult.getResult() == 0) {
						Global.showMsgDlg(getActivity(), "保存成功！");
						editTextContent.setText("");
						addMediaDlg.dismiss();
						refreshNewMedia();
					} else {
						CheckError.handleSvrErrorCode(getActivity(),
								jsSaveResult.getResult(), jsSaveResult.getMsg());
						saveUnloadMedia();// 保存未上传的多媒体

					}

				}

				@Override
				public void onError(int errorCode, final Exception e) {
					saveUnloadMedia();// 保存未上传的多媒体
					CheckError.handleExceptionError(getActivity(), errorCode,
							e);
				}
			});
	}

	private void refreshNewMedia() {
		int maxDate = 0;
		try {
			if (shareMediaDataList.size() > 0) {
				maxDate = shareMediaDataList.get(0).getiGrowthID();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 新建成长记录
	private void saveGrowData() {
		Calendar dc = Calendar.getInstance(); // 当前时间
		// This local list shadows the field of the same name, so the displayed latest list is not
		// changed here; the new row appears after the next refresh.
		List<ShareMediaList> growNewDataList = new ArrayList<ShareMediaList>();
		ShareMediaList sl = new ShareMediaList();
		// Growth ID 0 marks the row as not yet on the server, which openNewMedia uses to choose
		// local files and the upload runnable uses to find rows to send.
		sl.setiGrowthID(0); // 初始化
		sl.setbCollection(false);
		sl.setcAddress("");
		sl.setcContent(editTextContent.getText().toString());
		sl.setcFileName("");
		sl.setcFileUrl("");
		sl.setdCreationDt(DateUtils.format(dc.getTime(),
				"yyyy-MM-dd HH:mm:ss"));
		sl.setfLatitude(0);
		sl.setfLongitude(0);
		sl.setiType(1);
		growNewDataList.add(sl);
		// The row is stored first and the upload thread then picks it up from the store, so the
		// text is kept even when the client is offline.
		MediaDAO.saveDownLoadMedia(growNewDataList);
		startUploadThread();// 保存成功后创建线程处理上传
		editTextContent.setText("");
		addMediaDlg.dismiss();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput with HIDE_NOT_ALWAYS closes the keyboard left open by the dialog's text
		// field.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		Toast.makeText(getActivity(), "新建的历程正在后台提交中，请耐心等待……", Toast.LENGTH_LONG).show();
	}

	public class MessageThread extends Thread {
		public void run() {
			super.run();
			// Writes a "start" log record with the current time every five seconds until
			// stopService is set.
			while (!stopService) {

				Calendar dc = Calendar.getInstance(); // 当前时间
				LogDAO.setRecord(Global.logType, "start",
						DateUtils.format(dc.getTime(), "HH:mm:ss"), "service");
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void runTest() {
		messageThread = new MessageThread();
		messageThread.start();

	}

	private void getGrowMedia(final int ptrType, final int ciType, int type,
			int id, int maxID) {
		RequestParams rs = new RequestParams();

		// Only the collection list (ptrType 3) sends isCollection=1; requests ask for 30 rows and
		// always page 1, so paging relies on type and the ID cursor.
		int isCollection = (ptrType == 3) ? 1 : 0;

		if (Global.status == ClientStatus.csOnline)
			DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
					+ "action=getGrowthList" + "&Session=" + Global.sessionId
					+ "&Time=" + rs.getTime() + "&Hash=" + rs.getHash()
					+ "&isCollection=" + isCollection + "&rows=30" + "&page=1"
					+ "&type=" + type + "&ID=" + id,
					new OnDcnAsyncHttpResponseStr() {
						@Override
						public void onError(int errorCode, final Exception e) {
							// A network failure stops every refresh spinner, since the caller is
							// not recorded; ptrAll may be null because InitGrowingAll is not run
							// during setup.
							Log.e("GetNewInfo", String.valueOf(e.getMessage()));
							Toast.makeText(getActivity(), "网络不给力",
									Toast.LENGTH_LONG).show();
							ptrNew.onRefreshComplete();
							if (ptrAll != null) {
								ptrAll.onRefreshComplete();
							}
							ptrCol.onRefreshComplete();
							CheckError.handleExceptionError(getActivity(),
									errorCode, e);
						}

						@Override
						public void onDone(String str) {
							try {
								Gson gson = new Gson();
								JSShareMediaResult jsGrowResult = gson
										.fromJson(str, JSShareMediaResult.class);

								if (jsGrowResult.getResult() == 0) {
									if (ptrType == 1) { // 最新
										List<ShareMediaList> s = new ArrayList<ShareMediaList>();

										if (jsGrowResult.getRows().size() > 0) {

											// Rows are read newest first: with growth IDs 90 down
											// to 61, newEndId becomes 90 and newStartId 61, and
											// the next pull-up sends ID=61.
											newEndId = jsGrowResult.getRows()
													.get(0).getiGrowthID();
											newStartId = jsGrowResult.getRows()
													.get(jsGrowResult
															.getRows().size() - 1)
													.getiGrowthID();

											// Deleting the matching local rows before saving them
											// lets a re-fetched record replace its older copy
											// instead of duplicating it.
											MediaDAO.delGrowData(jsGrowResult
													.getRows());

											MediaDAO.saveDownLoadMedia(jsGrowResult
													.getRows());
										}

										if (ciType == 0) {
											shareMediaDataList.addAll(s);
										} else if (ciType == 1) {
											shareMediaDataList.addAll(s);
										}

										// The list on screen is read back from the local store
										// through getData, so online and offline display follow
										// the same path.
										getData(1, ciType);
									}

									if (ptrType == 2) { // 全部
										// The all-records branch shows the local rows between the
										// first and last response IDs, then stores the response
										// rows.
										allMediaDataList = jsGrowResult
												.getRows();
										if (allMediaDataList.size() > 0) {
											allEndId = allMediaDataList.get(0)
													.getiGrowthID();
											allStartId = allMediaDataList
													.get(allMediaDataList
															.size() - 1)
													.getiGrowthID();
											growingAllList = MediaDAO
													.getAllMediaData(
															allStartId,
															allEndId);
											growAllAdapter
													.setData(growingAllList);
											ptrAll.setAdapter(growAllAdapter);
											growAllAdapter
													.notifyDataSetChanged();
										}
										if (jsGrowResult.getRows().size() > 0) {
											MediaDAO.delGrowData(jsGrowResult
													.getRows());
											MediaDAO.saveDownLoadMedia(jsGrowResult
													.getRows());
										}

										ptrAll.onRefreshComplete();

									}
									if (ptrType == 3) { // 收藏
										if (jsGrowResult.getRows().size() > 0) {
											// ciType 0 replaces the list object and sets a new
											// adapter; ciType 1 appends to the object the adapter
											// already holds, so notifying is enough.
											if (ciType == 0) {
												colMediaDataList = jsGrowResult
														.getRows();
											} else if (ciType == 1) {
												colMediaDataList
														.addAll(jsGrowResult
																.getRows());
											}
											if (ciType == 0) {
												colMediaAdapter
														.setData(colMediaDataList);
												ptrCol.setAdapter(colMediaAdapter);
											}
											colMediaAdapter
													.notifyDataSetChanged();
										}

										if (jsGrowResult.getRows().size() > 0) {

											// colStartId is the paging cursor for the next
											// pull-up; the shared-collection tab keeps its own
											// in shareColStartId.
											colEndId = jsGrowResult.getRows()
													.get(0).getiGrowthID();
											colStartId = jsGrowResult.getRows()
													.get(jsGrowResult
															.getRows().size() - 1)
													.getiGrowthID();

											// Same delete-then-save step as the latest branch, but
											// on the local collection table.
											MediaDAO.delGrowColData(jsGrowResult
													.getRows());

											MediaDAO.saveColMedia(jsGrowResult
													.getRows());
										}
										// The spinner is stopped even when the response has no
										// rows.
										ptrCol.onRefreshComplete();

									}

								} else {
									// A result other than 0 shows a toast and goes to CheckError,
									// but leaves the spinner running.
									Toast.makeText(getActivity(), "网络不给力",
											Toast.LENGTH_LONG).show();
									CheckError.handleSvrErrorCode(
											getActivity(),
											jsGrowResult.getResult(),
											jsGrowResult.getMsg());

								}
							} catch (Exception e) {
								e.printStackTrace();
								ptrNew.onRefreshComplete();
								if (ptrAll != null) {
									ptrAll.onRefreshComplete();
								}
								ptrCol.onRefreshComplete();
							}
						}
					});
		else
			getData(ptrType, ciType);

	}

	private void getData(final int ptrType, final int ciType) {
		if (ptrType == 1) {
			// Reads local rows in the window newStartTime to newEndTime, then moves newEndTime to
			// the creation time of the last row returned, so the next call continues after it.
			List<ShareMediaList> newGrow = MediaDAO
					.getNewGrow(newStartTime, newEndTime);

			if (newGrow.size() > 0) {
				newEndTime = newGrow.get(newGrow.size() - 1)
						.getdCreationDt();
			}
			if (ciType == 0) {
				// Clearing and refilling keeps the same list instance the adapter already holds.
				growNewDataList.clear();
				growNewDataList.addAll(newGrow);
				growNewAdapter.setData(growNewDataList);
				ptrNew.setAdapter(growNewAdapter);

			}

			if (ciType == 1) {
				growNewDataList.addAll(newGrow);
			}
			growNewAdapter.notifyDataSetChanged();
			// The spinner is stopped one second later through a Handler on the current thread, not
			// straight away.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					ptrNew.onRefreshComplete();
				}
			}, 1000);
		}
		if (ptrType == 3) {
			// Offline collections always append rows after colEndId, then move colEndId to the
			// last row's growth ID; ciType only decides whether the adapter is set again.
			List<ShareMediaList> colLists = MediaDAO.getColGrow(colEndId);
			colMediaDataList.addAll(colLists);
			if (colMediaDataList != null && colMediaDataList.size() > 0) {
				colEndId = colMediaDataList.get(colMediaDataList.size() - 1)
						.getiGrowthID();
			}
			if (ciType == 0) {
				colMediaAdapter.setData(colMediaDataList);
				ptrCol.setAdapter(colMediaAdapter);
			}

			colMediaAdapter.notifyDataSetChanged();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrCol.onRefreshComplete();
				}
			}, 500);
		}

	}

	private void getUnloadGrow() { // 本地获取需要上传的成长
		// Adds to unloadGrow every unsent row whose local iID is not already listed there.
		List<ShareMediaList> MediaList = MediaDAO.getUnloadGrow();

		if (unloadGrow != null) {
			for (int i = 0; i < MediaList.size(); i++) {
				for (int j = 0; j < unloadGrow.size(); j++) {
					if (MediaList.get(i).getiID() == unloadGrow.get(j).getiID()) {
						MediaList.remove(i);
					}
				}
			}

			unloadGrow.addAll(MediaList);
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {

				// Runs on mThread and uses only blocking calls; the list is read once per thread
				// start, so rows stored later wait for the next startUploadThread.
				List<ShareMediaList> unloadGrow = MediaDAO.getUnloadGrow();
				if (unloadGrow != null && unloadGrow.size() > 0) {
					while (unloadGrow.size() > 0) {
						ShareMediaList sl = unloadGrow.get(0);
						RequestParams rs = new RequestParams();
						Map<String, String> params = new HashMap<String, String>();
						int iType = sl.getiType();
						String cContent = sl.getcContent();
						int iID = sl.getiID();

						// Text records (iType 1) need no file, so they go straight to sendGrow
						// with server ID 0 and an empty file name.
						if (iType == 1) {
							sendGrow(iID, 0, "", iType, cContent);
						} else {
							String path = "";
							// The upload FileType is 1 for images (.jpg) and 2 for voice (.3gpp)
							// and video (.3gp).
							int fileType = 2;
							// Chooses the local file by type: .jpg images, .3gpp voice, .3gp
							// video, each named by cFileName in its own folder.
							if (iType == 2) {
								path = ShareMediaUtil.IMAGE_PATH()
										+ sl.getcFileName() + ".jpg";
								fileType = 1;
							} else if (iType == 3) {
								path = ShareMediaUtil.VOICE_PATH()
										+ sl.getcFileName() + ".3gpp";
								fileType = 2;
							} else if (iType == 4) {
								path = ShareMediaUtil.VIDEO_PATH()
										+ sl.getcFileName() + ".3gp";
							}

							HttpResponseStr retVal = dc.HttpPostFileForStr(
									Global.serverAddr + "action=uploadfile" + "&Session=" + Global.sessionId
										+ "&Time=" + rs.getTime() + "&Hash=" + rs.getHash()
										+ "&ServerType=1" + "&FileType=" + String.valueOf(fileType),
									"utf-8", 100000, null, params, "mediaContent", "image/jpeg", path);

							// After a successful upload, the server's file ID and file name from
							// the first returned row are attached to the record sent by sendGrow.
							if (retVal.errorCode == DcnHttpConnection.ERROR_SUCCESS) {
								Gson gson = new Gson();
								JSUploadFileResult jsResult = gson.fromJson(retVal.str, JSUploadFileResult.class);
								if (jsResult.getResult() == 0) {
									if (jsResult.getRows() != null && jsResult.getRows().size() > 0) {

										int iServerID = jsResult.getRows()
												.get(0).getiServerID();
										String cFileName = jsResult.getRows()
												.get(0).getcFileName();

										sendGrow(iID, iServerID, cFileName,
												iType, cContent);
									}
								} else {
									CheckError.handleSvrErrorCode(
											getActivity(),
											jsResult.getResult(),
											jsResult.getMsg());
								}

							}
						}
						// The row is removed from this run's list whether it succeeded or failed;
						// a failed row stays unsent in the store and is retried when the thread
						// next starts. An exception ends the whole run.
						unloadGrow.remove(0);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void sendGrow(final int iID, int iServerID, String cFileName,
			int iType, String cContent) {
		Map<String, String> maps = new HashMap<String, String>();
		// A server ID of 0 is sent as an empty string, which is how text-only records go out.
		maps.put("iServerID", (iServerID == 0) ? "" : String.valueOf(iServerID));
		maps.put("cFileName", cFileName);
		maps.put("bCollection", "false");
		maps.put("fLongitude", "");
		maps.put("fLatitude", "");
		maps.put("cAddress", "");
		maps.put("iType", String.valueOf(iType));
		maps.put("cContent", cContent);

		RequestParams rs = new RequestParams();

		// Blocking call, so it must run on the upload thread and not on the main thread.
		HttpResponseStr retVal = DcnHttpConnection.HttpPostForStr(Global.serverAddr
				+ "action=saveGrowth" + "&Session=" + Global.sessionId
				+ "&Time=" + rs.getTime() + "&Hash=" + rs.getHash(), maps);

		if (retVal.errorCode == DcnHttpConnection.ERROR_SUCCESS) {
			Gson gson = new Gson();
			JSShareMediaResult jsSaveResult = gson.fromJson(retVal.str,
					JSShareMediaResult.class);
			if (jsSaveResult.getResult() == 0) {
				if (jsSaveResult.getRows() != null
						&& jsSaveResult.getRows().size() > 0) {
					// The returned row gets the local iID so MediaDAO.updateGrow overwrites the
					// local unsent row instead of adding a new one.
					jsSaveResult.getRows().get(0).setiID(iID);
					MediaDAO.updateGrow(jsSaveResult.getRows().get(0));

					// An empty message is enough: mediaHandler only shows a toast on the thread
					// that built the fragment.
					Message msg = mediaHandler.obtainMessage();
					mediaHandler.sendMessage(msg);
				}
			} 
		} 

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; resolverResult runs only for RESULT_OK.
		if (resultCode == Activity.RESULT_OK)
			resolverResult(data, getActivity().getContentResolver(), requestCode);

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void resolverResult(Intent data, ContentResolver resolver,
			int requestCode) {
		
		// Gallery pick: the chosen image is compressed into temp.jpg, then MediaContentActivity
		// opens with mediaType 2 even when no URI was returned.
		if (requestCode == 210) {
			Uri selectedImageUri = data.getData();
			if (selectedImageUri != null) {
								
				String s = GetImageAbsolutePath.getImageAbsolutePath(getActivity(), selectedImageUri);
				
				ThumbUtil.compress(s, getActivity(), ShareMediaUtil.IMAGE_PATH()
						+ "temp.jpg");
				
			}
			Intent i = new Intent(getActivity(),
					MediaContentActivity.class);
			i.putExtra("mediaType", 2);
			startActivityForResult(i, ShareMediaUtil.SHARE_COMPLETED);
		}

		if (requestCode == 211) {
			// Camera photo: temp.jpg is compressed in place with the 1920 and 1080 arguments
			// because the target is null.
			ThumbUtil.compress(ShareMediaUtil.IMAGE_PATH()+ "temp.jpg" , getActivity(),
					1920, 1080, null);
			Intent intent = new Intent(getActivity(),
					MediaContentActivity.class);

			intent.putExtra("mediaType", 2);

			startActivityForResult(intent, ShareMediaUtil.SHARE_COMPLETED);
		}

		// The video is already at temp.3gp, so only the editor opens, with mediaType 4.
		if (requestCode == 212) {
			Intent intent = new Intent(getActivity(),
					MediaContentActivity.class);
			intent.putExtra("mediaType", 4);
			startActivityForResult(intent, ShareMediaUtil.SHARE_COMPLETED);
		}

		if (requestCode == 213) {

			// The recorder's file replaces any older temp.3gpp, giving the editor a fixed path to
			// read; mediaType 3 marks voice.
			String path = data.getExtras().getString("path");

			File oldFile = new File(ShareMediaUtil.VOICE_PATH()
					+ "temp.3gpp");
			if (oldFile.exists()) {
				oldFile.delete();
			}

			File f = new File(path);
			if (f.exists()) {
				f.renameTo(oldFile);

			}
			Intent intent = new Intent(getActivity(),
					MediaContentActivity.class);
			intent.putExtra("mediaType", 3);
			startActivityForResult(intent, ShareMediaUtil.SHARE_COMPLETED);
		}

		// The editor returning OK means a record was saved locally, so the uploader is started to
		// send it.
		if(requestCode == ShareMediaUtil.SHARE_COMPLETED){
			startUploadThread();
		}
	}

	private void startUploadThread() {
		
		// Offline clients don't start the uploader; unsent rows stay in the store until a later
		// call made while online.
		if (Global.status != ClientStatus.csOnline)
			return;
		
		if (mThread == null) {	
			mThread = new Thread(runnable);
			mThread.start();
		}
		// A thread is started only when none exists or the previous one has finished, so calls
		// from the main thread never run two uploaders at once.
		if(!mThread.isAlive()){
			mThread = new Thread(runnable);
			mThread.start();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mediaHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The upload can finish after the fragment has left its activity, so the toast is
			// skipped when there is no activity.
			if (getActivity() != null) {
				Toast.makeText(getActivity().getApplicationContext(), "成长历程发送成功，可下拉列表刷新查看！",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	private String buildTransaction(final String type) {
		// Returns the current time in milliseconds, with type put in front when it is not null,
		// e.g. "img" followed by the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	/**
	 * Created in onActivityCreated; the open methods use it to fetch remote voice and video files.
	 */
	DcnFileLoader dcnFileLoader;
	/**
	 * Request code passed with both the camera and the storage permission requests.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 100;
	/**
	 * Loop flag for MessageThread; the loop runs while it is false.
	 */
	private boolean stopService = false;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

	/**
	 * 初始化共享最新内容
	 */

	private void InitShareNew() {
		ptrShare = (PullToRefreshListView) view1.findViewById(R.id.ptr_share_new);
		ptrShare.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				int maxDate = 0;
				try {
					if (shareNewDataList.size() > 0) {
						maxDate = shareNewDataList.get(0).getiSharedID();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Pull-down reloads the first shared page with ciType 0, replacing the list.
				getShareMedia(1, 0, 1, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up sends mediaID, the iSharedID of the last shared row, with ciType 2 so
				// the page is appended at the bottom.
				getShareMedia(1, 2, 2, mediaID);
			}
		});

		ptrShare.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			 	
				if (visibleItemCount > 0 && shareNewDataList != null) { // 第一次同步的时候界面还没有数据,请注意,此时需要判断，以免出错
					int maxId = shareNewDataList.size();
					
				}
			}

		});
	}

	private void getShareMedia(final int ptrType, final int ciType, int type, int id) {
		// Only the shared-collection request (ptrType 3) sets isCollection=1; pages hold 10 rows.
		int isCollection = (ptrType == 3) ? 1 : 0;

		RequestParams rs = new RequestParams();
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
				+ "action=getShareList" + "&Session=" + Global.sessionId
				+ "&Time=" + rs.getTime() + "&Hash=" + rs.getHash()
				+ "&isCollection=" + isCollection + "&rows=10" + "&page=1"
				+ "&type=" + type + "&ID=" + id, new OnDcnAsyncHttpResponseStr() {
			@Override
			public void onError(int errorCode, final Exception e) {
				Log.e("GetNewInfo", String.valueOf(e.getMessage()));

				Global.showMsgDlg(getActivity(), "网络通讯失败!");
				CheckError.handleExceptionError(getActivity(), errorCode, e);

			}

			@Override
			public void onDone(String str) {
				try {
					Gson gson = new Gson();
					jsShareNewResult = gson.fromJson(str,JSShareStudyResult.class);
					if (jsShareNewResult.getResult() == 0) { // 最新分享
						if (ptrType == 1) {
							// ciType 0 replaces the list, 1 inserts the page at the top and 2
							// appends it at the bottom; only a replacement needs a new adapter,
							// because the other two change the list the adapter already holds.
							if (ciType == 0) {
								shareNewDataList = jsShareNewResult.getRows();
							} else if (ciType == 1) {// 下拉到顶部
								shareNewDataList.addAll(0,jsShareNewResult.getRows());
							} else if (ciType == 2) {// 上拉到底部
								shareNewDataList.addAll(jsShareNewResult.getRows());
							}

							if (ciType == 0) {
								shareNewAdapter.setData(shareNewDataList);
								ptrShare.setAdapter(shareNewAdapter);
							}

							if (shareNewDataList.size() > 0) {
								// The cursor moves to the last row in the whole list, so after
								// appending IDs 50 to 41 the next pull-up sends ID=41.
								mediaID = shareNewDataList.get(shareNewDataList.size() - 1).getiSharedID();
							}
							shareNewAdapter.notifyDataSetChanged();
							ptrShare.onRefreshComplete();

							if (jsShareNewResult.getRows().size() > 0) {
								ShareStudyDAO.saveShareStudy(jsShareNewResult.getRows());
							}
						} else if (ptrType == 3) { // 分享收藏
							// An empty collection page keeps the existing list and cursor, but the
							// spinner is still stopped.
							if (jsShareNewResult.getRows().size() > 0) {
								if (ciType == 0) {
									shareColDataList = jsShareNewResult.getRows();
								} else if (ciType == 1) {
									shareColDataList.addAll(jsShareNewResult.getRows());
								}

								if (ciType == 0) {
									shareColAdapter.setData(shareColDataList);
									ptrShareCol.setAdapter(shareColAdapter);
								}

								shareColAdapter.notifyDataSetChanged();
							}

							if (jsShareNewResult.getRows().size() > 0) {
								// Cursor for the next pull-up on shared collections, taken from
								// the last row of this page.
								shareColStartId = jsShareNewResult
										.getRows()
										.get(jsShareNewResult.getRows().size() - 1)
										.getiSharedID();
							}

							ptrShareCol.onRefreshComplete();

						}
					} else {
						Global.showMsgDlg(getActivity(),jsShareNewResult.getMsg());
						CheckError.handleSvrErrorCode(getActivity(),
								jsShareNewResult.getResult(),
								jsShareNewResult.getMsg());

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 收藏或取消收藏
	 */
	public void mediaCol(final ShareStudyList shareMedia, final int position) {
		String alertMsg = "";
		if (shareMedia.getbCollection()) {
			alertMsg = "取消收藏成功";
		} else {
			alertMsg = "收藏成功";
		}

		Map<String, String> maps = new HashMap<String, String>();
		maps.put("iSharedID", String.valueOf(shareMedia.getiSharedID()));
		// Same convention as the growth overload: "2" removes an item from the collection and "1"
		// adds it, keyed here by iSharedID.
		maps.put("isCollection", shareMedia.getbCollection() ? "2" : "1");

		RequestParams rs = new RequestParams();

		final String msg = alertMsg;
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr
				+ "action=shareCollection" + "&Session=" + Global.sessionId
				+ "&Time=" + rs.getTime() + "&Hash=" + rs.getHash(), maps,
				new OnDcnAsyncHttpResponseStr() {
					@Override
					public void onDone(String str) {
						Gson gson = new Gson();
						JSResult jsResult = gson.fromJson(str, JSResult.class);
						if (jsResult.getResult() == 0) {
							// On success the flag is inverted in ShareStudyDAO and on the model,
							// and both shared adapters refresh since the item can be in both
							// lists.
							Boolean res = (shareMedia.getbCollection() == false);
							ShareStudyDAO.setColShareStudy(shareMedia.getiSharedID(), String.valueOf(res));
							shareMedia.setbCollection(res);
							shareNewAdapter.notifyDataSetChanged();
							shareColAdapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), msg,Toast.LENGTH_SHORT).show();
						} else {
							CheckError.handleSvrErrorCode(getActivity(),jsResult.getResult(),jsResult.getMsg());
							Toast.makeText(getActivity(), "收藏失败",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(int errorCode, final Exception e) {
						CheckError.handleExceptionError(getActivity(),
								errorCode, e);
						Toast.makeText(getActivity(), "收藏失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 返回图片 给 Photo 显示
	 */

	public void openSharePhoto(SharePhotoList photo, List<SharePhotoList> photoList, int i) {
		// Builds parallel name and URL lists in photo order; "position" tells PhotoListActivity
		// which photo to show first.
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> path = new ArrayList<String>();
		for (int m = 0; m < photoList.size(); m++) {
			name.add(photoList.get(m).getcFileName());
			path.add(photoList.get(m).getcFileUrl());
		}
		Intent intent = new Intent(getActivity(), PhotoListActivity.class);
		intent.putStringArrayListExtra("name", name);
		intent.putStringArrayListExtra("path", path);
		intent.putExtra("position", i);
		getActivity().startActivity(intent); // 启动
	}

	/**
	 * 说明:打开分享面板
	 * 
	 * @param shareMedia
	 */
	public void mediaShareStudy(final ShareStudyList shareMedia) {

		String hFileName = Global.mediaAddr + shareMedia.getcFileUrl() + "500/"
				+ shareMedia.getcFileName();
		String shFileName = MD5Util.createMD5(hFileName);
		String showImage = ShareMediaUtil.IMAGE_PATH_H() + shFileName;
		// Opens the share panel with fixed text and three platforms; the outcome comes back
		// through shareListener.
		new ShareAction(getActivity()).withText("分享")
		.setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN)
		.setCallback(shareListener).open();
	
	}

	public void umShare(ShareStudyList shareMedia) {
		StringBuilder s = new StringBuilder();
		// Joins each photo as URL, field separator, file name, with the row separator between
		// photos: two photos give u1, field separator, n1, row separator, u2, field separator, n2.
		for (int j = 0;j < shareMedia.getPhotoList().size();j++) {
			SharePhotoList photo = shareMedia.getPhotoList().get(j);
			if (s.length() > 0) {
				s.append(CommFunc.getRowSpliter());
			}
			s.append(photo.getcFileUrl() + CommFunc.getFieldSpliter()+ photo.getcFileName());
		}
		
		Intent intent = new Intent(getActivity(), ShareImageActivity.class);
		intent.putExtra("FileParams", s.toString());
		getActivity().startActivity(intent);
	}

	/**
	 * Reports the share outcome with toasts; onError adds the throwable's message to a fixed text.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(getActivity(), "成功了", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(getActivity(), "\u5931                                            \u8d25" + t.getMessage(),Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(getActivity(), "\u53d6\u6d88                                          \u4e86", Toast.LENGTH_LONG).show();
		}
	};

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				radio0.setChecked(true);
				break;
			case 1:
				radio1.setChecked(true);
				break;
			case 2:
				// The collections page loads its first page only when colMediaDataList is empty,
				// so it is fetched on first visit and not again on later visits.
				if (colMediaDataList.size() <= 0) {
					getGrowMedia(3, 0, 2, 0, 0);// 获取我的成长
				}
				// Checking the radio triggers the radio listener, which sets the pager to the same
				// index, so the two listeners settle instead of looping.
				radio2.setChecked(true);
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	public class MyOnPageChangeListenerCol implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps radio3 and radio4 in step with swipes on the nested collections pager.
			switch (arg0) {
			case 0:
				radio3.setChecked(true);
				break;
			case 1:
				radio4.setChecked(true);
				break;
			}
		}

	}

	/**
	 * Serves a fixed list of prebuilt views; each view is its own key object, which
	 * isViewFromObject compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the page's view when the pager drops it and instantiateItem adds it back, so
		 * each view must be attached to at most one pager.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private void uploadOneFile() {

	}

	public void openShareStudy(ShareStudyList shareMedia) {
		// Images open by URL together with a preview path built like openNewMedia's but under
		// ShareMediaUtil.IMAGE_PATH_H(); voice and video go through dcnFileLoader.
		if (shareMedia.getiType() == 2) {

			String fileName = Global.mediaAddr + shareMedia.getcFileUrl()
					+ shareMedia.getcFileName();
			Intent intent = new Intent(getActivity(), ImageViewActivity.class);
			intent.putExtra("image", fileName);
			intent.putExtra("type", "http");

			String d_filename = Global.mediaAddr
					+ shareMedia.getcFileUrl()
					+ "500/"
					+ shareMedia.getcFileName();

			String md5 = MD5Util.createMD5(d_filename);
			intent.putExtra("showImage", ShareMediaUtil.IMAGE_PATH_H() + md5);

			getActivity().startActivity(intent);
		} else if (shareMedia.getiType() == 3 || shareMedia.getiType() == 4) {
			
			String fileName = dcnFileLoader.loadFile(Global.mediaAddr
					+ shareMedia.getcFileUrl() + shareMedia.getcFileName(), 
					new OnFileDoneCallback() {

				@Override
				public void refresh(String filePath, String source) {
					if( filePath != null )
						voicePlay(filePath);
				}});
			
			if( fileName != null )
				voicePlay(fileName);
			
		}
	}
	
	private boolean requestCamera(final Activity activity) {
		// On Android M or later, a missing permission is requested from the activity and false is
		// returned, so the caller skips the camera; the activity, not this fragment, receives the
		// permission result.
		if (afterM()
				&& activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { Manifest.permission.CAMERA },
					REQUEST_CODE_ASK_PERMISSIONS);
			return false;
		}
		return true;
	}
	
	private boolean requestStorage(final Activity activity) {
		
		// Same pattern for external storage; below Android M permissions are granted at install
		// time and this returns true.
		if (afterM() && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		        != PackageManager.PERMISSION_GRANTED) {
		    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
		    		REQUEST_CODE_ASK_PERMISSIONS);
		    return false;
		}
		return true;
	}
	
	/**
	 * True on API level 23 or higher, where runtime permission checks apply.
	 */
	private static boolean afterM() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}	
}
