/*
 * Runs a five-page ViewPager screen for growth media, pickup records, messages, contacts and child
 * details, with five tab icons to switch pages. onCreate first inflates every page and both
 * dialogs, then attaches the buttons and pull-to-refresh lists to them, and only then starts the
 * first asynchronous loads, because the callbacks expect those views and adapters to exist. Each
 * server loader builds its URL from Global.serverAddr, the session id and a fresh RequestParams
 * time and hash. It parses the reply with Gson, treats result 0 as success and gives the rows to
 * an adapter, sending failures to CheckError. Downloaded images and the contact tree reach their
 * views through two Handlers, and gallery, camera and voice results return through
 * onActivityResult by request code.
 */
package com.evnevo.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.CommuAllUserAdapter;
import com.evnevo.parent.adapter.CommuRecentUserAdapter;
import com.evnevo.parent.adapter.InfoAdapter;
import com.evnevo.parent.adapter.RecordAdapter;
import com.evnevo.parent.adapter.ShareMediaAdapter;
import com.evnevo.parent.adapter.UnloadMediaAdapter;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.CommuMsg;
import com.evnevo.parent.model.JSInformationResult;
import com.evnevo.parent.model.JSMediaUnload;
import com.evnevo.parent.model.JSParentInfoResult;
import com.evnevo.parent.model.JSRecentContacts;
import com.evnevo.parent.model.JSRecordResult;
import com.evnevo.parent.model.JSResult;
import com.evnevo.parent.model.JSShareMediaResult;
import com.evnevo.parent.model.JSUploadFileResult;
import com.evnevo.parent.model.JSUser;
import com.evnevo.parent.model.ShareMediaList;
import com.evnevo.parent.sql.MediaDAO;
import com.evnevo.parent.sql.RecentDAO;
import com.evnevo.parent.sql.SystemDAO;
import com.evnevo.parent.util.ComUtil;
import com.evnevo.parent.util.DateUtils;
import com.evnevo.parent.util.ShareMediaUtil;
import com.evnevo.parent.util.ThumbUtil;
import com.evnevo.parent.util.UIUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseBitmap;
import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseDownFile;
import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import xs.Utils.MD5Util;

/*
 实时刷新：下拉、列表顶部
 跟多加载（缓存刷新）：上拉、列表底部
 */
public class MainActivity extends MyBaseActivity implements RecordAdapter.OnOpenMedia {
	/**
	 * Same object as this; the anonymous listeners use it where they need a Context or an
	 * Activity, such as starting the gallery, camera and voice screens for a result.
	 */
	final Context context = this;

	/**
	 * Tab本
	 */
	private List<View> listViews; // Tab页面列表

	/**
	 * Tab icons; InitTextView makes iv1 to iv5 select pages 0 to 4, and onPageSelected switches
	 * each between its normal and highlighted drawable.
	 */
	private ImageView iv1, iv2, iv3, iv4, iv5;


	private Button btnRecordQuery, btnAtten, btnPickupManege, btnTeacherNotice,
			btnMediaAdd, buttonMediaUnload, buttonMediaAll, buttonMediaNew,
			buttonSaveMedia;
	/**
	 * ptrRecord sits on the record page and ptrInfo on the message page; ptrMedia and
	 * ptrMediaUnload share the media page, and its left buttons decide which one is visible.
	 */
	private PullToRefreshListView ptrRecord, ptrInfo, ptrMedia,
			ptrMediaUnload;
	private PullToRefreshGridView ptgMediaAll;
	private ViewPager mPager;// 页卡内容
	private LinkedList<String> mListItems;
	private LinkedList<String> mListItems2;

	private ArrayAdapter<String> mAdapter;
	private ArrayAdapter<String> adapterInfo;

	/**
	 * Roots of the five pages, inflated in InitViewPager, plus the roots of the two dialogs; most
	 * later findViewById calls search one of these instead of the activity, so they must be
	 * inflated first.
	 */
	private View view1, view2, view3, view4, view5, viewAddMedia, viewQueryDate;// 各个页卡

	private AlertDialog addMediaDlg,queryDateDlg;

	private ImageView imageViewSelectPhoto, imageViewPhotograph,
			imageViewVoice;

	private EditText editText1, editTextContent;

	private DatePicker dpBegin, dpEnd;

	/**
	 * Latest parsed replies; each loader overwrites its field on every response, and the list
	 * fields next to them hold the rows currently shown.
	 */
	JSInformationResult jsInformationResult;
	List<JSInformationResult.InformationList> infomationDataList;
	JSParentInfoResult jsParentInfoResult;
	List<JSParentInfoResult.ParentInfoList> parentDataList;
	JSRecordResult jsRecordResult;
	/**
	 * Rows behind recordAdapter; a full load replaces the reference with the reply's rows, and a
	 * pull-up appends the next older page to it.
	 */
	List<JSRecordResult.RecordList> recordList;
	JSResult jsResult;
	InfoAdapter infoAdapter;
	JSShareMediaResult jsShareMediaResult;
	/**
	 * Rows behind shareMediaAdapter; the growth ID of its last element is the cursor getShareMedia
	 * sends when asking for older records.
	 */
	List<ShareMediaList> shareMediaDataList;
	List<JSMediaUnload> jsMediaUnloadList;
	RecordAdapter recordAdapter;
	ShareMediaAdapter shareMediaAdapter;
	UnloadMediaAdapter unloadMediaAdapter;
	/**
	 * Set by sendMsg and dismissed on each outcome of its request.
	 */
	AlertDialog waitDialog;
	
	// 群组数据集合
	private List<JSUser.Group> groupData = new ArrayList<JSUser.Group>();
	// 群组下面的用户数据集合
	private List<List<JSUser.Group.User>> childData = new ArrayList<List<JSUser.Group.User>>();
	
	/**
	 * Built in doInitView over groupData and childData; userHandler redraws it after new contact
	 * data arrives.
	 */
	public CommuAllUserAdapter adapter;
	// 多选框状态
	public Map<JSUser.Group.User, Boolean> checks = new HashMap<JSUser.Group.User, Boolean>();
	/**
	 * Static, so a single pair of lists is shared by every instance of this activity and outlives
	 * any one of them.
	 */
	public static List<String> checkedIds = new ArrayList<String>();
	public static List<String> checkedNames = new ArrayList<String>();
	public Button btnRight;
	public ExpandableListView elUser;
	
	
	private CommuRecentUserAdapter recentAdapter;
	// 最近联系人
	private List<JSRecentContacts> recentContacts;
	public ListView listViewRecent;
	private Button btnContactsRecent;
	private Button btnContactsAll;
	
	private String[] mStrings = { "第1项", "第2项", "第3项", "第4项", "第5项", "第6项",
			"第7项", "第8项", "第9项", "第10项", "第11项", "第12项", "第13项" };

	private String[] mStrings2 = { "第1项通知", "第2项通知", "第3项通知", "第4项通知",
			"第5项通知", "第6项通知", "第7项通知", "第8项通知", "第9项通知", "第10项通知",
			"第11项通知", "第12项通知", "第13项通知" };

