/*
 * Builds a parent's home screen for one child. It fills a profile header from
 * Global.userLoginInfo, shows up to nine shared media items in a grid, and wires buttons that open
 * other screens only when Global.checkPower grants the matching code. onActivityCreated runs the
 * setup in a fixed order: the adapter and file loader first, then InitControl (views and
 * dcnImageLoader), then InitMediaDlg (password dialog), and only then getChildInfo, getShareStudy
 * and checkIsVisiable, which depend on those fields. Each server call puts a fresh RequestParams
 * time and hash in the query string, and a Gson-parsed reply with result 0 counts as success.
 * Reaching PickupActivity requires a password that the server accepts, and a teacher notice is
 * posted with today's or tomorrow's date.
 */
package com.evnevo.parent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.CheckError;
import com.evnevo.parent.EditChildActivity;
import com.evnevo.parent.Global;
import com.evnevo.parent.ImageViewActivity;
import com.evnevo.parent.PickupActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.StudentDailyActivity;
import com.evnevo.parent.SysMenuActivity;
import com.evnevo.parent.TeacherNoticeActivity;
import com.evnevo.parent.TeacherShareActivity;
import com.evnevo.parent.VideoActivity;
import com.evnevo.parent.adapter.ShareStudyAdapter;
import com.evnevo.parent.model.JSAuthResult;
import com.evnevo.parent.model.JSResult;
import com.evnevo.parent.model.JSShareStudyResult;
import com.evnevo.parent.model.ShareStudyList;
import com.evnevo.parent.util.DateUtils;
import com.evnevo.parent.util.GrowthUtil;
import com.evnevo.parent.util.ShareMediaUtil;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr;
import dcn.libs.HttpConnection.DcnFileLoader;
import dcn.libs.HttpConnection.DcnFileLoader.OnFileDoneCallback;
import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.HttpConnection.DcnImageLoader;
import dcn.libs.HttpConnection.DcnImageLoader.OnImageCallback;

import pritevel.DCNEH.DCNEH;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xs.Utils.MD5Util;

/**
 * All view ids below are looked up through getActivity().findViewById, so they are searched in the
 * host activity's whole view hierarchy and not only in this fragment's inflated layout.
 */
public class MyBabyFragment extends Fragment {

	private Button btnSys;
	private GridView gridView1;
	private TextView textViewMore;

	/**
	 * Last reply to the password check; it is overwritten on each checkPwd response.
	 */
	JSAuthResult jsAuthResult;
	/**
	 * Last parsed share-list reply; it is written from the getShareStudy callback.
	 */
	private JSShareStudyResult jsShareStudyResult;

	private ShareStudyAdapter shareStudyAdapter;

	private Button btnShareStudy;

	private Button btnPickupManege;

	private Button btnTeacherNotice;

	private EditText editText1;

	private Button btnNoticeHis;

	private Button btnUserInfo;

	/**
	 * Shared by checkPwd and sendMsg: each request replaces it, and each callback dismisses
	 * whatever dialog the field holds when the reply arrives.
	 */
	private AlertDialog waitDialog;

	private View viewCheck;

	/**
	 * Password dialog, built once in InitMediaDlg and reopened by the pickup button each time.
	 */
	private AlertDialog checkDlg;

	private EditText editTextPwd;

	private Button buttonCanel;

	private Button buttonOK;

	/**
	 * Created in InitControl with GrowthUtil.IMAGE_PATH_M() as its folder, so InitControl must run
	 * before getChildInfo uses it to load the child's photo.
	 */
	private DcnImageLoader dcnImageLoader;

	private ImageView imageViewDaily;

	private TextView textViewRec;
	private TextView textViewCur;
	private TextView textViewEdu;
	private LinearLayout linearLayoutDaily;
	private LinearLayout linearLayoutNotice;

