/*
 * Runs a message screen for one recipient or a comma-separated group: it loads recent messages
 * from the server, sends text, photos, gallery images and voice recordings, and shows incoming
 * push notices. The recipient set lives in userIds/userNames; resolverUser sets it at creation and
 * after a picker result, and every send and load reads it. Media sends take two network steps:
 * uploadMedia posts the file, then saveMediaMsg registers it as a message. Each pending item sits
 * in datas and is updated by handlerResult. Network callbacks hand list and view updates to three
 * Handlers bound to the thread that built the activity.
 */
package com.evnevo.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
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

import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseDownFile;
import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Broadcasts with action android.intent.action.MY_RECEIVER reach showMsg, which either reloads the
 * list or shows a timed tip button that can switch the conversation.
 */
public class CommActivity extends MyBaseActivity {
	// 页面顶部
	Button btnLeft;
	TextView topTitle;
	Button btnRight;
	// 页面列表
	private CommuAdapter adapter;
	/**
	 * Backing list shared with the adapter; lvHandler replaces it wholesale on reload, while local
	 * sends append to it, so positions can change under pending uploads.
	 */
	private List<CommuMsg> datas = new ArrayList<CommuMsg>();
	ListView lv_comm;
	// 留言接收人信息
	public String userIds = null;
	/**
	 * Recipient ids and names, each comma-separated and in the same order; userIds stays null
	 * until a recipient is chosen, and every send path checks for that.
	 */
	public String userNames = null;
	// 底部留言工具栏
	Button btnVoice;
	Button btnMore;
	EditText txtMsg;
	Button btnSend;
	RelativeLayout toolBarMore;
	ImageView btnPic;
	ImageView btnPho;
	ImageView btnVideo;
	// 通知Button
	private Button btnMsgTips;
	/**
	 * Sender of the latest push notice that is not from the open conversation, held until the tip
	 * button is tapped.
	 */
	public String tipsUserIds = "";
	public String tipsUserNames = "";
	/**
	 * Created only in showMsg, so it is non-null whenever the tip button has been made visible.
	 */
	private CountTimer countTimer = null;
	// 消息接收广播
	private MyReceiver receiver;
	final Context context = this;

	/**
	 * resolverUser writes topTitle, so doInitView must run before it, and init loads data for the
	 * userIds that resolverUser has just set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm);

		// 注册接收通知的广播监听器
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		registerReceiver(receiver, filter);

		doInitView();
		resolverUser(getIntent());
		this.init();
	}

	/**
	 * Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * The message list is requested only while Global.status is csOnline; otherwise the screen
	 * opens empty.
	 */
	private void init() {
		ComUtil.initPath();
		if (Global.status == Global.ClientStatus.csOnline) {
			doInitData();
		}
	}