	// 考勤星期幅提醒背景色
	public static int Calendar_DayBgColor;
	// 考勤星期幅字体色
	public static int Calendar_WeekFontColor;
	// 考勤星期幅背景色
	public static int Calendar_WeekBgColor;
	// 考勤非当前月份字体色
	public static int unPresentMonth_FontColor;
	// 考勤当前月份字体色
	public static int isPresentMonth_FontColor;
	// 考勤是现在日期，背景色
	public static int isToday_BgColor;
	// 以前警告信息背景色
	public static int special_Reminder;
	// 1.未按时接送提醒
	public static int attence_Reminder1;
	// 2.2次以上忘带考勤卡提醒
	public static int attence_Reminder2;
	// 3.登校后提醒
	public static int attence_Reminder3;
	// 5.未打导提醒
	public static int attence_Reminder5;
	// 7.登校时提醒
	public static int attence_Reminder7;

	private int offset = 0;
	private int currIndex = 0;
	private int bmpW;
	/**
	 * Inclusive date window that getRecordList sends as yyyy-MM-dd; onCreate moves the start back
	 * seven days, so the first load covers the last week up to today.
	 */
	private Calendar recordStart = Calendar.getInstance();
	private Calendar recordEnd = Calendar.getInstance();

	public OnClickListener ivClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Global.showMsgDlg(MainActivity.this, "成功");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before the first getRecordList call so that the initial window is seven days
		// wide; recordEnd stays at the current time.
		recordStart.add(Calendar.DAY_OF_MONTH, -7);
		// Copies resource colors into static fields; because they are static, they hold the values
		// from the latest creation of the activity.
		Calendar_DayBgColor = getResources()
				.getColor(R.color.Calendar_DayBgColor);
		Calendar_WeekFontColor = getResources().getColor(
				R.color.Calendar_WeekFontColor);
		Calendar_WeekBgColor = getResources().getColor(
				R.color.Calendar_WeekBgColor);
		unPresentMonth_FontColor = getResources().getColor(
				R.color.unPresentMonth_FontColor);
		isPresentMonth_FontColor = getResources().getColor(
				R.color.isPresentMonth_FontColor);
		isToday_BgColor = getResources().getColor(R.color.isToday_BgColor);

		special_Reminder = getResources().getColor(R.color.specialReminder);
		// Reminders 1 to 3 share the specialReminder color, while reminder 7 uses green and
		// reminder 5 uses red.
		attence_Reminder1 = getResources().getColor(R.color.specialReminder);
		attence_Reminder2 = getResources().getColor(R.color.specialReminder);
		attence_Reminder3 = getResources().getColor(R.color.specialReminder);
		attence_Reminder7 = getResources().getColor(R.color.atten_green);
		attence_Reminder5 = getResources().getColor(R.color.atten_red);