	/**
	 * Treats msg.what as a view id and msg.obj as a local file path. It clears the background,
	 * decodes that file into the ImageView and keeps the path as the view's tag; a message whose
	 * id matches no view, or that has no obj, is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler ivHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ImageView imageView = (ImageView) getActivity().findViewById(
					msg.what);
			if (imageView != null && msg.obj != null) {
				imageView.setBackgroundResource(0);
				Bitmap bp = BitmapFactory.decodeFile(String.valueOf(msg.obj));
				imageView.setImageBitmap(bp);
				imageView.setTag(msg.obj);
			}
		}
	};
	private ScrollView scrollView1;
	private RelativeLayout rLShareTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.mybaby_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The keyboard starts hidden, and the window resizes instead of being covered when the
		// keyboard later opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		shareStudyAdapter = new ShareStudyAdapter(this);
		// Used by openMedia for types 3 and 4; downloaded files go under Global.getDataPath().
		shareFileLoader = new DcnFileLoader(getActivity(),Global.getDataPath());
		
		// Order matters: getChildInfo, getShareStudy and checkIsVisiable read views and loaders
		// that InitControl and InitMediaDlg set up.
		InitControl();
		InitMediaDlg();
		getChildInfo();

		getShareStudy();
		checkIsVisiable();
	}

	/**
	 * Cancel only dismisses the dialog, so any typed text stays for the next opening; OK hands the
	 * typed text to checkPwd.
	 */
	private void InitMediaDlg() {
		viewCheck = LayoutInflater.from(getActivity()).inflate(
				R.layout.check_pwd_view, null);
		checkDlg = new AlertDialog.Builder(getActivity()).setView(viewCheck)
				.create();

		editTextPwd = (EditText) viewCheck.findViewById(R.id.editText1);

		buttonCanel = (Button) viewCheck.findViewById(R.id.button2);
		buttonOK = (Button) viewCheck.findViewById(R.id.button1);

		buttonCanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkDlg.dismiss();
			}
		});
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPwd();
			}
		});

	}

	/**
	 * A blank or all-space entry stops with a toast before any request is sent. Otherwise the
	 * password is trimmed and every inner space is removed, e.g. " ab c " becomes "abc".
	 */
	private void checkPwd() {

		if (editTextPwd.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), "请输入密码！", Toast.LENGTH_LONG).show();
			return;
		}

		waitDialog = Global.showWaitDlg(getActivity(), "正在验证");

		RequestParams requestParams = new RequestParams();

		String strPassword = editTextPwd.getText().toString().trim()
				.replaceAll(" ", "");
		String cLogin = Global.userLoginInfo.getUserLoginName();

		// 向服务器发送验证请求

		Map<String, String> paramPostMap = new HashMap<String, String>();
		paramPostMap.put("action", "auth");
		paramPostMap.put("cLogin", cLogin);
		paramPostMap.put("iStudentID", String.valueOf(Global.iChildID));
		// One RequestParams instance supplies the time used both to encrypt the password and in
		// the query string, so both come from the same value.
		paramPostMap.put(
				"cPassword",
				DCNEH.getAESEncryptStr(strPassword,
						requestParams.getTime()));

		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr + "Session="
				+ Global.sessionId + "&Time=" + requestParams.getTime()
				+ "&Hash=" + requestParams.getHash(), paramPostMap, "utf-8",
				15000, null, new OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int error, Exception e) {
						Toast.makeText(getActivity(), "网络不给力",
								Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(getActivity(), error, e);
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String url) {

						try {

							Gson gson = new Gson();

							jsAuthResult = gson
									.fromJson(url, JSAuthResult.class);

							// On result 0 the field is cleared and the dialog closed before
							// PickupActivity opens. Any other result leaves the dialog open for
							// another try, and a reply that fails to parse is reported the same
							// way; the wait dialog is dismissed on every path.
							if (jsAuthResult.getResult() == 0) {
								editTextPwd.setText("");
								checkDlg.dismiss();

								Intent intent = new Intent(getActivity(),
										PickupActivity.class);
								getActivity().startActivity(intent);

							} else {
								Global.showMsgDlg(getActivity(), "密码错误！");
							}
							waitDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							Global.showMsgDlg(getActivity(), "密码错误！");
							waitDialog.dismiss();
						}
					}

				});
	}

	/**
	 * Binds the screen's widgets and click handlers; most handlers check a power code first and
	 * show a toast instead of navigating when it is not granted.
	 */
	private void InitControl() {
		btnSys = (Button) getActivity().findViewById(R.id.buttonSys);
		btnShareStudy = (Button) getActivity().findViewById(R.id.button7);
		gridView1 = (GridView) getActivity().findViewById(R.id.gridView1);
		btnPickupManege = (Button) getActivity().findViewById(
				R.id.buttonPickupManage);
		btnTeacherNotice = (Button) getActivity().findViewById(R.id.button2);
		editText1 = (EditText) getActivity().findViewById(R.id.editText1);
		btnNoticeHis = (Button) getActivity().findViewById(R.id.button3);
		btnUserInfo = (Button) getActivity().findViewById(R.id.button1);
		imageViewDaily = (ImageView) getActivity().findViewById(
				R.id.imageViewStuDaily);
		textViewMore = (TextView) getActivity().findViewById(R.id.textViewMore);
		textViewRec = (TextView) getActivity().findViewById(R.id.textViewRec);
		textViewCur = (TextView) getActivity().findViewById(R.id.textViewCur);
		textViewEdu = (TextView) getActivity().findViewById(R.id.textViewEdu);
		dcnImageLoader = new DcnImageLoader(getActivity(),
				GrowthUtil.IMAGE_PATH_M(), 150, 150, 80, 1);

		linearLayoutDaily = (LinearLayout) getActivity().findViewById(
				R.id.linearLayoutDaily);
		linearLayoutNotice = (LinearLayout) getActivity().findViewById(
				R.id.linearLayoutNotice);

		scrollView1 = (ScrollView) getActivity().findViewById(R.id.scrollView1);
		rLShareTitle = (RelativeLayout) getActivity().findViewById(
				R.id.rLShareTitle);

		textViewRec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three daily links are gated by m007 and open StudentDailyActivity, differing
				// only in the "type" extra: 1 for textViewRec, 2 for textViewCur and 3 for
				// textViewEdu.
				if (!Global.checkPower("m007")) {
					Toast.makeText(getActivity(), "您还没有开通此功能",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(getActivity(),
							StudentDailyActivity.class);
					intent.putExtra("type", 1);
					getActivity().startActivity(intent);
				}
			}
		});
		textViewCur.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Global.checkPower("m007")) {
					Toast.makeText(getActivity(), "您还没有开通此功能",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(getActivity(),
							StudentDailyActivity.class);
					intent.putExtra("type", 2);
					getActivity().startActivity(intent);
				}
			}
		});
		textViewEdu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Global.checkPower("m007")) {
					Toast.makeText(getActivity(), "您还没有开通此功能",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(getActivity(),
							StudentDailyActivity.class);
					intent.putExtra("type", 3);
					getActivity().startActivity(intent);
				}
			}
		});

		btnSys.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), SysMenuActivity.class);

				// This goes through the activity's startActivityForResult, so the 3001 result is
				// delivered to the host activity and not to this fragment's onActivityResult.
				getActivity().startActivityForResult(intent, 3001);
			}
		});

		btnUserInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!Global.checkPower("m010")) {
					Toast.makeText(getActivity(), "您还没有开通此功能",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(getActivity(),
							EditChildActivity.class);
					// The fragment's own startActivityForResult routes the 2001 result back to
					// onActivityResult here, which reloads the child header.
					startActivityForResult(intent, 2001);
				}
			}
		});

		btnNoticeHis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!Global.checkPower("m008")) {
					Toast.makeText(getActivity(), "您还没有开通此功能",Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(getActivity(),TeacherNoticeActivity.class);
					getActivity().startActivity(intent);
				}

			}
		});

		btnPickupManege.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!Global.checkPower("m009")) {
					Toast.makeText(getActivity(), "您还没有开通此功能",
							Toast.LENGTH_LONG).show();
				} else {
					// FLAG_ALT_FOCUSABLE_IM is cleared only after show(), once the dialog window
					// exists, so the password EditText can bring up the soft keyboard, which is
					// then forced visible.
					checkDlg.show();
					checkDlg.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					checkDlg.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}

			}
		});

		// Unlike the three daily links, the photo opens StudentDailyActivity with no power check
		// and no "type" extra.
		imageViewDaily.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						StudentDailyActivity.class);
				getActivity().startActivity(intent);

			}
		});

		btnTeacherNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!Global.checkPower("m008")) {
					Toast.makeText(getActivity(), "您还没有开通此功能",
							Toast.LENGTH_LONG).show();
				} else {
					// alertDateDialog checks the notice text and asks for a date before sendMsg
					// posts it.
					alertDateDialog();
				}

			}
		});

		// This button and textViewMore below share the m006 check and both open
		// TeacherShareActivity.
		btnShareStudy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!Global.checkPower("m006")) {
					Toast.makeText(getActivity(), "您还没有开通此功能",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(getActivity(),
							TeacherShareActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});

		textViewMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!Global.checkPower("m006")) {
					Toast.makeText(getActivity(), "您还没有开通此功能",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(getActivity(),
							TeacherShareActivity.class);
					getActivity().startActivity(intent);
				}

			}
		});
	}

	/**
	 * Asks the input method to show the keyboard for v, then toggles it with HIDE_NOT_ALWAYS.
	 */
	private void showInputWindow(View v) {

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(v, 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Refreshes the header from Global.userLoginInfo; if that is null, nothing on screen changes.
	 * It is called at start-up and again after EditChildActivity returns RESULT_OK.
	 */
	private void getChildInfo() {

		Button btnTeacher = (Button) getActivity().findViewById(R.id.button2);
		Button btnHistory = (Button) getActivity().findViewById(R.id.button3);

		if (Global.userLoginInfo != null) {
			TextView textViewBabyName = (TextView) getActivity().findViewById(
					R.id.textViewBabyName);
			TextView textViewBabySex = (TextView) getActivity().findViewById(
					R.id.textViewBabySex);
			TextView textViewBabyBirth = (TextView) getActivity().findViewById(
					R.id.textViewBabyBirth);
			TextView textViewBabyAddr = (TextView) getActivity().findViewById(
					R.id.textViewBabyAddr);
			TextView textViewBabySchool = (TextView) getActivity()
					.findViewById(R.id.textViewBabySchool);
			TextView textViewBabyClass = (TextView) getActivity().findViewById(
					R.id.textViewBabyClass);

			final ImageView imageViewChildPhoto = (ImageView) getActivity()
					.findViewById(R.id.imageViewBabyPhoto);

			String iStudyNumber = "";
			// A null cCode leaves the student number empty, so the class line ends with the label
			// and no number.
			if (Global.userLoginInfo.getcCode() != null) {
				iStudyNumber = Global.userLoginInfo.getcCode();
			}

			textViewBabyName.setText(Global.userLoginInfo.getUserName());
			textViewBabySex.setText(Global.userLoginInfo.getcMobile());
			textViewBabyBirth.setText(Global.userLoginInfo.getcBirth());
			textViewBabyAddr.setText(Global.userLoginInfo.getcAddr());
			textViewBabySchool.setText(Global.userLoginInfo.getKindName());
			textViewBabyClass.setText(Global.userLoginInfo.getClassName()
					+ "    学号：" + iStudyNumber);

			try {
				// The media host and the logo path are joined first and then URL-decoded, so
				// escapes in the stored path are turned back into plain characters; for example
				// "a%20b+c.jpg" becomes "a b c.jpg", since URLDecoder also turns '+' into a space.
				String logoUrl = URLDecoder.decode(Global.mediaAddr+Global.userLoginInfo.getLogoUrl(), "UTF-8");

				// loadImage may return a bitmap at once, which is shown directly; otherwise the
				// callback arrives later and falls back to R.drawable.d10_3 when it gets null. An
				// immediate null leaves the current image unchanged.
				Bitmap bitmap = dcnImageLoader.loadImage(
						logoUrl,
						new OnImageCallback() {

							@Override
							public void refresh(Bitmap bitmap, String url) {
								if (bitmap != null) {
									imageViewChildPhoto.setImageBitmap(bitmap);
								} else {
									imageViewChildPhoto
											.setImageResource(R.drawable.d10_3);
								}
							}
						});

				if (bitmap != null)
					imageViewChildPhoto.setImageBitmap(bitmap);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Posts the notice text from editText1, with Global.iChildID as userId and the chosen date.
	 * The text is cleared only when the server returns result 0; any other result shows the server
	 * message and passes the code to CheckError.
	 */
	private void sendMsg(String cDate) {
		waitDialog = Global.showWaitDlg(getActivity(), "正在提交数据，请耐心等待");

		RequestParams requestParams = new RequestParams();

		Map<String, String> paramPostMap = new HashMap<String, String>();
		paramPostMap.put("action", "childNotice");
		paramPostMap.put("cContent", editText1.getText().toString());
		paramPostMap.put("userId", Integer.toString(Global.iChildID));
		paramPostMap.put("cDate", cDate);

		DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr + "Session="
				+ Global.sessionId + "&Time=" + requestParams.getTime()
				+ "&Hash=" + requestParams.getHash(), paramPostMap, "utf-8",
				15000, null, new OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int error, Exception e) {
						Toast.makeText(getActivity(), "网络不给力",
								Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(getActivity(), error, e);
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String url) {

						try {
							Gson gson = new Gson();
							JSResult jsResult = gson.fromJson(url,
									JSResult.class);
							if (jsResult.getResult() == 0) {
								editText1.setText("");
								waitDialog.dismiss();
								Global.showMsgDlg(getActivity(), "发送成功");
							} else {
								Global.showMsgDlg(getActivity(),
										jsResult.getMsg());
								CheckError.handleSvrErrorCode(getActivity(),
										jsResult.getResult(), jsResult.getMsg());
								waitDialog.dismiss();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "网络不给力",
									Toast.LENGTH_LONG).show();
							waitDialog.dismiss();
						}
					}

				});
	}

	/**
	 * The emptiness check does not trim, so text made only of spaces passes and is sent as it is.
	 */
	private void alertDateDialog() {

		if (editText1.getText().toString().equals("")) {
			Toast.makeText(getActivity(), "请填写注意事项内容", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		final List<String> dates = new ArrayList<String>();

		Calendar calendar = Calendar.getInstance();
		String strToday = DateUtils.format(calendar.getTime(), "yyyy-MM-dd");

		// Calendar.add rolls across month and year ends, e.g. the 31st of a month yields the 1st
		// of the next.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		String strTmr = DateUtils.format(calendar.getTime(), "yyyy-MM-dd");

		dates.add(strToday);
		dates.add(strTmr);

		// items and dates are parallel lists: position 0 pairs the first label with today's date,
		// and position 1 pairs the second with tomorrow's.
		final String[] items = new String[] { "现在", "明天" };
		new AlertDialog.Builder(getActivity()).setTitle("提醒时间")
				.setItems(items, new DialogInterface.OnClickListener() {// 添加列表
							@Override
							public void onClick(DialogInterface dialog,
									int position) {
								try {

									String dateStr = dates.get(position);
									sendMsg(dateStr);

									dialog.dismiss();

								} catch (Exception e) {
									e.printStackTrace();
									Global.showMsgDlg(getActivity(), "数据解码失败!");
								}

							}

						}).show();
	}

	/**
	 * Opens a shared item by its type. Type 2 is an image, types 3 and 4 are loaded into a file
	 * before playback. Any other type does nothing.
	 */
	public void openMedia(ShareStudyList shareStudyList) {

		// For images, "image" is the full file URL. "showImage" is a path under
		// ShareMediaUtil.IMAGE_PATH_M() named by the MD5 of the same URL with "150/" inserted
		// before the file name; e.g. cFileUrl "s/" and cFileName "x.jpg" hash mediaAddr +
		// "s/150/x.jpg".
		if (shareStudyList.getiType() == 2) {

			String url = Global.mediaAddr + shareStudyList.getcFileUrl()
					+ shareStudyList.getcFileName();

			Intent intent = new Intent(getActivity(), ImageViewActivity.class);
			intent.putExtra("image", url);
			String MD5Image = MD5Util.createMD5(Global.mediaAddr
					+ shareStudyList.getcFileUrl() + "150/"
					+ shareStudyList.getcFileName());
			intent.putExtra("showImage",
					ShareMediaUtil.IMAGE_PATH_M() + MD5Image);
			intent.putExtra("type", "http");
			getActivity().startActivity(intent);

		} else if (shareStudyList.getiType() == 3 || shareStudyList.getiType() == 4) {

			String url = Global.mediaAddr + shareStudyList.getcFileUrl()
					+ shareStudyList.getcFileName();

			// loadFile returns a path right away when it has one, and otherwise null with the path
			// delivered later through refresh; either path starts playback, and a null path from
			// either plays nothing.
			String filePath = shareFileLoader.loadFile(url, new OnFileDoneCallback() {
				
				@Override
				public void refresh(String filePath, String url) {
					if(filePath != null)
						voicePlay(filePath);
				}
			});
			
			if(filePath != null)
				voicePlay(filePath);
		}
	}
	
	DcnFileLoader shareFileLoader;
	/**
	 * Uses the fragment's own startActivity and passes the local file path to VideoActivity as
	 * "filename".
	 */
	private void voicePlay(String filePath){
		Intent intent = new Intent(getActivity(),VideoActivity.class);
		intent.putExtra("filename",filePath);
		startActivity(intent);
	}

	/**
	 * Requests the first page of 30 shared items and shows only those whose iType is not 1. A
	 * reply that fails to parse is only logged, so the grid keeps its previous adapter state.
	 */
	private void getShareStudy() {

		RequestParams requestParams = new RequestParams();

		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
				+ "action=getShareList&Session=" + Global.sessionId + "&Time="
				+ requestParams.getTime() + "&Hash=" + requestParams.getHash()
				+ "&isCollection=0&rows=30&page=1&type=1&ID=0",
				new OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int error, Exception e) {
						Toast.makeText(getActivity(), "网络不给力",
								Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(getActivity(), error, e);
					}

					@Override
					public void onDone(String url) {

						try {
							
							Gson gson = new Gson();
							
							jsShareStudyResult = gson.fromJson(url,JSShareStudyResult.class);

							if(jsShareStudyResult.getResult() == 0){
								
								List<ShareStudyList> shareStudyLists = new ArrayList<ShareStudyList>();
								
								for (ShareStudyList shareStudyList : jsShareStudyResult.getRows()) {
									if (shareStudyList.getiType() != 1) {
										shareStudyLists.add(shareStudyList);
									}
									// Checked after each add, so the loop stops as soon as the
									// ninth kept item is added and shows textViewMore. When fewer
									// than nine items survive, textViewMore keeps whatever
									// visibility the layout gave it.
									if (shareStudyLists.size() >= 9) {
										textViewMore.setVisibility(View.VISIBLE);
										break;
									}
								}
								shareStudyAdapter.setData(shareStudyLists);
								gridView1.setAdapter(shareStudyAdapter);
								
							}else{
								Toast.makeText(getActivity(), "网络不给力",Toast.LENGTH_LONG).show();
								CheckError.handleSvrErrorCode(getActivity(), jsShareStudyResult.getResult(), jsShareStudyResult.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; super is still called for every result.
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver resolver = getActivity().getContentResolver();
			resolverResult(data, resolver, requestCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void resolverResult(Intent data, ContentResolver cr,
			int requestCode) {
		// 2001 is the only request code handled here; every other code is ignored.
		switch (requestCode) {
		case 2001:
			getChildInfo();
			break;
		}
	}

	/**
	 * Hides whole sections whose code Global.checkIsVisible rejects. This is separate from
	 * checkPower, which gates only the clicks on sections that stay visible. m006 hides both the
	 * share grid's scroll view and its title row.
	 */
	private void checkIsVisiable() {

		// 分享学习
		if (!Global.checkIsVisible("m006")) {
			scrollView1.setVisibility(View.GONE);
			rLShareTitle.setVisibility(View.GONE);
		}
		// 宝贝日志
		if (!Global.checkIsVisible("m007")) {
			linearLayoutDaily.setVisibility(View.GONE);
		}
		// 老师通知
		if (!Global.checkIsVisible("m008")) {
			linearLayoutNotice.setVisibility(View.GONE);
		}
		// 接送管理
		if (!Global.checkIsVisible("m009")) {
			btnPickupManege.setVisibility(View.GONE);
		}
		// 宝贝资料
		if (!Global.checkIsVisible("m010")) {
			btnUserInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
