/*
 * Runs a chat screen between the logged-in user and one or more receivers, whose comma-separated
 * ids, names and icon urls arrive in the launching Intent's extras. Pages of ten messages are
 * fetched into the shared datas list, which CommuAdapter renders. Outgoing text is appended
 * locally with a wait flag and then posted. Photos, gallery picks and recorded voice are first
 * uploaded as files and then saved as messages, and handlerResult settles each pending row by its
 * position in datas. Broadcasts about new messages either reload the open conversation or show a
 * timed tip button that switches to the sender, and downloaded media reach their ImageViews
 * through Handlers keyed by message id.
 */
package com.evnevo.parent.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.CheckError;
import com.evnevo.parent.CommHisActivity;
import com.evnevo.parent.Global;
import com.evnevo.parent.ImageViewActivity;
import com.evnevo.parent.IndexActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.adapter.CommuAdapter;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.CommuMsg;
import com.evnevo.parent.model.JSCommuMsg;
import com.evnevo.parent.model.JSResult;
import com.evnevo.parent.model.JSUploadFileResult;
import com.evnevo.parent.sql.CommuDAO;
import com.evnevo.parent.sql.RecentDAO;
import com.evnevo.parent.util.ComUtil;
import com.evnevo.parent.util.DateUtils;
import com.evnevo.parent.util.ThumbUtil;
import com.evnevo.parent.util.UIUtil;
import com.evnevo.parent.util.VoiceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseDownFile;
import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own VoiceRecordView as the VoiceRecordEvent and handles the send and back
 * buttons; its public caches, click listeners and media methods are exposed for other classes to
 * call.
 */