		// The adapters must exist before any loader starts, because the asynchronous replies call
		// setData on them.
		infoAdapter = new InfoAdapter(this);
		recordAdapter = new RecordAdapter(this, this);
		shareMediaAdapter = new ShareMediaAdapter(this);
		unloadMediaAdapter = new UnloadMediaAdapter(this);
		// Order matters here. InitViewPager inflates the pages that the InitPTR methods and
		// InitControls search, and InitRecordDlg and InitMediaDlg inflate the dialog views from
		// which InitControls takes the date pickers and media controls. InitUI runs last because
		// it needs listViewRecent and elUser, which doInitRecentUserList and doInitView look up.
		InitTextView();// Tab本
		InitViewPager();// PageViewer
		InitPTRRecord();// 考勤
		InitPTRInfo();// 消息等通知调查
		InitPTRMedia();// 成长记录
		InitPTRMediaUnload();// 留言
		InitPTGMediaAll();// 班级相册
		InitRecordDlg();// 考勤查询对话框
		InitMediaDlg();// 添加成长记录对话框
		InitControls();
		// The first loads use refType 0: they bind adapters where needed and do not end a
		// pull-to-refresh, since no pull is running.
		getInfoList(0);
		getRecordList(0);
		getParentInfo();
		getChildInfo();
		getShareMedia(0);
		getUnloadMedia(0);
		doInitView();
		doInitRecentUserList();
		InitUI();

	}
	/**
	 * Sets the starting state of the toggled views: the media page shows the online growth list,
	 * the contacts page shows the recent list, and the class album grid is hidden.
	 */
	private void InitUI() {
		ptrMedia.setVisibility(View.VISIBLE);
		ptrMediaUnload.setVisibility(View.INVISIBLE);
		ptgMediaAll.setVisibility(View.INVISIBLE);
		listViewRecent.setVisibility(View.VISIBLE);
		elUser.setVisibility(View.INVISIBLE);
	}
	/**
	 * Looks up buttons and inputs in view1, view2, view5, viewQueryDate and viewAddMedia and
	 * attaches their listeners, so the pager pages and both dialogs must already be inflated.
	 */
	private void InitControls() {
		
		// Today's date, used only to initialise dpBegin.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		btnRecordQuery = (Button) view2.findViewById(R.id.buttonRecordQuery);
		btnAtten = (Button) view2.findViewById(R.id.buttonRecordAtten);
		btnPickupManege = (Button) view5
				.findViewById(R.id.buttonPickupManage);
		btnTeacherNotice = (Button) view5.findViewById(R.id.button2);
		btnMediaAdd = (Button) view1.findViewById(R.id.buttonRight);
		buttonMediaNew = (Button) view1.findViewById(R.id.btnLeft1);
		buttonMediaAll = (Button) view1.findViewById(R.id.btnLeft2);
		buttonMediaUnload = (Button) view1.findViewById(R.id.btnLeft3);
		
		dpBegin = (DatePicker)viewQueryDate.findViewById(R.id.datePicker1);
		dpEnd = (DatePicker)viewQueryDate.findViewById(R.id.datePicker2);
		
		editText1 = (EditText) view5.findViewById(R.id.editText1);

		// The media page's left buttons switch between the online growth list and the local unsent
		// list; INVISIBLE keeps each list's layout space.
		buttonMediaNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ptrMedia.setVisibility(View.VISIBLE);
				ptrMediaUnload.setVisibility(View.INVISIBLE);
			}
		});
		buttonMediaUnload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ptrMedia.setVisibility(View.INVISIBLE);
				ptrMediaUnload.setVisibility(View.VISIBLE);
			}
		});
		
		imageViewSelectPhoto = (ImageView) viewAddMedia
				.findViewById(R.id.imageView1);
		imageViewPhotograph = (ImageView) viewAddMedia
				.findViewById(R.id.imageView2);
		imageViewVoice = (ImageView) viewAddMedia
				.findViewById(R.id.imageView3);
		editTextContent = (EditText)viewAddMedia.findViewById(R.id.editText1);
		
		buttonSaveMedia = (Button) viewAddMedia.findViewById(R.id.button1);
		// Saves locally only when the text is not empty; an empty field gets a message instead.
		buttonSaveMedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查留言内容
				if (editTextContent.getText().length() == 0) {
					Global.showMsgDlg(context, "留言内容不能为空");
				} else {
					addUnloadMedia();	
				}
			}
		});
		//语音留言
		imageViewVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 213 returns through onActivityResult to resolverVoice, which reads
				// the recorded file path from the result extras.
				Intent intent = new Intent(context,
						SoundHandActivity.class);
				intent.putExtra("path", ComUtil.VOICE_PATH());
				((Activity) context).startActivityForResult(
						intent, 213);
			}

		});
		//选择照片
		imageViewSelectPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Opens a gallery picker for any image type; request code 210 leads to
						// resolverPicture.
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						((Activity) context).startActivityForResult(
								intent, 210);
					}
				});
		//照相
		imageViewPhotograph.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because EXTRA_OUTPUT is set, the camera writes its picture straight to
				// IMAGE_PATH() plus temp; request code 211 returns to onActivityResult.
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(ComUtil
								.IMAGE_PATH() + "temp")));
				((Activity) context).startActivityForResult(
						intent, 211);
			}
		});
		
		//添加成长记录
		btnMediaAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        // addMediaDlg comes from InitMediaDlg; both of its buttons only dismiss it, and
		        // saving goes through buttonSaveMedia inside the dialog.
		        addMediaDlg.show();
			}
		});
	    // Only dpBegin gets a change listener; dpEnd keeps the picker's default date until the
	    // user changes it.
	    dpBegin.init(year, month, day, new OnDateChangedListener()  
	    {   
	        @Override  
	        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {  
	            // DatePicker months count from 0, so index 0 becomes 1 before parsing. The lenient
	            // yyyy-MM-dd parse also accepts one-digit months and days, and DateToStr then pads
	            // them back to two digits as yyyyMMdd.
	            int month = monthOfYear + 1;
	            Date d = StrToDate(year + "-" + month +"-"+ dayOfMonth);
	            // The toast joins its fixed text pieces with the year, month, day and the yyyyMMdd
	            // form; the trailing 0 is Toast.LENGTH_SHORT.
	            Toast.makeText(getApplicationContext(), "\ufffd\ufffd\u0461\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01e3\ufffd" +year +    
	                    "\ufffd\ufffd" + month + "\ufffd\ufffd" + dayOfMonth + "\ufffd\u0561\ufffd" + DateToStr(d),0).show();  
	        }  
	    });
	    
	  //考勤查询
		btnRecordQuery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OK handler of queryDateDlg copies both pickers into the record window and
				// reloads.
				queryDateDlg.show();
			}
		});
		//考勤设置
		btnAtten.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						AttenActivity.class);
				startActivity(intent);
			}
		});
		btnPickupManege.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						PickupManageActivity.class);
				startActivity(intent);
			}
		});
		btnTeacherNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});

	}
	/**
	 * Formats a date as compact yyyyMMdd; a new SimpleDateFormat is built on each call, so callers
	 * share no formatter state.
	 */
	public static String DateToStr(Date date) {   
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");   
    	String str = formatter.format(date);  
    	return str;
	}
	/**
	 * Returns null, after printing the stack trace, when the text does not parse as yyyy-MM-dd.
	 */
	public static Date StrToDate(String str) {    
	   SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
	   Date date = null;    
	   try {     
	    date = format.parse(str);    
	   } catch (ParseException e) {     
	    e.printStackTrace();    
	   }    
	   return date;   
	}
	// 成长记录，多媒体添加对话框
	private void InitMediaDlg() {
		// Inflated with no parent, so the layout is attached only through setView on the dialog.
		viewAddMedia = LayoutInflater.from(this).inflate(
				R.layout.dialog_media_item, null);
		addMediaDlg = new AlertDialog.Builder(this).setView(viewAddMedia)
				.setTitle("添加媒体")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						addMediaDlg.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						addMediaDlg.dismiss();
					}
				}).create();
	}
	// 考勤查询，日期选择对话框
	private void InitRecordDlg() {
		viewQueryDate = LayoutInflater.from(this).inflate(
				R.layout.query_date_item, null);
		queryDateDlg = new AlertDialog.Builder(this).setView(viewQueryDate)
				.setTitle("选择时间")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Calendar.set(year, month, day) takes the same 0-based month that
						// DatePicker returns, so no adjustment is needed; the hour and minute keep
						// their old values, and the yyyy-MM-dd query drops them.
						recordStart.set(dpBegin.getYear(), dpBegin.getMonth(), dpBegin.getDayOfMonth());
						recordEnd.set(dpEnd.getYear(), dpEnd.getMonth(), dpEnd.getDayOfMonth());
						// refType 1 replaces the record list with the rows of the new window and
						// ends the refresh indicator.
						getRecordList(1);
						queryDateDlg.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						queryDateDlg.dismiss();
					}
				}).create();
	}
	// 下拉刷新：下拉->实时刷新考勤信息
	// 上拉加载：上拉结督->加载更多考勤信息，更新时间需一致
	private void InitPTRRecord() {
		ptrRecord = (PullToRefreshListView) view2
				.findViewById(R.id.ptr_record);
		ptrRecord
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down reloads whatever window is current. After one pull-up that
						// window is the older page, so the list is replaced by the rows from day
						// -14 to day -8 only.
						getRecordList(1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up pages back through time. Starting from the onCreate window of
						// day -7 to day 0, one pull-up gives day -14 to day -8, so the new page
						// ends the day before the previous start.
						recordEnd.setTime(recordStart.getTime());
						recordEnd.add(Calendar.DAY_OF_MONTH, -1);
						recordStart.add(Calendar.DAY_OF_MONTH, -7);
						getRecordList(2);
					}
				});
	}

	// 下拉刷新：下拉->实时刷新消息信息
	// 上拉加载：上拉结督->其实没用处,更新时间需一致
	private void InitPTRInfo() {
		// Both pull directions reload the same first ten messages with refType 1, which replaces
		// the list.
		ptrInfo = (PullToRefreshListView) view3
				.findViewById(R.id.ptr_info);
		ptrInfo
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getInfoList(1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getInfoList(1);
					}
				});
		ptrInfo.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail screen only while Global.status is csOnline; otherwise the
				// offline tip is shown and nothing is marked.
				if (Global.status == Global.ClientStatus.csOnline) {
					// The click position is one higher than the index in the information list, so
					// row 1 maps to element 0.
					int location = position - 1;
					Intent intent = new Intent(MainActivity.this,
							InfoDetailActivity.class);
					intent.putExtra("id", jsInformationResult
							.getInformationList().get(location)
							.getiNoticeID());
					intent.putExtra("name", jsInformationResult
							.getInformationList().get(location)
							.getcTitle());
					// The mark extra is read before the mark is set to 1, so the detail screen
					// receives the state from before this tap.
					intent.putExtra("mark", jsInformationResult
							.getInformationList().get(location)
							.getbMark());
					if (jsInformationResult.getInformationList()
							.get(location).getbMark() != 1) {
						jsInformationResult.getInformationList()
								.get(location).setbMark(1);// 设置阅读标记为已读

					}
					// The read flag changes only in the local copy; the adapter redraw shows it
					// before the detail screen opens.
					infoAdapter.notifyDataSetChanged();
					startActivity(intent);
				} else {
					Global.showOfflineTips(MainActivity.this);
				}
			}
		});
	}
	
	// 下拉刷新：下拉->实时刷新成长记录信息
	// 上拉加载：上拉结督->加载更多成长记录信息,更新时间需一致
	private void InitPTRMedia() {
		ptrMedia = (PullToRefreshListView) view1
				.findViewById(R.id.ptr_media);
		ptrMedia
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// refType 1 fetches the newest 20 records and replaces the list; refType 2
						// asks for the 20 records older than the last one shown.
						getShareMedia(1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getShareMedia(2);
					}
				});
	}

	// 下拉刷新：下拉->实时刷新留言信息
	// 上拉加载：上拉结督->加载更多留言信息,更新时间需一致
	private void InitPTRMediaUnload() {
		ptrMediaUnload = (PullToRefreshListView) view1
				.findViewById(R.id.ptr_media_unload);
		ptrMediaUnload
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The unsent list comes from the local database, so both pull directions
						// simply read it again.
						getUnloadMedia(1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getUnloadMedia(2);
					}
				});
	}

	// 班级相册：下拉、上拉刷新暂无处理
	private void InitPTGMediaAll() {
		ptgMediaAll = (PullToRefreshGridView) view1
				.findViewById(R.id.ptg_media_all);
		ptgMediaAll
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
					}
				});
	}

	/**
	 * Each icon's listener stores its page index, 0 to 4 in field order, and sets the pager to it
	 * on click.
	 */
	private void InitTextView() {
		iv1 = (ImageView) findViewById(R.id.imageView1);
		iv2 = (ImageView) findViewById(R.id.imageView2);
		iv3 = (ImageView) findViewById(R.id.imageView3);
		iv4 = (ImageView) findViewById(R.id.imageView4);
		iv5 = (ImageView) findViewById(R.id.imageView5);
		iv1.setOnClickListener(new MyOnClickListener(0));
		iv2.setOnClickListener(new MyOnClickListener(1));
		iv3.setOnClickListener(new MyOnClickListener(2));
		iv4.setOnClickListener(new MyOnClickListener(3));
		iv5.setOnClickListener(new MyOnClickListener(4));
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();

		view2 = mInflater.inflate(R.layout.record_view, null);
		view3 = mInflater.inflate(R.layout.info_view, null);
		view4 = mInflater.inflate(R.layout.contacts_view, null);
		view5 = mInflater.inflate(R.layout.child_view, null);
		// view1 is inflated last but added first, so page 0 is media, followed by records,
		// messages, contacts and child details.
		view1 = mInflater.inflate(R.layout.share_media_view, null);

		listViews.add(view1);
		listViews.add(view2);
		listViews.add(view3);
		listViews.add(view4);
		listViews.add(view5);

		// Page 0 is selected before the page listener is attached, so onPageSelected does not run
		// for the first page and its icon keeps the layout's drawable.
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 
	 * @function 常规,恢复普通状态首页图标的四个角.
	 */
	public void normalAllButton() {
		// Sets every tab icon back to its _1 drawable; onPageSelected then sets the chosen one to
		// _2.
		iv1.setImageResource(R.drawable.c1_1);
		iv2.setImageResource(R.drawable.c2_1);
		iv3.setImageResource(R.drawable.c5_1);
		iv4.setImageResource(R.drawable.c6_1);
		iv5.setImageResource(R.drawable.c7_1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * Loads recent contacts from RecentDAO on the calling thread, binds them to listViewRecent and
	 * opens a chat when a row is tapped. The two buttons switch between this list and the full
	 * contact tree.
	 */
	private void doInitRecentUserList() {
		recentAdapter = new CommuRecentUserAdapter(this);
		listViewRecent = (ListView) view4.findViewById(R.id.listViewRecent);
		btnContactsRecent = (Button) view4.findViewById(R.id.btnLeft1);
		btnContactsAll = (Button) view4.findViewById(R.id.btnLeft2);
		btnContactsRecent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listViewRecent.setVisibility(View.VISIBLE);
				elUser.setVisibility(View.INVISIBLE);
			}
		});
		btnContactsAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listViewRecent.setVisibility(View.INVISIBLE);
				elUser.setVisibility(View.VISIBLE);
			}
		});
		recentContacts = RecentDAO.getRecentContact();
		recentAdapter.setData(recentContacts);
		listViewRecent.setAdapter(recentAdapter);
		recentAdapter.notifyDataSetChanged();
		listViewRecent.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Appending an empty string turns the ID into text. When the ID ends with a comma,
				// one trailing character is cut from both the ID and the name, so the two are
				// always trimmed together.
				String id = recentContacts.get(arg2).getConID() + "";
				String name = recentContacts.get(arg2).getConName() + "";
				if (id.endsWith(",")){
					id = id.substring(0, id.length() - 1);
					name = name.substring(0, name.length() - 1);
				}
				// Names longer than seven characters are cut to seven plus an ellipsis, so a
				// ten-character name becomes its first seven followed by three dots.
				name = name.length() > 7 ? name.substring(0, 7) + "..." : name;
				Intent intent = new Intent(MainActivity.this,
						com.evnevo.parent.chat.ChatActivity.class);
				intent.putExtra("ids", id);
				intent.putExtra("names", name);
				startActivity(intent);
			}
		});
			
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there no matter which
	 * thread sends the message. msg.what is ignored, and msg.obj must be the group and child map
	 * that doInitData builds.
	 */
	@SuppressLint("HandlerLeak")
	private Handler userHandler = new Handler() {
		public void handleMessage(Message msg) {
			Map<String, List<?>> map = (Map<String, List<?>>) msg.obj;
			List<JSUser.Group> newGroup = (List<JSUser.Group>) map
					.get("group");
			List<List<JSUser.Group.User>> newChild = (List<List<JSUser.Group.User>>) map
					.get("child");
			// The lists are cleared and refilled in place instead of reassigned, so the same list
			// objects passed to CommuAllUserAdapter at construction go on holding the data.
			groupData.clear();
			childData.clear();
			groupData.addAll(newGroup);
			childData.addAll(newChild);
			adapter.notifyDataSetChanged();
		};
	};
	/**
	 * Binds the contact tree to groupData and childData, which stay empty until the reply from
	 * doInitData reaches userHandler. Tapping a child opens a chat with that one user.
	 */
	private void doInitView() {
		// 适配器
		adapter = new CommuAllUserAdapter(this, groupData, childData);
		btnRight = (Button) view4.findViewById(R.id.user_btn_right);
		elUser = (ExpandableListView) view4.findViewById(R.id.el_user);
		elUser.setAdapter(adapter);
		doInitData();
		elUser.expandGroup(0);
		elUser.setChildDivider(new ColorDrawable(getResources().getColor(R.color.listitem_gray)));
		elUser.setDividerHeight(1);
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						CommuUserSelectedActivity.class);
				startActivity(intent);
			}
		});
		
		elUser.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// ids and names always end with the appended comma, so the trim always runs and
				// the chat receives the bare ID and name; the seven-character cut then applies as
				// in the recent list.
				String ids = groupData.get(groupPosition).getRows().get(childPosition).getiUserID() + ",";
				String names = groupData.get(groupPosition).getRows().get(childPosition).getcUserChiName() + ",";
				if (ids.endsWith(",")){
					ids = ids.substring(0, ids.length() - 1);
					names = names.substring(0, names.length() - 1);
				}
				names = names.length() > 7 ? names.substring(0, 7) + "..." : names; 
				Intent intent = new Intent(MainActivity.this,
						com.evnevo.parent.chat.ChatActivity.class);
				intent.putExtra("ids", ids);
				intent.putExtra("names", names);
				startActivity(intent);
				// Returning false leaves the click unconsumed, so the list can still handle it
				// itself.
				return false;
			}
		});
	}


	/**
	 * Requests the first ten user groups. On success each group's rows become the child list at
	 * the same index, so childData.get(i) belongs to groupData.get(i).
	 */
	private void doInitData() 
	{
		RequestParams params = new RequestParams();
		// The loading indicator is hidden in both onDone and onError.
		UIUtil.showLoading( MainActivity.this, true);
		DcnHttpConnection.AsyncHttpGetStr(ComUtil.USER_DATA_URL
				+ "&Session=" + Global.sessionId + "&Time=" + params.getTime()
				+ "&Hash=" + params.getHash() + "&rows=10&page=1",
				new OnDcnAsyncHttpResponseStr() {
					@Override
					public void onDone(String result) {
						Gson gson = new Gson();
						JSUser jsUser = gson.fromJson(result, JSUser.class);
						// A non-zero result goes to CheckError with the server's message, and the
						// contact lists stay as they were.
						if (jsUser.getResult() != 0) {
							CheckError.handleSvrErrorCode(MainActivity.this,
									jsUser.getResult(), jsUser.getMsg());
						} else {
							List<JSUser.Group> newGroup = jsUser.getRows();
							List<List<JSUser.Group.User>> newChild = new ArrayList<List<JSUser.Group.User>>();
							for (JSUser.Group group : newGroup) {
								newChild.add(group.getRows());
							}
							// The new lists go through userHandler instead of being written into
							// groupData and childData here.
							Message msg = userHandler.obtainMessage();
							msg.what = 1;
							Map<String, List<?>> map = new HashMap<String, List<?>>();
							map.put("group", newGroup);
							map.put("child", newChild);
							msg.obj = map;
							userHandler.sendMessage(msg);
						}
						UIUtil.hideLoading( MainActivity.this);
					}

					@Override
					public void onError(int errCode, Exception e) {
						UIUtil.hideLoading( MainActivity.this);
						CheckError.handleExceptionError(MainActivity.this,
								errCode, e);
					}
				});
	}
	
	/**
	 * Fetches the first 10 messages. refType 0 is the initial load from onCreate, and 1 is a pull
	 * in either direction. Server errors are shown and passed to CheckError; parse failures are
	 * shown and end the refresh indicator.
	 */
	private void getInfoList(int refType) {
		RequestParams params = new RequestParams();
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
				+ "action=message&Session=" + Global.sessionId + "&Time="
				+ params.getTime() + "&Hash=" + params.getHash()
				+ "&rows=10&page=1",
				new OnDcnAsyncHttpResponseStr() {
					// Network failures show a message, go to CheckError and end the indicator,
					// even when the request was the first load.
					public void onError(int errCode, Exception e) {
						Log.e("GetNewInfo", String.valueOf(e.getMessage()));
						Global.showMsgDlg(MainActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(MainActivity.this,
								errCode, e);
						ptrInfo.onRefreshComplete();
					};

					@Override
					public void onDone(String result) {
						try {
							Gson gson = new Gson();
							jsInformationResult = gson.fromJson(result,
									JSInformationResult.class);
							if (jsInformationResult.getResult() == 0) {
								infomationDataList = jsInformationResult
										.getInformationList();
								// Every load hands the list to the adapter; only the initial
								// load binds it.
								infoAdapter.setData(infomationDataList);
								if (refType == 0) {
									ptrInfo.getRefreshableView().setAdapter(infoAdapter);
								}
								infoAdapter.notifyDataSetChanged();
								// A first load was not started by a pull, so only refType 1 ends
								// the indicator here; the error branches end it in every case.
								if (refType == 1) {
									ptrInfo.onRefreshComplete();
								}
							} else {
								Global.showMsgDlg(MainActivity.this,
										jsInformationResult.getMsg());
								CheckError.handleSvrErrorCode(
										MainActivity.this,
										jsInformationResult.getResult(),
										jsInformationResult.getMsg());
								ptrInfo.onRefreshComplete();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Global.showMsgDlg(MainActivity.this,"服务器解释失败，请重试！");
							ptrInfo.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Fetches up to ten pickup records dated from recordStart to recordEnd. refType 0 binds the
	 * adapter, 1 replaces the rows and 2 appends them as the older page after a pull-up; every
	 * non-zero refType ends the indicator.
	 */
	private void getRecordList(int refType) {
		RequestParams params = new RequestParams();
		DcnHttpConnection.AsyncHttpGetStr(
				Global.serverAddr
						+ "action=pickup&Session=" + Global.sessionId
						+ "&Time=" + params.getTime() + "&Hash="
						+ params.getHash() + "&rows=10&page=1"
						+ "&dStartDate="
						+ DateUtils.format(recordStart.getTime(), "yyyy-MM-dd")
						+ "&dEndDate="
						+ DateUtils.format(recordEnd.getTime(), "yyyy-MM-dd"),
				new OnDcnAsyncHttpResponseStr() {
					public void onError(int errCode, Exception e) {
						Log.e("GetNewInfo", String.valueOf(e.getMessage()));
						Global.showMsgDlg(MainActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(MainActivity.this,
								errCode, e);
						ptrRecord.onRefreshComplete();
					};

					@Override
					public void onDone(String result) {
						try {
							Gson gson = new Gson();
							jsRecordResult = gson
									.fromJson(result, JSRecordResult.class);
							if (jsRecordResult.getResult() == 0) {
								// Appending keeps the newer rows already shown on top and puts the
								// older page below them, matching the pull-up that moved the
								// window back.
								if (refType == 2) {
									recordList.addAll(jsRecordResult.getRows());
								} else {
									recordList = jsRecordResult.getRows();
								}
								recordAdapter.setData(recordList);
								if (refType == 0) {
									ptrRecord.getRefreshableView().setAdapter(recordAdapter);
								}
								recordAdapter.notifyDataSetChanged();
								if (refType != 0) {
									ptrRecord.onRefreshComplete();
								}
							} else {
								Global.showMsgDlg(MainActivity.this,
										jsRecordResult.getMsg());
								CheckError.handleSvrErrorCode(
										MainActivity.this,
										jsRecordResult.getResult(),
										jsRecordResult.getMsg());
								ptrRecord.onRefreshComplete();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							// Parse failures only print the trace and end the indicator, with no
							// message to the user.
							ptrRecord.onRefreshComplete();
						}
					}
				});
	}


	/**
	 * @function Tab本页卡监听
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the page makes the pager call onPageSelected, which updates the icons.
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * @function 页卡切换监听
	 * 
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				normalAllButton();// 常规,恢复普通状态首页图标的四个角.
				iv1.setImageResource(R.drawable.c1_2);
				break;
			case 1:
				normalAllButton();// 常规,恢复普通状态首页图标的四个角.
				iv2.setImageResource(R.drawable.c2_2);
				break;
			case 2:
				normalAllButton();// 常规,恢复普通状态首页图标的四个角.
				iv3.setImageResource(R.drawable.c5_2);
				break;
			case 3:
				normalAllButton();// 常规,恢复普通状态首页图标的四个角.
				iv4.setImageResource(R.drawable.c6_2);
	
				break;
			case 4:
				normalAllButton();// 常规,恢复普通状态首页图标的四个角.
				iv5.setImageResource(R.drawable.c7_2);

				break;
			}

		}
	}

	/**
	 * Serves the fixed list of five page roots and uses each view as its own page key, so the same
	 * view object is added back whenever the pager needs that page.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the page's view from the pager when the pager drops it; the view stays in
		 * mListViews for later reuse.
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
			// Returns the view itself as the key that isViewFromObject compares by identity.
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
			// Returning null means the adapter has no state for the pager to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private class GetDataTaskDownRecord extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mListItems.addFirst("刷新一次");
			mAdapter.notifyDataSetChanged();

			// Call onRefreshComplete when the list has been refreshed.
			ptrRecord.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	private class GetDataTaskUpRecord extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mListItems.addLast("新增一项");
			mAdapter.notifyDataSetChanged();

			// Call onRefreshComplete when the list has been refreshed.
			ptrRecord.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
	
	/**
	 * The superclass result is ignored, and true is returned for every item, so each selection
	 * counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.action_Logout: {

			// finish() only marks the activity to close, so the LoginActivity start and
			// SystemDAO.userLogout still run after it.
			finish();
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			SystemDAO.userLogout(this);
			break;
		}
		case R.id.action_Quit: {
			finish();
			break;
		}
		case R.id.action_Ver: {
			Global.showMsgDlg(MainActivity.this,
					"当前版本号：" + Global.getVerName(MainActivity.this));
			break;
		}
		}
		return true;
	}

	/**
	 * Opens ImageViewActivity with the remote URL and, as showImage, the local cache path under
	 * USER_PHOTO_PATH() named by the MD5 of filepath.
	 */
	public void openNewMedia(String filepath, String url) {
		Intent intent = new Intent(this, ImageViewActivity.class);
		intent.putExtra("image", url);
		intent.putExtra("type", "http");
		intent.putExtra("showImage", ComUtil.USER_PHOTO_PATH() + MD5Util.createMD5(filepath));
		startActivity(intent);
	}

	/**
	 * Fetches the parent list for Global.iChildID and stores the rows in parentDataList; a server
	 * error is shown and sent to CheckError, and a parse failure only prints a trace.
	 */
	private void getParentInfo() {
		RequestParams params = new RequestParams();
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
				+ "action=parentList&Session=" + Global.sessionId + "&Time="
				+ params.getTime() + "&Hash=" + params.getHash() + "&iUserID="
				+ Global.iChildID,
				new OnDcnAsyncHttpResponseStr() {
					public void onError(int errCode, Exception e) {
						Log.e("GetNewInfo", String.valueOf(e.getMessage()));
						Global.showMsgDlg(MainActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(MainActivity.this,
								errCode, e);
					};

					@Override
					public void onDone(String result) {
						try {
							Gson gson = new Gson();
							jsParentInfoResult = gson.fromJson(result,
									JSParentInfoResult.class);
							if (jsParentInfoResult.getResult() == 0) {
								parentDataList = jsParentInfoResult.getRows();
							} else {
								Global.showMsgDlg(MainActivity.this,
										jsParentInfoResult.getMsg());
								CheckError.handleSvrErrorCode(
										MainActivity.this,
										jsParentInfoResult.getResult(),
										jsParentInfoResult.getMsg());
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
	}

	/**
	 * Fills the child page from Global.userLoginInfo: first the name, then the photo, taken from
	 * the cache file USER_PHOTO_PATH() plus the user ID if it exists, otherwise from the network.
	 * Nothing is filled when userLoginInfo is null.
	 */
	private void getChildInfo() {
		Button b1 = (Button) view5.findViewById(R.id.button2);
		Button b2 = (Button) view5.findViewById(R.id.button3);
		if (Global.userLoginInfo != null) {
			TextView textChildName = (TextView) view5
					.findViewById(R.id.textView4);
			TextView textView2 = (TextView) view5.findViewById(R.id.textView5);
			TextView textClassName = (TextView) view5
					.findViewById(R.id.textView6);
			TextView textView3 = (TextView) view5.findViewById(R.id.textView7);
			final ImageView imageViewLogoUrl = (ImageView) view5
					.findViewById(R.id.imageView1);
			textChildName.setText(Global.userLoginInfo.getUserName());

			if (new File(ComUtil.USER_PHOTO_PATH()
					+ Global.userLoginInfo.getUserId()).exists()) {
				imageViewLogoUrl.setImageBitmap(ThumbUtil.getimage(ComUtil
						.USER_PHOTO_PATH() + Global.userLoginInfo.getUserId()));
			} else {
				try {
					// The whole URL, media host plus logo path, is percent-decoded as UTF-8; an
					// empty result skips both requests.
					String url = URLDecoder.decode(Global.mediaAddr
							+ Global.userLoginInfo.getLogoUrl(), "UTF-8");

					if (url != null && !url.equals("")) {
						// Starts a 150 by 150 bitmap fetch that sets the image when a bitmap
						// arrives; alongside it, a file download targets the same cache path that
						// the existence check above reads.
						DcnHttpConnection.AsyncHttpGetBitmap(url,
								150,
								150,
								ComUtil.USER_PHOTO_PATH()
										+ Global.userLoginInfo.getUserId(),
								new OnDcnAsyncHttpResponseBitmap() {

									public void onError(int errCode,
											Exception e) {
										Log.e("GetNewInfo", String.valueOf(e.getMessage()));
										CheckError.handleExceptionError(
												MainActivity.this, errCode, e);
									};

									@Override
									public void onDone(Bitmap result) {
										if (result != null)
											imageViewLogoUrl
													.setImageBitmap(result);
									}
								});

						DcnHttpConnection.AsyncHttpDownFile(
								url,
								ComUtil.USER_PHOTO_PATH()
										+ Global.userLoginInfo.getUserId(),
								false,
								new OnDcnAsyncHttpResponseDownFile() {
									@Override
									public void onDone(boolean result) {
										if (result) {
											String FileName = ComUtil
													.IMAGE_PATH() + "1";
											ThumbUtil.compress(FileName,
													MainActivity.this, null);
											Message msg = ivHandler
													.obtainMessage();
											msg.what = Integer.parseInt("1");
											msg.obj = FileName;
											ivHandler.sendMessage(msg);
										}
									}

									@Override
									public void onError(int errCode,
											Exception e) {
										CheckError.handleExceptionError(
												MainActivity.this, errCode, e);
									}
								});
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts the editText1 text as a childNotice for Global.iChildID in a form body, with the
	 * session, time and hash in the URL. The wait dialog opened first is dismissed on success, on
	 * a server error, on a parse failure and on a network error.
	 */
	private void sendMsg() {
		waitDialog = Global.showWaitDlg(MainActivity.this, "正在提交数据，请耐心等待");
		RequestParams params = new RequestParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "childNotice");
		map.put("cContent", editText1.getText().toString());
		map.put("userId", Integer.toString(Global.iChildID));
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr
				+ "Session=" + Global.sessionId + "&Time=" + params.getTime()
				+ "&Hash=" + params.getHash(), map, "utf-8",
				15000, null,
				new OnDcnAsyncHttpResponseStr() {
					public void onError(int errCode, Exception e) {
						Log.e("LoginAuth", String.valueOf(e.getMessage()));
						Global.showMsgDlg(MainActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(MainActivity.this,
								errCode, e);
						waitDialog.dismiss();
					};

					@Override
					public void onDone(String result) {
						try {
							Gson gson = new Gson();
							jsResult = gson.fromJson(result, JSResult.class);
							if (jsResult.getResult() == 0) {
								waitDialog.dismiss();
								Global.showMsgDlg(MainActivity.this, "发送成功");
							} else {
								Global.showMsgDlg(MainActivity.this,
										jsResult.getMsg());
								CheckError.handleSvrErrorCode(
										MainActivity.this,
										jsResult.getResult(), jsResult.getMsg());
								waitDialog.dismiss();
							}
						} catch (Exception ex) {
							ex.printStackTrace();

							Global.showMsgDlg(MainActivity.this,"服务器解释失败，请重试！");
							waitDialog.dismiss();
						}

					}
				});
	}

	/**
	 * Delivers a downloaded image to the view whose id equals msg.what, searched in the activity's
	 * view hierarchy; a missing view or a null msg.obj leaves everything unchanged. Like
	 * userHandler, it is created on the main thread, so the view is changed there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler ivHandler = new Handler() {
		public void handleMessage(Message msg) {
			ImageView imageview = (ImageView) findViewById(msg.what);
			if (imageview != null) {
				if (msg.obj != null) {
					// Background resource 0 removes the background drawable before the decoded
					// file is shown; the tag keeps the file path.
					imageview.setBackgroundResource(0);
					Bitmap bm = BitmapFactory.decodeFile(msg.obj + "");
					imageview.setImageBitmap(bm);
					imageview.setTag(msg.obj);
				}
			}
		};
	};

	/**
	 * Downloads the user's photo to USER_PHOTO_PATH()+ID, then compresses it and sends its path
	 * with the user ID as the view id. The target ImageView must carry that ID.
	 */
	public void setUserPhoto(final JSUser.Group.User user) {

		// The photo URL is percent-decoded first; an UnsupportedEncodingException only prints a
		// trace, and nothing is downloaded.
		try {
			DcnHttpConnection.AsyncHttpDownFile(
					URLDecoder.decode(user.getcPhotoUrl(), "UTF-8"),
					ComUtil.USER_PHOTO_PATH() + user.getiUserID(), false,
					new OnDcnAsyncHttpResponseDownFile() {
						@Override
						public void onDone(boolean result) {
							if (result) {
								String FileName = ComUtil.USER_PHOTO_PATH()
										+ user.getiUserID();
								ThumbUtil.compress(FileName, MainActivity.this,
										null);
								Message msg = ivHandler.obtainMessage();
								msg.what = user.getiUserID();
								msg.obj = FileName;
								ivHandler.sendMessage(msg);
							}
						}

						@Override
						public void onError(int errCode, Exception e) {
							CheckError
									.handleExceptionError(
											MainActivity.this,
											errCode,
											e);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fetches 20 growth records with isCollection=0. refType 2 asks, with type 2 and the ID of the
	 * last record shown, for the older records and appends them; other values fetch the newest
	 * and replace the list. The adapter is given the list and rebound on every success.
	 */
	private void getShareMedia(int refType) {
		RequestParams params = new RequestParams();
		// lastId stays 0 when refType is not 2 or when the list is null or empty; if the last
		// growth ID shown is 57, a pull-up sends type=2 and ID=57.
		int lastId = 0;
		if (refType == 2 && shareMediaDataList != null && shareMediaDataList.size() > 0) {
			lastId = shareMediaDataList.get(shareMediaDataList.size() - 1).getiGrowthID();
		}
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
				+ "action=getGrowthList&Session=" + Global.sessionId + "&Time="
				+ params.getTime() + "&Hash=" + params.getHash()
				+ "&isCollection=0&rows=20&page=1&type=" + (refType == 2 ? 2 : 1)
				+ "&ID=" + lastId, new OnDcnAsyncHttpResponseStr() {
			public void onError(int errCode, Exception e) {
				Log.e("GetNewInfo", String.valueOf(e.getMessage()));
				Global.showMsgDlg(MainActivity.this, "网络通讯失败!");
				CheckError.handleExceptionError(MainActivity.this, errCode, e);
				ptrMedia.onRefreshComplete();
			};

			@Override
			public void onDone(String result) {
				try {
					Gson gson = new Gson();
					jsShareMediaResult = gson.fromJson(result,
							JSShareMediaResult.class);
					if (jsShareMediaResult.getResult() == 0) {
						if (refType == 2) {
							shareMediaDataList.addAll(jsShareMediaResult
									.getRows());
						} else {
							shareMediaDataList = jsShareMediaResult.getRows();
						}
						shareMediaAdapter.setData(shareMediaDataList);
						ptrMedia.getRefreshableView().setAdapter(shareMediaAdapter);
						shareMediaAdapter.notifyDataSetChanged();
						// A first load (refType 0) leaves the indicator alone, while pulls and
						// errors end it.
						if (refType != 0) {
							ptrMedia.onRefreshComplete();
						}
					} else {
						Global.showMsgDlg(MainActivity.this,
								jsShareMediaResult.getMsg());
						CheckError.handleSvrErrorCode(MainActivity.this,
								jsShareMediaResult.getResult(),
								jsShareMediaResult.getMsg());
						ptrMedia.onRefreshComplete();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Global.showMsgDlg(MainActivity.this,"服务器解释失败，请重试！");
					ptrMedia.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Reads the unsent items from MediaDAO on the calling thread and rebinds unloadMediaAdapter;
	 * refType does not change the query, only whether the indicator is ended.
	 */
	private void getUnloadMedia(int refType) {
		jsMediaUnloadList = MediaDAO.getUnloadMedia();
		unloadMediaAdapter.setData(jsMediaUnloadList);
		ptrMediaUnload.getRefreshableView().setAdapter(unloadMediaAdapter);
		unloadMediaAdapter.notifyDataSetChanged();
		if (refType != 0) {
			ptrMediaUnload.onRefreshComplete();
		}
	}

	/**
	 * Stores the message text through MediaDAO.mediaUnload, with fixed values for the other
	 * arguments, then passes a saved notice to Global.showMsgDlg.
	 */
	private void addUnloadMedia() {
		String content = editTextContent.getText().toString();
		MediaDAO.mediaUnload(1,editTextContent.getText().toString(),1, 1, "广州", "", "");
		Global.showMsgDlg(MainActivity.this, "保存成功！");
	}
	
	private void addShareMedia() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("iServerID", "");
		map.put("cFileName", "");
		map.put("bCollection", "false");
		map.put("fLongitude", "");
		map.put("fLatitude", "");
		map.put("cAddress", "");
		map.put("iType", "1");
		map.put("cContent", editTextContent.getText().toString());
		RequestParams params = new RequestParams();
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr
				+ "action=saveGrowth&Session=" + Global.sessionId
				+ "&Time=" + params.getTime() + "&Hash="
				+ params.getHash(), map,
				new OnDcnAsyncHttpResponseStr() {

					@Override
					public void onDone(String result) {
						JSResult r = new Gson().fromJson(result,
								JSResult.class);
						if (r.getResult() != 0) {
							CheckError.handleSvrErrorCode(
									MainActivity.this,
									 r.getResult(),
									r.getMsg());
						} else {
							addMediaDlg.dismiss();
						}
					}

					@Override
					public void onError(int errCode, Exception e) {
						CheckError
								.handleExceptionError(context,
										errCode, e);
					}
				});
	}

	/**
	 * Only RESULT_OK replies are handled. Codes 210, 211 and 213 match the gallery, camera and
	 * voice requests in InitControls; every reply, handled or not, also goes to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			switch (requestCode) {
			case 210:
				resolverPicture(data, resolver);
				break;
			case 211:
				resolverPhoto(data, resolver);
				break;
			case 213:
				resolverVoice(data, resolver);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	// 语音
		private void resolverVoice(Intent data, ContentResolver resolver) {

			// The voice screen must return a path extra. Any earlier temp.3gpp is deleted first so
			// that renameTo can move the new recording onto that fixed name.
			Bundle bd = data.getExtras();
			String path = bd.getString("path");
			File file = new File(ComUtil.VOICE_PATH()
					+ "temp.3gpp");
			if (file.exists()) {
				file.delete();
			}
			File file2 = new File(path);
			if (file2.exists()) {
				file2.renameTo(file);
			}

		}

		// 选择照片
		private void resolverPicture(Intent data,
				ContentResolver resolver) {
			// Turns the picked content URI into a file path through the MediaStore DATA column and
			// compresses the first row into IMAGE_PATH() plus temp.jpg. A null cursor or an empty
			// result does nothing, and a non-null cursor is always closed.
			Uri uri = data.getData();
			Cursor cursor = resolver
					.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					ThumbUtil.compress(cursor.getString(0), context, ComUtil
							.IMAGE_PATH() + "temp.jpg");
				}
				cursor.close();
			}
		}

		// 照相
		private void resolverPhoto(Intent data,
				ContentResolver resolver) {
			

		}

		private void InitCommon() {
		}
		
		private void uploadMedia(final int fileType,CommuMsg tempCommuMsg){
			// 上传图片或语音
			Map<String, String> map = new HashMap<String, String>();
			RequestParams params = new RequestParams();
			String url = tempCommuMsg.getTempUrl();
			String ContentType = "image/jpeg";
			// iType 1 uploads the voice path as audio/spx; any other type uploads the temp URL as
			// image/jpeg. fileType is sent in the URL as FileType.
			if (tempCommuMsg.getiType() == 1) {
				url = tempCommuMsg.getVoicePath();
				ContentType = "audio/spx";
			}
			DcnHttpConnection.AsyncHttpPostFileForStr(
					Global.serverAddr
							+ "action=uploadfile&Session=" + Global.sessionId
							+ "&Time=" + params.getTime() + "&Hash="
							+ params.getHash() + "&ServerType=1&FileType="
							+ String.valueOf(fileType), "utf-8", 100000, map,
					"mediaContent", ContentType, url, null,
					new OnDcnAsyncHttpResponseStr() {
						@Override
						public void onDone(String result) {
							JSUploadFileResult r = new Gson().fromJson(result,
									JSUploadFileResult.class);
							if (r.getResult() != 0) {
								CheckError
										.handleSvrErrorCode(
												MainActivity.this,
												r.getResult(), r.getMsg());
							} else {
								if (r.getRows() != null) {
									if (fileType == 1) {
										
									} else {
										
									}
								}
							}
						}

						@Override
						public void onError(int errCode, Exception e) {
							CheckError
									.handleExceptionError(context,
											errCode, e);

						}
					});
		}
	
	/**
	 * Toggles the collection state on the server: an item already collected sends isCollection 2,
	 * otherwise 1. On success the adapter redraws, and server errors go to CheckError.
	 */
	public void mediaCol(ShareMediaList shareMedia) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("iGrowthID",String.valueOf(shareMedia.getiGrowthID()));
			map.put("isCollection",shareMedia.getbCollection() ? "2" : "1");
			RequestParams params = new RequestParams();
			DcnHttpConnection.AsyncHttpPostStr(
					Global.serverAddr + "action=growthCollection&Session="
							+ Global.sessionId + "&Time=" + params.getTime()
							+ "&Hash=" + params.getHash(), map,
					new OnDcnAsyncHttpResponseStr() {

						@Override
						public void onDone(String result) {
							JSResult r = new Gson().fromJson(result,
									JSResult.class);
							if (r.getResult() != 0) {
								CheckError.handleSvrErrorCode(
										MainActivity.this,
										r.getResult(), r.getMsg());
							} else {
								shareMediaAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onError(int errCode, Exception e) {
							CheckError.handleExceptionError(context,
											errCode, e);
						}
					});
		}
	/**
	 * Asks the server to delete the growth record with this ID; on success the adapter redraws,
	 * and server errors go to CheckError.
	 */
	public void mediaDel(ShareMediaList shareMedia) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("iGrowthID", String.valueOf(shareMedia.getiGrowthID()));
		RequestParams params = new RequestParams();
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr
				+ "action=delGrowth&Session=" + Global.sessionId + "&Time="
				+ params.getTime() + "&Hash=" + params.getHash(), map,
				new OnDcnAsyncHttpResponseStr() {
					@Override
					public void onDone(String result) {
						JSResult r = new Gson().fromJson(result, JSResult.class);
						if (r.getResult() != 0) {
							CheckError.handleSvrErrorCode(MainActivity.this,
									r.getResult(), r.getMsg());
						} else {
							shareMediaAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(int errCode, Exception e) {
						CheckError
								.handleExceptionError(context, errCode, e);
					}
				});

	}

	public void mediaShare(int position) {
		Global.showMsgDlg(this,"分享成功");
	}

	/**
	 * Downloads the media file to ShareMediaUtil.IMAGE_PATH() plus the growth ID, compresses it
	 * there, and sends it to ivHandler under the view id MediaID plus the growth ID.
	 */
	public void setMediaUserPhoto(final ShareMediaList shareMedia) {
		try {
			DcnHttpConnection.AsyncHttpDownFile(
					URLDecoder.decode(shareMedia.getcFileUrl(), "UTF-8"),
					ShareMediaUtil.IMAGE_PATH() + shareMedia.getiGrowthID(),
					false, new OnDcnAsyncHttpResponseDownFile() {
						@Override
						public void onDone(boolean result) {
							if (result) {
								String FileName = ShareMediaUtil.IMAGE_PATH()
										+ shareMedia.getiGrowthID();
								ThumbUtil.compress(FileName, MainActivity.this,
										null);
								Message msg = ivHandler.obtainMessage();
								// Adding MediaID keeps these view ids apart from the raw user IDs
								// used by setUserPhoto; for example, growth ID 5 gives 1234567896.
								// The sum is int arithmetic, so it wraps to a negative value once
								// the growth ID exceeds 912915756.
								msg.what = MediaID + shareMedia.getiGrowthID();
								msg.obj = FileName;
								ivHandler.sendMessage(msg);
							}
						}

						@Override
						public void onError(int errCode, Exception e) {
							CheckError.handleExceptionError(MainActivity.this,
									errCode, e);

						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Base added to growth IDs to form the view ids that setMediaUserPhoto sends to ivHandler.
	 */
	private int MediaID = 1234567891;

}
