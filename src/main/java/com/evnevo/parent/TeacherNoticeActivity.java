/*
 * Shows the notices for the logged-in user and lets them post a new note for today or tomorrow.
 * onCreate wires the buttons and calls getNotice, which fetches up to ten rows by GET and binds
 * them to the pull-to-refresh list. The send button checks a permission first. alertDateDialog
 * then asks for a day and passes the chosen yyyy-MM-dd string to sendMsg. sendMsg POSTs the note
 * text and, on success, clears the input and calls getNotice again so the new entry is listed.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.NoticeAdapter;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSNoticeResult;
import com.evnevo.parent.model.JSResult;
import com.evnevo.parent.util.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherNoticeActivity extends MyBaseActivity {

	private PullToRefreshListView ptrNotice;
	private NoticeAdapter noticeAdapter;
	private JSNoticeResult jsNoticeResult;
	private List<JSNoticeResult.NoticeList> noticeList;
	private EditText editText1;
	private Button btnTeacherNotice, btnBack;
	private AlertDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_notice);
		// Keeps the keyboard hidden when the screen opens, and resizes the window instead of
		// panning it when the keyboard appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		noticeAdapter = new NoticeAdapter(this);
		btnTeacherNotice = (Button) getActivity().findViewById(R.id.button2);
		editText1 = (EditText) getActivity().findViewById(R.id.editText1);
		btnTeacherNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without the permission only a toast is shown; with it the dialog flow starts,
				// and that flow rejects empty text on its own.
				if(!Global.checkPower("m008")){//提醒权限
					Toast.makeText(getActivity(), "您还没有开通此功能",
							Toast.LENGTH_LONG).show();
				}else{
					alertDateDialog();
				}
			}
		});

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ptrNotice = (PullToRefreshListView) findViewById(R.id.ptr_notice);

		getNotice();
	}

	private void getNotice() {
		RequestParams params = new RequestParams();
		// notes are sent for today or tomorrow
		Calendar end = Calendar.getInstance();
		// Calendar.add rolls over month and year boundaries, so dEndDate is always the day after
		// today in yyyy-MM-dd form.
		end.add(Calendar.DATE, 1);
		// Session, Time and Hash come from a new RequestParams built for this request. Only page
		// one with ten rows is requested, and this screen has no paging.
		String url = Global.serverAddr + "action=childNoticeList&"
				+ "Session=" + Global.sessionId + "&" + "Time="
				+ params.getTime() + "&" + "Hash=" + params.getHash()
				+ "&rows=10&page=1&dStartDate=2013-10-12&dEndDate=" + DateUtils.format(end.getTime(), "yyyy-MM-dd") + "&iUserID=" + Global.userLoginInfo.getUserId(); 

		DcnHttpConnection.AsyncHttpGetStr(url,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int reason, Exception e) {
						// String.valueOf logs a null exception message as text instead of passing
						// null to Log.e.
						Log.e("GetNewInfo", String.valueOf(e.getMessage()));
						Global.showMsgDlg(TeacherNoticeActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(TeacherNoticeActivity.this, reason, e);
					}

					@Override
					public void onDone(String result) {
						try {
							Gson gson = new Gson();
							jsNoticeResult = gson.fromJson(result,
									JSNoticeResult.class);
							// A result of 0 is success. Any other code shows the server's message
							// and passes that code to CheckError.
							if (jsNoticeResult.getResult() == 0) {
								noticeList = jsNoticeResult.getRows();
								noticeAdapter.setData(noticeList);
								// setAdapter runs on every successful load, including the reload
								// that sendMsg triggers.
								ptrNotice.setAdapter(noticeAdapter);
								noticeAdapter.notifyDataSetChanged();
							} else {
								Global.showMsgDlg(TeacherNoticeActivity.this,
										jsNoticeResult.getMsg());
								CheckError.handleSvrErrorCode(TeacherNoticeActivity.this,
										jsNoticeResult.getResult(),
										jsNoticeResult.getMsg());
							}
						} catch (Exception e) {
							// A JSON parse failure, or a null body that fails at getResult, is
							// only printed, and the user sees no message.
							e.printStackTrace();
						}
					}
				});
	}

	private void alertDateDialog() {
		// Only text that is exactly empty is rejected before the dialog opens.
		if (editText1.getText().toString().equals("")) {
			Toast.makeText(getActivity(), "请填写注意事项内容", Toast.LENGTH_SHORT)
					.show();
		} else {
			final List<String> dateList = new ArrayList<String>();
			Calendar calendar = Calendar.getInstance();
			String dateToday = DateUtils.format(calendar.getTime(), "yyyy-MM-dd");
			calendar.add(Calendar.DATE, 1);
			String dateTm = DateUtils.format(calendar.getTime(), "yyyy-MM-dd");

			// dateList and dateItem are parallel arrays. The dialog item at index which maps to
			// the date at the same index: 0 for today and 1 for tomorrow.
			dateList.add(dateToday);
			dateList.add(dateTm);

			final String[] dateItem = { "现在", "明天" };
			new AlertDialog.Builder(getActivity()).setTitle("提醒时间")
					.setItems(dateItem, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String dateSelect;
							try {
								// which comes from the two dialog items, so here it is 0 or 1.
								dateSelect = dateList.get(which);
								sendMsg(dateSelect);
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								Global.showMsgDlg(getActivity(), "数据解码失败!");
							}
						}
					}).show();
		}
	}

	private void sendMsg(String date) {
		// The wait dialog is kept in a field, and every callback path below dismisses it.
		waitDialog = Global.showWaitDlg(getActivity(), "正在提交数据，请耐心等待");
		RequestParams params = new RequestParams();
		// Unlike getNotice, this request sends the action in the POST body, not in the query
		// string.
		String url = Global.serverAddr + "Session=" + Global.sessionId + "&"
				+ "Time=" + params.getTime() + "&" + "Hash=" + params.getHash();
		Map<String, String> payload = new HashMap<String, String>();
		payload.put("action", "childNotice");
		payload.put("cContent", editText1.getText().toString());
		// The note is addressed by Global.iChildID, not by the login user id that getNotice uses
		// for listing.
		payload.put("userId", Integer.toString(Global.iChildID));
		payload.put("cDate", date);

		DcnHttpConnection.AsyncHttpPostStr(url, payload, "utf-8", 15000, null,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int iReason, Exception e) {
						Toast.makeText(getActivity(), "网络不给力",
								Toast.LENGTH_LONG).show();
						CheckError.handleExceptionError(getActivity(), iReason, e);
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String sResult) {
						try {
							Gson gson = new Gson();
							JSResult jsResult = gson.fromJson(sResult,
									JSResult.class);
							if (jsResult.getResult() == 0) {
								// Because the field is cleared before the reload, sending again
								// fails the empty-text check until new text is typed.
								editText1.setText("");
								waitDialog.dismiss();
								Global.showMsgDlg(getActivity(), "发送成功");
								getNotice();
							} else {
								Global.showMsgDlg(getActivity(), jsResult.getMsg());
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
}