public class ChatActivity extends MyBaseActivity implements
		VoiceRecordEvent, OnClickListener {

    /**
     * Created in initView together with the recording popup; it receives activity touch events
     * only while isVoiceMode is true.
     */
    public VoiceRecordView voiceRecordView;

	/**
	 * Backing list shared by reference with the adapter. Server pages are inserted at its head and
	 * new local messages at its tail, and a message's position here is what handlerResult updates.
	 */
	private List<CommuMsg> datas = new ArrayList<CommuMsg>();
	private ListView listView_comm;
	private CommuAdapter adapter;
	private MyReceiver receiver;
	private Button btnMsgTips;

	/**
	 * Both caches measure entries in kilobytes, so their capacities are in KB; bitmapCache gets a
	 * quarter of the heap limit and iconCache half of that.
	 */
	public LruCache<String, Bitmap> bitmapCache;
	public LruCache<String, Bitmap> iconCache;

	/**
	 * Stored as an ImageView tag: showImagePath is the local file to display and ImagePath is the
	 * full-size source, and ivClickListener treats differing values as a remote image.
	 */
	public static class ShowImage {
		public String showImagePath = "";
		public String ImagePath = "";
	}

	/**
	 * Hides the new-message tip button when its countdown ends; ticks do nothing.
	 */
	class CountTimer extends CountDownTimer {
		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			countTimer.cancel();
			btnMsgTips.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	private TextView topTitle;

	private EditText txtMsg;
	ImageView btnHistroy, btnPho;
	private ImageView chatting_mode_btn;
	private Button mBtnSend;
	private Button mBtnBack;
	private Button mBtnMore;
	private TextView mBtnRcd;
	private RelativeLayout mRlBottom;

	private RelativeLayout mRlToolbar_more;
	ImageView btnPic;

	private PullToRefreshListView lv_comm;

	/**
	 * Toggled by chatting_mode_btn; true shows the hold-to-talk button instead of the text box and
	 * routes activity touches to the recorder.
	 */
	private boolean isVoiceMode = false;
	private View rcChat_popup;
	private CountTimer countTimer;

	/**
	 * Comma-separated receiver ids, names and icon urls of the current conversation, set from
	 * Intent extras by resolverUser or from the tip button; null ids block sending and media
	 * picking.
	 */
	public String userIds = null;
	public String userNames = null;
	public String userUrls = null;

	/**
	 * Sender of the latest broadcast message that is not from the current conversation, kept until
	 * the tip button is pressed.
	 */
	public String tipsUserIds = "";
	public String tipsUserNames = "";

	/**
	 * Millisecond timestamps naming media files created on this screen; removeTempFile deletes the
	 * paths built from them.
	 */
	public List<Long> tempPicList = new ArrayList<Long>();
	public List<Long> tempVoiceList = new ArrayList<Long>();

	/**
	 * Sent as the ID query parameter; "0" requests the newest page, and each non-empty page moves
	 * it to the id of the last row the server returned.
	 */
	private String msgID = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 获取系统分配给应用程序的最大内存（KB），取四分之一作为图片缓存
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// With a 256 MB heap limit, maxMemory is 262144 KB, which gives a 65536 KB bitmap cache
		// and a 32768 KB icon cache.
		int textCacheSize = maxMemory / 4;
		bitmapCache = new LruCache<String, Bitmap>(textCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Row bytes times height is the pixel buffer size in bytes, and dividing by 1024
				// matches the KB capacity; a 1000x1000 ARGB_8888 bitmap counts as 4000000 / 1024 =
				// 3906.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};

		iconCache = new LruCache<String, Bitmap>(textCacheSize / 2) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};

		// Listens for the custom MY_RECEIVER action carrying incoming message details; onDestroy
		// unregisters it, so the two calls must stay paired.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		this.registerReceiver(receiver, filter);// 注册

		// resolverUser must run before initView, because initView passes userUrls to the adapter
		// and builds the title from userNames.
		resolverUser(getIntent());

		initView();

		// init creates the storage paths and loads the first page, but only when the client is
		// online; offline the list stays empty until a broadcast or a tip press reloads it.
		init();

	}

	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call in onCreate.
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onPressed(View v) {
		mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
	}

	@Override
	public void onUnPressed(View v) {
		mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
	}

	@Override
	public void onBeforeStartRecordVoice(String voicePath) {
	}

	/**
	 * The finished recording is renamed and sent by resolverVoice; record_time is not passed on.
	 */
	@Override
	public void onCompleteRecordVoice(String voicePath, long record_time) {
		resolverVoice(voicePath);
	}

	@Override
	public void onCancelRecord(String voicePath) {
	}

	@Override
	public void onRecordTimeTooShort(long record_time) {
	}

	/**
	 * In voice mode, touches are forwarded to VoiceRecordView together with mBtnRcd, and it
	 * reports back through the VoiceRecordEvent methods above.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isVoiceMode) {
			voiceRecordView.recordViewTouchEvent(mBtnRcd, event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Deletes the files named by the timestamps in tempPicList and tempVoiceList, skipping any
	 * that no longer exist.
	 */
	private void removeTempFile() {
		// 删除临时图片
		for (Long timeCode : tempPicList) {
			File f = new File(ComUtil.IMAGE_PATH() + timeCode);
			if (f.exists()) {
				f.delete();
			}
		}

		// 删除临时语音
		for (Long timeCode : tempVoiceList) {
			File f = new File(ComUtil.VOICE_PATH() + timeCode);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	/**
	 * Keeps the first bitmap stored under a key; a later put for the same key is ignored while the
	 * first one is still cached.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			bitmapCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return bitmapCache.get(key);
	}

	/**
	 * Same first-wins rule as addBitmapToMemoryCache, applied to the smaller icon cache.
	 */
	public void addIconCache(String key, Bitmap bitmap) {
		if (getIconFromCache(key) == null) {
			iconCache.put(key, bitmap);
		}
	}

	public Bitmap getIconFromCache(String key) {
		return iconCache.get(key);
	}

	private void init() {
		ComUtil.initPath();

		if (Global.status == Global.ClientStatus.csOnline) {
			doInitData(0);
		}

	}

	public void initView() {
		topTitle = (TextView) findViewById(R.id.comm_top_title);
		txtMsg = (EditText) findViewById(R.id.commu_txt_msg);
		btnHistroy = (ImageView) findViewById(R.id.btnHistory);
		btnPho = (ImageView) findViewById(R.id.btnPho);
		btnPic = (ImageView) findViewById(R.id.btnPic);
		chatting_mode_btn = (ImageView) findViewById(R.id.chatting_mode_btn);
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		btnMsgTips = (Button) findViewById(R.id.buttonMsgTips);
		lv_comm = (PullToRefreshListView) findViewById(R.id.lv_comm);
		listView_comm = lv_comm.getRefreshableView();
		// The adapter holds datas by reference, so every later change to datas appears after
		// notifyDataSetChanged.
		adapter = new CommuAdapter(this, datas, userUrls);
		lv_comm.setAdapter(adapter);
		voiceRecordView = new VoiceRecordView(this, rcChat_popup);
		voiceRecordView.setVoiceRecordEvent(this);
		voiceRecordView.setRecordTempPath(ComUtil.VOICE_PATH());
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		btnMsgTips.setOnClickListener(tipsClickListener);

		// 切换文字/按住说话
		chatting_mode_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between text entry and the hold-to-talk button, so the two are
				// never visible together.
				isVoiceMode = !isVoiceMode;
				mBtnRcd.setVisibility(isVoiceMode ? View.VISIBLE : View.GONE);
				txtMsg.setVisibility(isVoiceMode ? View.GONE : View.VISIBLE);
			}
		});

		btnPic.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Picking needs a receiver, because the upload is later saved as a message
						// to userIds.
						if (userIds == null) {
							Global.showMsgDlg(ChatActivity.this, "请先选择用户");
							return;
						}
						Intent intent = new Intent();
						intent.setType("image/*"); // 选择图片
						intent.setAction(Intent.ACTION_GET_CONTENT);
						// Request code 210 is routed to resolverPicture in onActivityResult.
						startActivityForResult(intent, 210); // 采用ForResult打开
					}
				});

		btnPho.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (userIds == null) {
							Global.showMsgDlg(ChatActivity.this, "请先选择用户");
							return;
						}
						// The camera writes into a fixed temp.jpg, which resolverPhoto renames to
						// a timestamped file once request 211 returns.
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(ComUtil.IMAGE_PATH()
										+ "temp.jpg")));
						startActivityForResult(intent, 211); // 211为拍照请求码
					}
				});

		btnHistroy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the history screen for the same receivers, passing the three
						// comma-separated extras through unchanged.
						Intent intent = new Intent(ChatActivity.this,
								CommHisActivity.class);
						intent.putExtra("ids", userIds);
						intent.putExtra("names", userNames);
						intent.putExtra("urls", userUrls);
						startActivity(intent);
					}
				});

		// Titles longer than seven characters are cut to seven plus an ellipsis, so "ABCDEFGHIJ"
		// shows as "ABCDEFG..."; with no receiver the generic title is shown.
		if (userNames != null) {
			if (userNames.length() > 7) {
				topTitle.setText(userNames.substring(0, 7) + "...");
			} else {
				topTitle.setText(userNames);
			}
		} else {
			topTitle.setText("最新留言");
		}

	}

	/**
	 * Switches the conversation to the sender on the tip: it stops the countdown, adopts the tip's
	 * ids and names, and resets msgID so the newest page replaces the list.
	 */
	public View.OnClickListener tipsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			countTimer.cancel();
			btnMsgTips.setVisibility(View.INVISIBLE);

			userIds = tipsUserIds;
			userNames = tipsUserNames;
			if (userNames != null) {
				if (userNames.length() > 7) {
					topTitle.setText(userNames.substring(0, 7) + "...");
				} else {
					topTitle.setText(userNames);
				}
			} else {
				topTitle.setText("最新留言");
			}

			msgID = "0";
			doInitData(0);
		}
	};

	/**
	 * Opens the tapped image in the viewer using its ShowImage tag; an untagged view does nothing.
	 */
	public View.OnClickListener ivClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ImageView iv = ((ImageView) v);
			ShowImage sImage = (ShowImage) iv.getTag();
			if (sImage == null) {
				return;
			}
			Intent intent = new Intent(ChatActivity.this,
					ImageViewActivity.class);
			intent.putExtra("image", sImage.ImagePath);

			// When the display path and the source path differ, as with images placed by
			// downloadMedia, the type extra marks the source as http.
			if (!sImage.ImagePath.equalsIgnoreCase(sImage.showImagePath)) {
				intent.putExtra("type", "http");
			}
			intent.putExtra("showImage", sImage.showImagePath);
			startActivity(intent);
		}
	};

	public View.OnClickListener voiceClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ImageView iv = ((ImageView) v);
			// Reads the side flag and the file path that voiceHandler stored as tags; a missing
			// side tag becomes "null", which parses as false.
			boolean isLeft = Boolean.parseBoolean(String.valueOf(iv
					.getTag(R.string.sound_play_isleft)));
			String voicePath = String.valueOf(iv
					.getTag(R.string.sound_play_path));
			// VoiceUtil keeps its context in a static field, so it is set before every play.
			VoiceUtil.context = ChatActivity.this;
			VoiceUtil.playVoice(iv, isLeft, voicePath);
		}
	};

	private void showToolMore() {
		mRlToolbar_more.setId(100);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Global.dip2px(this, 56f));

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRlToolbar_more.setLayoutParams(layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Global.dip2px(this, 56f));
		layoutParams.addRule(RelativeLayout.ABOVE, 100);
		mRlBottom.setLayoutParams(layoutParams);

		mRlToolbar_more.setVisibility(View.VISIBLE);
	}

	private void closeToolMore() {
	}

	private void closeInputWindow(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void showInputWindow(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Runs on the main thread and inserts a loaded page at the head of datas before refreshing the
	 * adapter.
	 */
	@SuppressLint("HandlerLeak")
	private Handler lvHandler = new Handler() {
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			List<CommuMsg> returnMsg = (List<CommuMsg>) msg.obj;
			datas.addAll(0, returnMsg);
			adapter.notifyDataSetChanged();
			listView_comm.setItemsCanFocus(true);
		}
	};

	/**
	 * what is the message id, also used as the ImageView's view id, and obj is a ShowImage. The
	 * decoded file replaces the placeholder background, the ShowImage becomes the tag read by
	 * ivClickListener, and the bitmap is cached under the id.
	 */
	@SuppressLint("HandlerLeak")
	private Handler ivHandler = new Handler() {
		public void handleMessage(Message msg) {
			// When no view currently has that id, or the message carries no ShowImage, the update
			// is dropped.
			ImageView iv = (ImageView) findViewById(msg.what);
			if (iv != null && msg.obj != null) {
				iv.setBackgroundResource(0);
				Bitmap bitmap = BitmapFactory.decodeFile(String
						.valueOf(((ShowImage) msg.obj).showImagePath));
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
					iv.setTag(msg.obj);
					addBitmapToMemoryCache(String.valueOf(msg.what), bitmap);
				}

			}
		}
	};

	/**
	 * arg1 of 1 marks a received message, which is drawn with the left-side icon, and any other
	 * value uses the right-side icon; the file path in obj becomes the tag played by
	 * voiceClickListener.
	 */
	@SuppressLint("HandlerLeak")
	private Handler voiceHandler = new Handler() {
		public void handleMessage(Message msg) {
			ImageView iv = (ImageView) findViewById(msg.what);
			if (iv != null && msg.obj != null) {
				iv.setBackgroundResource(0);
				if (msg.arg1 == 1) {
					iv.setBackgroundResource(R.drawable.z20_3);
					iv.setTag(R.string.sound_play_isleft, true);
				} else {
					iv.setBackgroundResource(R.drawable.z20_6);
					iv.setTag(R.string.sound_play_isleft, false);
				}
				iv.setTag(R.string.sound_play_path, msg.obj);
			}
		}
	};

	/**
	 * Fetches one page of ten type-2 messages for the current receivers starting from msgID,
	 * signed with the time and hash of a fresh RequestParams. A time of 0 replaces the list and
	 * other values add to it, and the loading indicator is hidden on success, on server error and
	 * on network error.
	 */
	private void doInitData(int time) {

		UIUtil.showLoading(this, true);
		RequestParams rp = new RequestParams();
		DcnHttpConnection.AsyncHttpGetStr(
				ComUtil.MSG_DATA_URL + "&Session=" + Global.sessionId
						+ "&Time=" + rp.getTime() + "&Hash=" + rp.getHash()
						+ "&rows=10&page=1&type=2&ReceiverID=" + userIds
						+ "&ID=" + msgID, new OnDcnAsyncHttpResponseStr() {
					@Override
					public void onDone(String ret) {
						JSCommuMsg jscm = new Gson().fromJson(ret,
								JSCommuMsg.class);
						// A non-zero result code is a server error, and the list is left as it
						// was.
						if (jscm.getResult() != 0) {
							CheckError.handleSvrErrorCode(ChatActivity.this,
									jscm.getResult(), jscm.getMsg());
							UIUtil.hideLoading(ChatActivity.this);
							return;
						}

						List<CommuMsg> returnMsg = jscm.getRows();
						List<CommuMsg> list = new ArrayList<CommuMsg>();
						// Rows are walked from last to first, so the page enters the list in the
						// reverse of the server's order; rows sent by the logged-in user are
						// flagged as not incoming.
						for (int i = returnMsg.size() - 1; i >= 0; i--) {
							CommuMsg item = returnMsg.get(i);

							if (Global.userLoginInfo.getUserId().equals(
									item.getiUserID())) {
								item.setComMsg(false);
							}
							list.add(item);
						}
						// msgID takes the id of the last row in server order and is sent as ID by
						// the next request; an empty page leaves it unchanged.
						if (returnMsg.size() > 0) {
							int idx = returnMsg.size() - 1;
							msgID = returnMsg.get(idx).getiMessageID();
						}

						Message mes = lvHandler.obtainMessage();
						mes.what = 1;
						mes.obj = list;
						// Clearing before the handler runs means the handler's insert at index 0
						// leaves only this page in the list.
						if (time == 0) {
							datas.clear();
						}
						lvHandler.sendMessage(mes);

						UIUtil.hideLoading(ChatActivity.this);
						delUnread();
						lv_comm.onRefreshComplete();
					}

					@Override
					public void onError(int statuCode, Exception e) {
						UIUtil.hideLoading(ChatActivity.this);
						CheckError.handleExceptionError(ChatActivity.this,
								statuCode, e);
					}
				});
	}

	/**
	 * Clears the unread count only for a one-to-one conversation: "12" is parsed and cleared,
	 * while "12,15" splits into two ids and is skipped.
	 */
	private void delUnread() {
		if (userIds == null) {
			return;
		}
		String[] s = userIds.split(",");
		if (s.length == 1) {
			CommuDAO.removeUnread(Integer.parseInt(userIds));
		}
	}

	@Override
	public void onClick(View v) {
		// Handles only the send and back buttons registered in initView; back returns result 310
		// to the caller, just as the hardware back key does in onKeyDown.
		switch (v.getId()) {
		case R.id.btn_send:
			send();
			break;
		case R.id.btn_back:

			Intent intent = new Intent(ChatActivity.this, IndexActivity.class);
			this.setResult(310, intent);
			finish();
			break;
		}
	}

	/**
	 * Validates the receiver and the text, records the text against each receiver in the recent
	 * list, then appends an outgoing message with a wait flag and scrolls to it before posting.
	 * Its position in datas is what handlerResult later updates.
	 */
	private void send() {

		if (userIds == null) {
			Global.showMsgDlg(this, "请先选择用户");
			return;
		}

		if (txtMsg.getText().length() == 0) {
			Global.showMsgDlg(this, "留言内容不能为空");
			return;
		}

		// recentContacts pairs names and urls with ids by position, so userNames must have at
		// least as many comma-separated entries as userIds.
		recentContacts(txtMsg.getText().toString());

		CommuMsg cm = new CommuMsg();
		cm.setComMsg(false);
		cm.setShowWait(true);
		cm.setdCreationDt(DateUtils.currentDate("yyyy-MM-dd HH:mm:ss"));
		cm.setcFileUrl("");
		cm.setcMessage(txtMsg.getText().toString());
		cm.setSender(Global.userLoginInfo.getUserName());
		cm.setiUserID(Global.userLoginInfo.getUserId());
		cm.setiType(0);
		cm.setIndex(datas.size());
		datas.add(cm);
		adapter.notifyDataSetChanged();
		// The text box is cleared only after its text has been copied into the message.
		txtMsg.setText("");
		listView_comm.setSelection(adapter.getCount() - 1);

		sendTxtMsg(cm);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Successful returns are routed by request code, 210 for the gallery and 211 for the
		// camera. A result code of 214 from any request replaces the current receivers with the
		// returned extras.
		if (resultCode == RESULT_OK) {

			ContentResolver resolver = this.getContentResolver();
			switch (requestCode) {
			case 210: // 相册
				resolverPicture(data, resolver);
				break;
			case 211: // 拍照
				resolverPhoto(data, resolver);
				break;
			}

		} else if (resultCode == 214) {
			resolverUser(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String getDate() {
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sb = new StringBuffer();
		sb.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);
		return sb.toString();
	}

	/**
	 * Any missing extra becomes null, so a launch without ids leaves the screen in the no-receiver
	 * state that blocks sending.
	 */
	private void resolverUser(Intent data) {
		userIds = data.getStringExtra("ids");
		userNames = data.getStringExtra("names");
		userUrls = data.getStringExtra("urls");
	}

	/**
	 * Moves the recording to the voice directory as <timestamp>.spx, shows it as a pending voice
	 * message, and uploads it half a second later on the UI thread.
	 */
	private void resolverVoice(String voicePath) {
		Long timeCode = System.currentTimeMillis();
		tempVoiceList.add(timeCode);

		File f = new File(ComUtil.VOICE_PATH() + timeCode + ".spx");
		File oldF = new File(voicePath);
		if (oldF.exists()) {
			oldF.renameTo(f);
		}

		// 发送语音
		final CommuMsg msg = createNewMsg(1, timeCode, f.getPath());
		datas.add(msg);
		adapter.notifyDataSetChanged();
		listView_comm.setItemsCanFocus(true);
		listView_comm.setSelection(adapter.getCount() - 1);

		// A one-shot Timer fires after 500 ms; its task hands the upload to the UI thread and
		// cancels the timer so its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// Upload file type 2 marks voice, and uploadMedia maps it back to message
						// type 1 when saving.
						uploadMedia(2, msg);
					}
				};
				runOnUiThread(runnable);
				timer.cancel();
			}
		}, 500);

	}

	/**
	 * The camera's result Intent is not read; the photo is found through the temp.jpg path that
	 * was given to the camera.
	 */
	private void resolverPhoto(Intent data, ContentResolver resolver) {
		Long timeCode = System.currentTimeMillis();
		File uroInputFile = new File(ComUtil.IMAGE_PATH() + "temp.jpg");
		if (uroInputFile.exists()) {
			File f = new File(ComUtil.IMAGE_PATH() + timeCode + ".jpg");
			uroInputFile.renameTo(f);
			tempPicList.add(timeCode);

			CommuMsg msg = createNewMsg(2, timeCode, ComUtil.IMAGE_PATH()
					+ timeCode + ".jpg");
			datas.add(msg);
			adapter.notifyDataSetChanged();
			listView_comm.setItemsCanFocus(true);
			listView_comm.setSelection(adapter.getCount() - 1);
			// Images upload as file type 1; when temp.jpg is missing, a toast asks for a retake
			// instead.
			uploadMedia(1, msg);
		} else {
			Toast.makeText(ChatActivity.this, "获取拍照图片失败，请重拍！",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Looks up the chosen content's file path through the MediaStore DATA column, compresses it
	 * into a timestamped jpg under the image directory, and uploads the result. A null cursor or
	 * an empty result leaves the chat unchanged.
	 */
	private void resolverPicture(Intent data, ContentResolver resolver) {
		Cursor actualimagecursor = resolver.query(data.getData(), null, null,
				null, null);
		if (actualimagecursor != null) {
			String thefilePath;
			try {
				if (!actualimagecursor.moveToFirst()) {
					return;
				}
				thefilePath = actualimagecursor.getString(actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			} finally {
				// The cursor is closed even when the early return or a failed column lookup leaves
				// the block.
				actualimagecursor.close();
			}

			Long timeCode = System.currentTimeMillis();
			tempPicList.add(timeCode);

			thefilePath = ThumbUtil.compress(thefilePath, this,
					ComUtil.IMAGE_PATH() + timeCode + ".jpg");
			CommuMsg msg = createNewMsg(2, timeCode, thefilePath);
			datas.add(msg);
			adapter.notifyDataSetChanged();
			listView_comm.setItemsCanFocus(true);
			listView_comm.setSelection(adapter.getCount() - 1);

			uploadMedia(1, msg);
		}
	}

	/**
	 * Posts the local file under the multipart field mediaContent and, on success, saves a message
	 * that refers to the stored file by its server id and name. Voice messages (type 1) send
	 * voicePath as audio/spx, and all others send tempUrl as image/jpeg.
	 */
	private void uploadMedia(final int fileType, final CommuMsg msg) {
		HashMap<String, String> params = new HashMap<String, String>();
		RequestParams rp = new RequestParams();
		String mediaType = "image/jpeg";

		String fileName = msg.getTempUrl();

		if (msg.getiType() == 1) {
			mediaType = "audio/spx";
			fileName = msg.getVoicePath();
		}

		String url = Global.serverAddr + "action=uploadfile&Session="
				+ Global.sessionId + "&Time=" + rp.getTime() + "&Hash="
				+ rp.getHash() + "&ServerType=1&FileType=" + fileType;

		DcnHttpConnection.AsyncHttpPostFileForStr(url, "utf-8", 100000, params,
				"mediaContent", mediaType, fileName, null,
				new OnDcnAsyncHttpResponseStr() {
					@Override
					public void onDone(String ret) {
						JSUploadFileResult jsResult = new Gson().fromJson(ret,
								JSUploadFileResult.class);
						// A failed upload marks the pending message as failed; the message is
						// located again with indexOf at callback time, not by a stored position.
						if (jsResult.getResult() != 0) {
							handlerResult(datas.indexOf(msg), false);
							CheckError.handleSvrErrorCode(ChatActivity.this,
									jsResult.getResult(), jsResult.getMsg());
							return;
						}
						if (jsResult.getRows() != null) {
							// Upload file type 2 (voice) becomes message type 1 and anything else
							// becomes type 2; only the first returned row is used.
							int type = 2;
							if (fileType == 2) {
								type = 1;
							}
							saveMediaMsg(type, jsResult.getRows().get(0)
									.getiServerID(), jsResult.getRows().get(0)
									.getcFileName(), msg);
						}
					}

					@Override
					public void onError(int statuCode, Exception e) {
						handlerResult(datas.indexOf(msg), false);
						CheckError.handleExceptionError(ChatActivity.this,
								statuCode, e);
					}
				});

	}

	/**
	 * Registers an uploaded file as a message to every id in userIds through the same saveexchange
	 * action as text, with an empty body; the outcome settles the pending row through
	 * handlerResult.
	 */
	private void saveMediaMsg(int type, int serverId, String fileName,
			final CommuMsg msg) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("cReceiverList", userIds);
		map.put("iType", String.valueOf(type));
		map.put("cMessage", "");
		map.put("iServerID", String.valueOf(serverId));
		map.put("cFileName", fileName);
		RequestParams rp = new RequestParams();
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr
				+ "action=saveexchange&Session=" + Global.sessionId + "&Time="
				+ rp.getTime() + "&Hash=" + rp.getHash(), map,
				new OnDcnAsyncHttpResponseStr() {
					@Override
					public void onDone(String ret) {
						JSResult jsResult = new Gson().fromJson(ret,
								JSResult.class);
						if (jsResult.getResult() != 0) {
							handlerResult(datas.indexOf(msg), false);
							CheckError.handleSvrErrorCode(ChatActivity.this,
									jsResult.getResult(), jsResult.getMsg());
						} else {
							handlerResult(datas.indexOf(msg), true);
						}
					}

					@Override
					public void onError(int statuCode, Exception e) {
						CheckError.handleExceptionError(ChatActivity.this,
								statuCode, e);
						handlerResult(datas.indexOf(msg), false);
					}
				});
	}

	private void saveRecentContacts(String userIds2, String userNames2,
			String userUrls2, String txt) {
		String[] userIdArray = userIds2.split(",");
		String[] userNameArray = userNames2.split(",");
		String[] userUrlsArray = userUrls2.split(",");
		for (int i = 0; i < userIdArray.length; i++) {
			RecentDAO.recentRecord(userIdArray[i].toString(), txt,
					userNameArray[i].toString(), userUrlsArray[i].toString());
		}
	}

	/**
	 * Builds a local outgoing message whose id is the timestamp string. Type 1 stores the path as
	 * voicePath and any other type stores it as tempUrl, which is where uploadMedia reads it back;
	 * index is the position the message takes when appended next.
	 */
	private CommuMsg createNewMsg(int type, Long timeCode, String voicePath) {
		CommuMsg msg = new CommuMsg();
		msg.setiMessageID(""+timeCode);
		msg.setComMsg(false);
		msg.setdCreationDt(DateUtils.currentDate("yyyy-MM-dd HH:mm:ss"));
		msg.setiType(type);
		msg.setSender(Global.userLoginInfo.getUserName());
		msg.setiUserID(Global.userLoginInfo.getUserId());
		if (type == 1) {
			msg.setVoicePath(voicePath);
		} else {
			msg.setTempUrl(voicePath);
		}
		msg.setShowWait(true);
		msg.setIndex(datas.size());
		return msg;

	}

	/**
	 * Unpacks the broadcast extras and passes them to showMsg; int extras that are missing read as
	 * 0.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			Bundle bd = intent.getExtras();
			int iMessageID = bd.getInt("iMessageID");
			int iReceiverID = bd.getInt("iReceiverID");
			int iSenderID = bd.getInt("iSenderID");
			String cUserChiName = bd.getString("cUserChiName");
			
			String cMessage = bd.getString("cMessage");
			
			
			showMsg(iMessageID,iReceiverID,iSenderID,cUserChiName,cMessage);
			
			
		}

	}

	/**
	 * Compares the sender id as a string with userIds, so in a group conversation such as "12,15"
	 * a message from 12 never matches and appears as a tip.
	 */
	private void showMsg(int iMessageID,int iReceiverID,int iSenderID,String cUserChiName,String cMessage) {
		// 当前会话的新消息直接刷新，否则弹出提示
		if (String.valueOf(iSenderID).equals(userIds)) {
			// Resetting msgID reloads the newest page and replaces the list.
			msgID = "0";
			doInitData(0);
		} else {
			tipsUserIds = String.valueOf(iSenderID);
			tipsUserNames = cUserChiName;
			btnMsgTips.setText(cUserChiName + ":" + cMessage);
			btnMsgTips.setVisibility(View.VISIBLE);
			// Any earlier countdown is cancelled, so only the newest one can hide the button.
			if (countTimer != null) {
				countTimer.cancel();
			}
			// 8000 ms in total with 1000 ms ticks: the tip hides after eight seconds unless it is
			// tapped first.
			countTimer = new CountTimer(8000, 1000);
			countTimer.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with result 310, like the on-screen back button, and consumes
		// the key; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ChatActivity.this, IndexActivity.class);
			this.setResult(310, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * Clears the wait flag and records success or failure for the row at indx. A negative index,
	 * which indexOf returns when the message is no longer in datas (for example after a reload
	 * cleared the list), is ignored.
	 */
	private void handlerResult(int indx, boolean status) {
		if (indx < 0) {
			return;
		}
		datas.get(indx).setShowWait(false);
		datas.get(indx).setSendSucc(status);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fetches an image or voice file named by the message id into the local image or voice
	 * directory and passes the result to ivHandler or voiceHandler. The message id must parse as
	 * an int, because it also serves as the target view id.
	 */
	public void downloadMedia(final CommuMsg msg) {
		if (msg.getiType() == 2) {
			String showImagePath = ComUtil.IMAGE_PATH() + msg.getiMessageID();
			// The displayed image is fetched from the "72/" subfolder of the file url, while
			// ShowImage.ImagePath keeps the url without it for the full view.
			DcnHttpConnection.AsyncHttpDownFile(Global.mediaAddr
					+ msg.getcFileUrl() + "72/" + msg.getcFileName(),
					showImagePath, false, new OnDcnAsyncHttpResponseDownFile() {
						@Override
						public void onDone(boolean res) {
							if (res) {
								String showImagePath = ComUtil.IMAGE_PATH()
										+ msg.getiMessageID();
								ThumbUtil.compress(
										showImagePath, ChatActivity.this, null);
								Message mes = ivHandler.obtainMessage();
								mes.what = Integer.parseInt(msg.getiMessageID());
								ShowImage si = new ShowImage();
								si.showImagePath = showImagePath;
								si.ImagePath = Global.mediaAddr
										+ msg.getcFileUrl() + msg.getcFileName();

								mes.obj = si;
								ivHandler.sendMessage(mes);
							}
						}

						@Override
						public void onError(int statuCode, Exception e) {
							CheckError.handleExceptionError(ChatActivity.this,
									statuCode, e);
						}
					});
		}

		if (msg.getiType() == 1) {
			String fileEx = ".spx";
			// Files whose extension is not .spx are stored locally as .3gpp.
			if (!".spx".equals(ComUtil.getEx(msg.getcFileName()))) {
				fileEx = ".3gpp";
			}

			final String filePath = ComUtil.VOICE_PATH() + msg.getiMessageID()
					+ fileEx;
			DcnHttpConnection.AsyncHttpDownFile(Global.mediaAddr
					+ msg.getcFileUrl() + msg.getcFileName(), filePath, false,
					new OnDcnAsyncHttpResponseDownFile() {
						@Override
						public void onDone(boolean res) {
							if (res) {
								Message mes = voiceHandler.obtainMessage();
								mes.what = Integer.parseInt(msg.getiMessageID());
								mes.obj = filePath;
								// arg1 of 1 marks an incoming message, so voiceHandler draws it on
								// the left.
								mes.arg1 = msg.isComMsg() ? 1 : 2;
								voiceHandler.sendMessage(mes);
							}
						}

						@Override
						public void onError(int statuCode, Exception e) {
							CheckError.handleExceptionError(ChatActivity.this,
									statuCode, e);
						}
					});
		}

	}

	/**
	 * Opens the viewer with the local copy path built from the message id and with the full remote
	 * url.
	 */
	public void openImage(final CommuMsg msg) {
		Intent intent = new Intent(ChatActivity.this, ImageViewActivity.class);
		final String showImagePath = ComUtil.IMAGE_PATH() + msg.getiMessageID();
		intent.putExtra("showImage", showImagePath);
		intent.putExtra("type", "http");
		intent.putExtra("image", Global.mediaAddr + msg.getcFileUrl()
				+ msg.getcFileName());
		startActivity(intent);
	}

	/**
	 * Posts the text as a type 0 message to every id in userIds through saveexchange. Success,
	 * server error and network error each settle the pending row by finding it in datas at
	 * callback time.
	 */
	private void sendTxtMsg(final CommuMsg msg) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("cReceiverList", userIds);
		map.put("iType", "0");
		map.put("cMessage", msg.getcMessage());
		RequestParams rp = new RequestParams();
		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr
				+ "action=saveexchange&Session=" + Global.sessionId + "&Time="
				+ rp.getTime() + "&Hash=" + rp.getHash(), map,
				new OnDcnAsyncHttpResponseStr() {
					@Override
					public void onDone(String ret) {
						JSResult jsResult = new Gson().fromJson(ret,
								JSResult.class);
						if (jsResult.getResult() != 0) {
							handlerResult(datas.indexOf(msg), false);
							CheckError.handleSvrErrorCode(ChatActivity.this,
									jsResult.getResult(), jsResult.getMsg());
						} else {
							handlerResult(datas.indexOf(msg), true);
						}
					}

					@Override
					public void onError(int statuCode, Exception e) {
						CheckError.handleExceptionError(ChatActivity.this,
								statuCode, e);
						handlerResult(datas.indexOf(msg), false);
					}
				});
	}

	/**
	 * Records the text as the latest entry for each receiver, pairing ids, names and urls by
	 * position; when userUrls is null, each receiver gets a null url from a freshly allocated
	 * array.
	 */
	private void recentContacts(String pullMsg) {
		String[] userIdArray = userIds.split(",");
		String[] userNameArray = userNames.split(",");
		String[] userUrlsArray = userUrls == null ? new String[userIdArray.length] : userUrls.split(",");
		for (int i = 0; i < userIdArray.length; i++) {
			RecentDAO.recentRecord(userIdArray[i].toString(), pullMsg,
					userNameArray[i].toString(), userUrlsArray[i]);
		}
	}
}