	private void doInitView() {
		this.btnLeft = (Button) this.findViewById(R.id.comm_left_btn);
		this.topTitle = (TextView) this.findViewById(R.id.comm_top_title);
		this.btnRight = (Button) this.findViewById(R.id.comm_right_btn);
		this.lv_comm = (ListView) this.findViewById(R.id.lv_comm);
		this.btnVoice = (Button) this.findViewById(R.id.btn_voice);
		this.btnMore = (Button) this.findViewById(R.id.btn_more);
		this.txtMsg = (EditText) this.findViewById(R.id.commu_txt_msg);
		this.btnSend = (Button) this.findViewById(R.id.btn_send);
		this.toolBarMore = (RelativeLayout) this.findViewById(R.id.commu_toolbar_more);
		this.btnPic = (ImageView) this.findViewById(R.id.btnPic);
		this.btnPho = (ImageView) this.findViewById(R.id.btnPho);
		this.btnVideo = (ImageView) this.findViewById(R.id.btnVideo);
		this.btnMsgTips = (Button) this.findViewById(R.id.buttonMsgTips);

		// 初始化适配器
		this.adapter = new CommuAdapter(CommActivity.this, this.datas);
		this.lv_comm.setAdapter(this.adapter);
		this.btnMsgTips.setOnClickListener(tipsClickListener);

		// 返回
		btnLeft.setOnClickListener(new OnClickListener() {
			// Result code 310 is the same one onKeyDown returns, so leaving by this button and by
			// the back key look alike to the caller.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommActivity.this, IndexActivity.class);
				CommActivity.this.setResult(310, intent);
				CommActivity.this.finish();
			}
		});
		// 更多
		btnMore.setOnClickListener(new OnClickListener() {
			// Toggles the extra media toolbar and swaps the button icon to match its new state.
			@Override
			public void onClick(View v) {
				if (toolBarMore.isShown()) {
					toolBarMore.setVisibility(View.GONE);
					btnMore.setBackgroundResource(R.drawable.e10_4);
				} else {
					toolBarMore.setVisibility(View.VISIBLE);
					btnMore.setBackgroundResource(R.drawable.e10_5);
				}
			}

		});
		// 联系人
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});
		// 发送按钮
		btnSend.setOnClickListener(new OnClickListener() {
			// The recipient check comes before the empty-text check, so with neither set only the
			// recipient prompt appears.
			@Override
			public void onClick(View v) {
				if (userIds == null) {
					Global.showMsgDlg(context, "\u8bf7\u5148\u9009\u62e9\u7528\u6237");
				} else if (txtMsg.getText().length() == 0) {
					Global.showMsgDlg(context, "\u7559\u8a00\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
				} else {
					sendTxtMsg();
				}
			}
		});
		// 语音按钮
		btnVoice.setOnClickListener(new OnClickListener() {
			// Request code 213 routes the recorder's result to resolverVoice; the voice directory
			// is passed as the path extra.
			@Override
			public void onClick(View v) {
				if (userIds == null) {
					Global.showMsgDlg(context, "\u8bf7\u5148\u9009\u62e9\u7528\u6237");
				} else {
					Intent intent = new Intent(context, SoundHandActivity.class);
					intent.putExtra("path", ComUtil.VOICE_PATH());
					((Activity) context).startActivityForResult(intent, 213);
				}
			}
		});

		// 图片选择
		btnPic.setOnClickListener(new OnClickListener() {
			// Request code 210 routes the chosen content URI to resolverPicture.
			@Override
			public void onClick(View v) {
				if (userIds == null) {
					Global.showMsgDlg(context, "\u8bf7\u5148\u9009\u62e9\u7528\u6237");
				} else {
					Intent intent = new Intent();
					/* 开启Pictures画面Type设定为image */
					// 使用Intent.ACTION_GET_CONTENT这个Action
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					/* 取得相片后返回本画面 */
					((Activity) context).startActivityForResult(intent, 210);
				}
			}
		});
		// 拍照
		btnPho.setOnClickListener(new OnClickListener() {
			// The camera writes straight to IMAGE_PATH/temp.jpg, and resolverPhoto reads that same
			// fixed path back instead of using the returned intent.
			@Override
			public void onClick(View v) {
				if (userIds == null) {
					Global.showMsgDlg(context, "\u8bf7\u5148\u9009\u62e9\u7528\u6237");
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ComUtil.IMAGE_PATH() + "temp.jpg")));
					((Activity) context).startActivityForResult(intent, 211);
				}
			}
		});
		// 历史留言
		btnVideo.setOnClickListener(new OnClickListener() {
			// Opens the history screen with the current ids and names, passed on whether or not
			// they are set.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommActivity.this, CommHisActivity.class);
				intent.putExtra("ids", CommActivity.this.userIds);
				intent.putExtra("names", CommActivity.this.userNames);
				CommActivity.this.startActivity(intent);
			}
		});

	}

	/** 通知按钮的响应事件 **/
	public OnClickListener tipsClickListener = new OnClickListener() {
		// Switches the conversation to the notice's sender, cancels the pending hide timer,
		// retitles the screen and reloads. Names longer than 7 characters are cut, so ABCDEFGHIJ
		// shows as ABCDEFG....
		@Override
		public void onClick(View view) {
			CommActivity.this.countTimer.cancel();
			CommActivity.this.btnMsgTips.setVisibility(View.INVISIBLE);
			CommActivity.this.userIds = CommActivity.this.tipsUserIds;
			CommActivity.this.userNames = CommActivity.this.tipsUserNames;
			if (CommActivity.this.userNames != null) {
				if (CommActivity.this.userNames.length() > 7) {
					CommActivity.this.topTitle.setText(CommActivity.this.userNames.substring(0, 7) + "...");
				} else {
					CommActivity.this.topTitle.setText(CommActivity.this.userNames);
				}
			} else {
				CommActivity.this.topTitle.setText("\u6700\u65b0\u7559\u8a00");
			}
			CommActivity.this.doInitData();
		}
	};

	/**
	 * 加载列表数据
	 * 
	 */
	private void doInitData() {
		UIUtil.showLoading(CommActivity.this, true);
		RequestParams rp = new RequestParams();
		String surl = ComUtil.MSG_DATA_URL;
		// Requests only the first page of 10 rows for the current receiver ids.
		surl += "&Session=" + Global.sessionId + "&Time=" + rp.getTime() + "&Hash=" + rp.getHash() + "&rows=10&page=1&ReceiverID=" + this.userIds;

		DcnHttpConnection.AsyncHttpGetStr(surl, new OnDcnAsyncHttpResponseStr() {
			@Override
			public void onDone(String s) {
				JSCommuMsg info = new Gson().fromJson(s, JSCommuMsg.class);
				if (info.getResult() != 0) {
					CheckError.handleSvrErrorCode(CommActivity.this, info.getResult(), info.getMsg());
					UIUtil.hideLoading(CommActivity.this);
				} else {
					// 取得列表
					List<CommuMsg> li = info.getRows();
					List<CommuMsg> lilist = new ArrayList<CommuMsg>();
					// Walks the server rows from last to first, so rows [c, b, a] become [a, b, c]
					// in the list.
					for (int i = li.size() - 1; i >= 0; i--) {
						CommuMsg comm = li.get(i);
						// Rows sent by the logged-in user are marked as not incoming, the same
						// flag createNewMsg sets for local sends.
						if (Global.userLoginInfo.getUserId().equals(comm.getiUserID())) {
							comm.setComMsg(false);
						}
						lilist.add(comm);
					}

					// The list is handed to lvHandler rather than changed here, so the adapter is
					// touched only on that handler's thread.
					Message msg = lvHandler.obtainMessage();
					msg.what = 1;
					msg.obj = lilist;
					lvHandler.sendMessage(msg);
					UIUtil.hideLoading(CommActivity.this);
					// Unread records are cleared only after a successful load.
					delUnread();
				}

			}

			@Override
			public void onError(int i, Exception e) {
				UIUtil.hideLoading(CommActivity.this);
				CheckError.handleExceptionError(CommActivity.this, i, e);
			}
		});

	}

	/**
	 * Media results act only on RESULT_OK and are routed by request code. Result code 214 from the
	 * user picker is handled whatever the request code was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			ContentResolver resolver = this.getContentResolver();
			switch (requestCode) {
			// 图片选择
			case 210:
				resolverPicture(data, resolver);
				break;
			// 使用相机
			case 211:
				resolverPhoto(data, resolver);
				break;
			// 语音返回
			case 213:
				resolverVoice(data, resolver);
				break;
			}
		} else if (resultCode == 214) {
			resolverUser(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 选择用户返回
	 * 
	 * @param data
	 */
	private void resolverUser(Intent data) {
		// Also called from onCreate with the launching intent, so missing extras leave userIds
		// null and show the default title. A 7-character limit applies, as in tipsClickListener.
		this.userIds = data.getStringExtra("ids");
		this.userNames = data.getStringExtra("names");
		if (this.userNames != null) {
			if (this.userNames.length() > 7) {
				this.topTitle.setText(this.userNames.substring(0, 7) + "...");
			} else {
				this.topTitle.setText(this.userNames);
			}
		} else {
			this.topTitle.setText("\u6700\u65b0\u7559\u8a00");
		}
	}

	/**
	 * 语音录制返回
	 * 
	 * @param data
	 * @param resolver
	 */
	private void resolverVoice(Intent data, ContentResolver resolver) {
		// The recorder hands back its file path under the path extra.
		Bundle mybun = data.getExtras();
		String path = mybun.getString("path");// 取出字符串

		// Any earlier temp.3gpp is deleted so the rename can take its place. The message always
		// points at this fixed path, even when no recorded file was found to move.
		File f = new File(ComUtil.VOICE_PATH() + "temp.3gpp");
		if (f.exists()) {
			f.delete();
		}
		File f2 = new File(path);
		if (f2.exists()) {
			f2.renameTo(f);
		}

		// Voice is message type 1 but upload FileType 2; uploadMedia maps that back to type 1 when
		// it saves the message.
		CommuMsg comm = this.createNewMsg(1, f.getPath());
		this.datas.add(comm);
		this.adapter.notifyDataSetChanged();
		this.lv_comm.setItemsCanFocus(true);
		this.lv_comm.setSelection(this.datas.size() - 1);
		this.uploadMedia(2, comm);
	}

	/**
	 * 拍照获取
	 * 
	 * @param data
	 * @param resolver
	 */
	private void resolverPhoto(Intent data, ContentResolver resolver) {
		// Photos are message type 2 and upload FileType 1.
		CommuMsg comm = this.createNewMsg(2, ComUtil.IMAGE_PATH() + "temp.jpg");
		this.datas.add(comm);
		this.adapter.notifyDataSetChanged();
		this.lv_comm.setItemsCanFocus(true);
		this.lv_comm.setSelection(this.datas.size() - 1);
		this.uploadMedia(1, comm);
	}

	/**
	 * 相册选择取得返回内容，压缩后增加到列表中
	 * 
	 * @param data
	 * @param resolver
	 */
	private void resolverPicture(Intent data, ContentResolver resolver) {
		Uri originalUri = data.getData(); // 获得图片的uri
		// 获取图片的路径：
		Cursor cursor = resolver.query(originalUri, null, null, null, null);
		// A null cursor skips the pick silently, and an empty cursor is closed before returning.
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				return;
			}
			// Reads the file path from the DATA column of a query with no projection. The result is
			// compressed into IMAGE_PATH/temp.jpg, and the returned path is what gets sent.
			String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)); // 获取图片路径
			imagePath = ThumbUtil.compress(imagePath, this, ComUtil.IMAGE_PATH() + "temp.jpg");
			CommuMsg comm = this.createNewMsg(2, imagePath);
			this.datas.add(comm);
			this.adapter.notifyDataSetChanged();
			this.lv_comm.setItemsCanFocus(true);
			this.lv_comm.setSelection(this.datas.size() - 1);
			this.uploadMedia(1, comm);
			cursor.close();
		}
	}

	/**
	 * Images (type 2) are saved under IMAGE_PATH plus the message id. Voice (type 1) is saved
	 * under VOICE_PATH plus the id plus .3gpp. Other types start no download.
	 */
	public void downloadMedia(CommuMsg comm) {
		if (comm.getiType() == 2) {
			DcnHttpConnection.AsyncHttpDownFile(Global.mediaAddr + comm.getcFileUrl() + comm.getcFileName(), ComUtil.IMAGE_PATH() + comm.getiMessageID(), false,
					new OnDcnAsyncHttpResponseDownFile() {

						@Override
						public void onError(int errorcode, Exception error) {
							CheckError.handleExceptionError(CommActivity.this, errorcode, error);
						}

						@Override
						public void onDone(boolean bStatus) {
							if (bStatus) {
								String imagePath = ComUtil.IMAGE_PATH() + comm.getiMessageID();
								// 压缩图片
								ThumbUtil.compress(imagePath, CommActivity.this, null);
								Message msg = ivHandler.obtainMessage();
								// The message id, parsed as an int, doubles as the view id that
								// ivHandler looks up, so a non-numeric id would throw here.
								msg.what = Integer.parseInt(comm.getiMessageID());
								msg.obj = imagePath;
								ivHandler.sendMessage(msg);
							}
						}
					});
		}

		if (comm.getiType() == 1) {
			final String path = ComUtil.VOICE_PATH() + comm.getiMessageID() + ".3gpp";
			DcnHttpConnection.AsyncHttpDownFile(Global.mediaAddr + comm.getcFileUrl() + comm.getcFileName(), path, false, new OnDcnAsyncHttpResponseDownFile() {
				@Override
				public void onError(int errorcode, Exception error) {
					CheckError.handleExceptionError(CommActivity.this, errorcode, error);
				}

				@Override
				public void onDone(boolean bStatus) {
					if (bStatus) {
						Message msg = voiceHandler.obtainMessage();
						msg.what = Integer.parseInt(comm.getiMessageID());
						msg.obj = path;
						// arg1 is 1 for incoming messages and 2 for the user's own, which
						// voiceHandler turns into the left or right icon.
						msg.arg1 = comm.isComMsg() ? 1 : 2;
						voiceHandler.sendMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * Same download-compress-display steps as the image branch of downloadMedia, but with no type
	 * check.
	 */
	private void setUserPhoto(final CommuMsg comm) {
		DcnHttpConnection.AsyncHttpDownFile(Global.mediaAddr + comm.getcFileUrl() + comm.getcFileName(), ComUtil.IMAGE_PATH() + comm.getiMessageID(), false,
				new OnDcnAsyncHttpResponseDownFile() {

					@Override
					public void onError(int errorcode, Exception error) {
						CheckError.handleExceptionError(CommActivity.this, errorcode, error);
					}

					@Override
					public void onDone(boolean bStatus) {
						if (bStatus) {
							String imagePath = ComUtil.IMAGE_PATH() + comm.getiMessageID();
							// 压缩图片
							ThumbUtil.compress(imagePath, CommActivity.this, null);
							Message msg = ivHandler.obtainMessage();
							msg.what = Integer.parseInt(comm.getiMessageID());
							msg.obj = imagePath;
							ivHandler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * Splits ids and names in parallel, so names must have at least as many comma-separated
	 * entries as ids; each pair is recorded with an empty mark.
	 */
	private void recentContacts(String msg) {
		String[] ids = this.userIds.split(",");
		String[] names = this.userNames.split(",");

		for (int i = 0; i < ids.length; i++) {
			RecentDAO.recentRecord(ids[i], msg, names[i], "");
		}
	}

	/**
	 * Only a single recipient has a per-user unread record. With ids 12,15 nothing is cleared,
	 * while with 12 the unread record for user 12 is removed.
	 */
	private void delUnread() {
		// 未选择接收人时没有可清除的未读记录
		if (this.userIds == null) {
			return;
		}
		String[] ids = this.userIds.split(",");
		if (ids.length == 1) {
			CommuDAO.removeUnread(Integer.parseInt(this.userIds));
		}
	}

	/**
	 * 发送文本消息到服务器
	 * 
	 */
	private void sendTxtMsg() {
		// Type 0 marks a text message; recipients go as the raw comma-separated id list.
		Map<String, String> param = new HashMap<String, String>();
		param.put("cReceiverList", this.userIds);
		param.put("iType", "0");
		// The text is captured before the request so later typing does not change what is recorded
		// on success.
		final String text = this.txtMsg.getText().toString();
		param.put("cMessage", text);
		RequestParams rp = new RequestParams();
		String url = Global.serverAddr + "action=saveexchange";
		url += "&Session=" + Global.sessionId + "&Time=" + rp.getTime() + "&Hash=" + rp.getHash();

		DcnHttpConnection.AsyncHttpPostStr(url, param, // 参数
				new OnDcnAsyncHttpResponseStr() { // 成功和失败的回调接口
					@Override
					public void onDone(String s) {
						JSResult result = new Gson().fromJson(s, JSResult.class);
						if (result.getResult() != 0) {
							CheckError.handleSvrErrorCode(CommActivity.this, result.getResult(), result.getMsg());
						} else {
							// Both the recent-contact record and the local message use the text
							// that was sent; the box is cleared only if it still holds that text.
							CommActivity.this.recentContacts(text);
							// 添加本地留言
							CommuMsg msg = new CommuMsg();
							msg.setComMsg(false);
							msg.setdCreationDt(DateUtils.currentDate("yyyy-MM-dd HH:mm:ss"));
							msg.setcFileUrl("");
							msg.setcMessage(text);
							msg.setSender(Global.userLoginInfo.getUserName());
							msg.setiUserID(Global.userLoginInfo.getUserId());
							msg.setiType(0);
							CommActivity.this.datas.add(msg);
							CommActivity.this.adapter.notifyDataSetChanged();
							if (text.equals(CommActivity.this.txtMsg.getText().toString())) {
								CommActivity.this.txtMsg.setText("");
							}
							CommActivity.this.lv_comm.setSelection(CommActivity.this.adapter.getCount() - 1);
						}
					}

					@Override
					public void onError(int i, Exception e) {
						CheckError.handleExceptionError(CommActivity.this, i, e);
					}
				});

	}

	/**
	 * 发送语音或图片信息到服务器 0代表文本信息;1代表语音信息;2代表图像信息
	 * 
	 * @param comm
	 */
	@SuppressWarnings("unused")
	private void postFileMsgToServer(final CommuMsg comm) {
		// Picks the MIME type and file by message type: type 1 sends the voice path as audio/spx,
		// and any other type sends the temp image as image/jpeg.
		Map<String, String> param = new HashMap<String, String>();
		param.put("sessionId", Global.sessionId);
		param.put("receiver", this.userIds);
		param.put("msgType", comm.getiType().toString());
		param.put("message", "");

		String filetype = "image/jpeg";
		String path = comm.getTempUrl();
		if (comm.getiType() == 1) {
			filetype = "audio/spx";
			path = comm.getVoicePath();
		}

		RequestParams rp = new RequestParams();
		String url = ComUtil.SEND_FILE_MSG + "&Session=" + Global.sessionId + "&Time=" + rp.getTime() + "&Hash=" + rp.getHash();

		DcnHttpConnection.AsyncHttpPostFileForStr(url, // 地址
				"utf-8", // 编码
				100000, // 超时
				param, // post参数
				"mediaContent", // 文件的filed名字
				filetype, // 或audio/spx 文件的格式
				path, // 文件名字或路径
				null, // 头文件
				new OnDcnAsyncHttpResponseStr() { // 成功和失败的回调接口
					@Override
					public void onDone(String s) {
						handlerResult(comm.getIndex(), true);
					}

					@Override
					public void onError(int i, Exception e) {
						handlerResult(comm.getIndex(), false);
					}
				});
	}

	/**
	 * A negative index, as indexOf returns once a reload has replaced the message, is ignored;
	 * otherwise the wait indicator is cleared and the result shown.
	 */
	private void handlerResult(int index, boolean isSucc) {
		if (index < 0) {
			return;
		}
		datas.get(index).setShowWait(false);
		datas.get(index).setSendSucc(isSucc);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 创建本地待发送的语音或图片留言
	 * 
	 * @param type 1代表语音, 其余代表图片
	 * @param url 文件路径
	 */
	private CommuMsg createNewMsg(int type, String url) {
		// Local media messages start with the wait indicator on, which handlerResult turns off
		// when the upload chain ends.
		CommuMsg comm = new CommuMsg();
		comm.setComMsg(false);
		comm.setdCreationDt(DateUtils.currentDate("yyyy-MM-dd HH:mm:ss"));
		comm.setiType(type);
		comm.setSender(Global.userLoginInfo.getUserName());
		comm.setiUserID(Global.userLoginInfo.getUserId());
		if (type == 1) {
			comm.setVoicePath(url);
		} else {
			comm.setTempUrl(url);
		}
		comm.setShowWait(true);
		// The index is the position the message will take, so callers must append it to datas
		// right after creating it. Upload results look the entry up in datas again, since the list may be reloaded.
		comm.setIndex(datas.size());
		return comm;
	}

	/**
	 * @param ciType
	 * @param comm
	 */
	private void uploadMedia(final int ciType, final CommuMsg comm) {
		// FileType in the URL is ciType as passed by callers: 1 for images and 2 for voice.
		Map<String, String> param = new HashMap<String, String>();
		RequestParams rp = new RequestParams();
		String filetype = "image/jpeg";
		String path = comm.getTempUrl();
		if (comm.getiType() == 1) {
			filetype = "audio/spx";
			path = comm.getVoicePath();
		}

		String url = Global.serverAddr + "action=uploadfile" + "&Session=" + Global.sessionId + "&Time=" + rp.getTime() + "&Hash=" + rp.getHash()
				+ "&ServerType=1&FileType=" + String.valueOf(ciType);
		DcnHttpConnection.AsyncHttpPostFileForStr(url, // 地址
				"utf-8", // 编码
				100000, // 超时
				param, // post参数
				"mediaContent", // 文件的filed名字
				filetype, // 或audio/spx 文件的格式
				path, // 文件名字或路径
				null, // 头文件
				new OnDcnAsyncHttpResponseStr() { // 成功和失败的回调接口
					@Override
					public void onDone(String s) {
						JSUploadFileResult result = new Gson().fromJson(s, JSUploadFileResult.class);
						// The entry is looked up again with indexOf because lvHandler may have
						// rebuilt datas while the upload ran.
						if (result.getResult() != 0) {
							handlerResult(datas.indexOf(comm), false);
							CheckError.handleSvrErrorCode(CommActivity.this, result.getResult(), result.getMsg());
						} else {
							// Only the first returned row supplies the server file id and name
							// used for the saved message.
							if (result.getRows() != null) {
								int type = 2;
								if (ciType == 2)
									type = 1;
								saveMediaMsg(type, result.getRows().get(0).getiServerID(),
										result.getRows().get(0).getcFileName(), comm);
							}
						}
					}

					@Override
					public void onError(int i, Exception e) {
						handlerResult(datas.indexOf(comm), false);
						CheckError.handleExceptionError(CommActivity.this, i, e);
					}
				});

	}

	/**
	 * @param iMediaType
	 * @param iServerID
	 * @param cFileName
	 * @param comm
	 */
	private void saveMediaMsg(int iMediaType, int iServerID, String cFileName, final CommuMsg comm) {
		// Second step of a media send: it registers the uploaded file by server id and name as a
		// message of iMediaType with empty text.
		Map<String, String> param = new HashMap<String, String>();
		param.put("cReceiverList", this.userIds);
		param.put("iType", String.valueOf(iMediaType));
		param.put("cMessage", "");
		param.put("iServerID", String.valueOf(iServerID));
		param.put("cFileName", cFileName);
		RequestParams rp = new RequestParams();
		String url = Global.serverAddr + "action=saveexchange" + "&Session=" + Global.sessionId + "&Time=" + rp.getTime() + "&Hash=" + rp.getHash();

		DcnHttpConnection.AsyncHttpPostStr(url, param, // 参数
				new OnDcnAsyncHttpResponseStr() { // 成功和失败的回调接口
					@Override
					public void onDone(String s) {
						JSResult result = new Gson().fromJson(s, JSResult.class);
						// Success or failure here is the final state shown for the pending media
						// item.
						if (result.getResult() != 0) {
							handlerResult(datas.indexOf(comm), false);
							CheckError.handleSvrErrorCode(CommActivity.this, result.getResult(), result.getMsg());
						} else {
							handlerResult(datas.indexOf(comm), true);
						}
					}

					@Override
					public void onError(int i, Exception e) {
						CheckError.handleExceptionError(CommActivity.this, i, e);
						handlerResult(datas.indexOf(comm), false);
					}
				});

	}

	/**
	 * 保存最近联系人
	 */
	private void saveRecentContacts(String ids, String names, String marks, String msg) {
		// Expects ids, names and marks with matching comma-separated counts, indexed together in
		// the loop.
		String[] arr_ids = ids.split(",");
		String[] arr_names = names.split(",");
		String[] arr_marks = names.split(",");

		for (int i = 0; i < arr_ids.length; i++) {
			RecentDAO.recentRecord(arr_ids[i].toString(), msg, arr_names[i].toString(), arr_marks[i].toString());
		}
	}

	private void showMsg(int messageID, int receiverID, int senderID, String nickName, String msg) {
		// Only an exact match with userIds counts as the open conversation: with userIds 12,15, a
		// message from 12 shows the tip instead of reloading.
		if (String.valueOf(senderID).equals(this.userIds)) {
			this.doInitData();
		} else {
			this.tipsUserIds = String.valueOf(senderID);
			this.tipsUserNames = nickName;
			this.btnMsgTips.setText(nickName + ":" + msg);
			this.btnMsgTips.setVisibility(View.VISIBLE);
			// Cancels any running timer so only the latest notice controls when the tip hides; the
			// new timer hides it after 8 seconds.
			if (countTimer != null) {
				countTimer.cancel();
			}
			countTimer = new CountTimer(8 * 1000, 1000);
			countTimer.start();
		}
	}

	/**
	 * 列表数据处理Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler lvHandler = new Handler() {
		// The what code is not checked; each message is treated as a full replacement list,
		// followed by a scroll to the last row.
		public void handleMessage(Message msg) {
			List<CommuMsg> rets = (List<CommuMsg>) msg.obj;
			CommActivity.this.datas.clear();
			CommActivity.this.datas.addAll(rets);
			CommActivity.this.adapter.notifyDataSetChanged();
			CommActivity.this.lv_comm.setItemsCanFocus(true);
			CommActivity.this.lv_comm.setSelection(CommActivity.this.datas.size() - 1);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler ivHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Finds the image view by the message id set in downloadMedia; if that row is not on
			// screen, the result is dropped.
			ImageView iv = (ImageView) CommActivity.this.findViewById(msg.what);
			if (iv != null && msg.obj != null) {
				iv.setBackgroundResource(0);
				Bitmap bit = BitmapFactory.decodeFile(String.valueOf(msg.obj));
				iv.setImageBitmap(bit);
				// The file path is kept in the tag for ivClickListener to open full size.
				iv.setTag(msg.obj);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler voiceHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Also locates the view by message id, then stores the side and file path as tags for
			// voiceClickListener.
			ImageView iv = (ImageView) CommActivity.this.findViewById(msg.what);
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

	/** 图片消息的点击查看大图事件 */
	public OnClickListener ivClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			ImageView iv = (ImageView) view;
			// A null tag means the image has not been downloaded and shown yet, so the tap is
			// ignored.
			if (iv.getTag() == null) {
				return;
			}
			String imagePath = String.valueOf(iv.getTag());
			Intent intent = new Intent(context, ImageViewActivity.class);
			intent.putExtra("image", imagePath);
			context.startActivity(intent);
		}
	};

	/** 语音点击播放事件 */
	public OnClickListener voiceClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			ImageView iv = (ImageView) view;
			// A missing tag becomes the string null, which parses as false and plays on the right
			// side.
			boolean isLeft = Boolean.parseBoolean(String.valueOf(iv.getTag(R.string.sound_play_isleft)));
			String path = String.valueOf(iv.getTag(R.string.sound_play_path));
			// VoiceUtil reads its context from a static field, so it is set before each playback.
			VoiceUtil.context = CommActivity.this;
			VoiceUtil.playVoice(iv, isLeft, path);
		}
	};

	// 接收消息广播接收器
	private class MyReceiver extends BroadcastReceiver {
		/**
		 * Reads the notice fields from the broadcast extras; missing int extras read as 0.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int messageID = bundle.getInt("iMessageID");
			int receiverID = bundle.getInt("iReceiverID");
			int senderID = bundle.getInt("iSenderID");
			String nickName = bundle.getString("cUserChiName");
			String msg = bundle.getString("cMessage");
			CommActivity.this.showMsg(messageID, receiverID, senderID, nickName, msg);
		}
	}

	/**
	 * Ticks are ignored; only the finish matters, hiding the tip button when the countdown ends.
	 */
	class CountTimer extends CountDownTimer {
		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			CommActivity.this.countTimer.cancel();
			CommActivity.this.btnMsgTips.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * The back key returns result 310 like the top-left button and does not pass the event on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(310, new Intent(this, IndexActivity.class)); // 跳转回到IndexActivity
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
