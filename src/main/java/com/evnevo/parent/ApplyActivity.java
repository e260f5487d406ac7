/*
 * Lets a parent file a leave application made of a date picked in a dialog, a reason, a time
 * option and a leave type. onCreate wires the controls, then starts two independent async GETs
 * that fill the time and type spinners; they may finish in either order, and each keeps its row
 * list in a field. Submitting reads the row at each spinner's selected position, so spinner items
 * must stay in the same order as those lists. A zero server result finishes the activity with
 * result code 100.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSCodeResult;
import com.evnevo.parent.model.JSLeaveTypeResult;
import com.evnevo.parent.model.JSResult;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyActivity extends MyBaseActivity {
	private Spinner spinnerType, spinnerTime;
	private Button buttonOK, buttonBack;
	private EditText editTextDate, editTextReason;
	private ArrayAdapter<String> typeAdapter, timeAdapter;
	/**
	 * Rows behind the type spinner; stays null until getLeaveTypeList gets a zero result, which
	 * the submit guard relies on.
	 */
	private List<JSLeaveTypeResult.LeaveTypeList> leaveTypeList;
	/**
	 * Rows behind the time spinner; stays null until getLeaveTimeList gets a zero result.
	 */
	private List<JSCodeResult.CodeList> codeList;
	private JSResult jsResult;
	private JSLeaveTypeResult jsLeaveTypeResult;
	private JSCodeResult jsCodeResult;
	private AlertDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		// Hides the status bar for this screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		spinnerType = (Spinner) findViewById(R.id.spinner2);
		spinnerTime = (Spinner) findViewById(R.id.spinner1);
		buttonOK = (Button) findViewById(R.id.buttonOK);
		buttonBack = (Button) findViewById(R.id.buttonInfo);
		editTextDate = (EditText) findViewById(R.id.editText1);
		editTextReason = (EditText) findViewById(R.id.editText2);
		// Touching the date field opens a date picker instead of typing. The listener returns true
		// for every action, so the field's own touch handling runs only through the explicit
		// onTouchEvent call below.
		editTextDate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN opens a dialog, so one tap shows one picker even though the
				// move and up events are consumed too.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ApplyActivity.this);
					View datevView = View.inflate(ApplyActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) datevView
							.findViewById(R.id.date_picker);
					builder.setView(datevView);
					// The picker starts at today's date on every opening, not at the date already
					// in the field.
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					datePicker.init(cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH), null);
					// 暂时屏蔽软键盘，处理触摸后恢复输入类型并把光标移到末尾
					int inType = editTextDate.getInputType();
					editTextDate.setInputType(InputType.TYPE_NULL);
					editTextDate.onTouchEvent(event);
					editTextDate.setInputType(inType);
					editTextDate.setSelection(editTextDate.getText().length());

					builder.setTitle("选取起始时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									StringBuffer sb = new StringBuffer();
									// DatePicker months are 0-based, hence the +1; month index 2
									// and day 5 end the text with "-03-05", zero-padded so the
									// text keeps a year-month-day shape.
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
									editTextDate.setText(sb);
									dialog.cancel();
								}
							});
					Dialog dialog = builder.create();
					dialog.show();

				}
				return true;
			}
		});
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// getSelectedItemPosition is -1 while a spinner has no items, so this guard covers
				// a loader still pending, one that failed, and a server that returned no rows. The
				// date and reason are not checked and may be sent empty.
				if (codeList == null || leaveTypeList == null
						|| spinnerTime.getSelectedItemPosition() < 0
						|| spinnerType.getSelectedItemPosition() < 0) {
					Global.showMsgDlg(ApplyActivity.this, "数据未加载完成，请稍后重试！");
					return;
				}
				// The wait dialog appears only past the guard, and each callback path below
				// dismisses it.
				waitDialog = Global.showWaitDlg(ApplyActivity.this, "正在提交，请耐心等待");
				RequestParams params = new RequestParams();
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("action", "leaveapply");
				postParams.put("cDate", editTextDate.getText().toString()
						.trim().replaceAll(" ", ""));
				postParams.put("cReason", editTextReason.getText().toString()
						.trim());
				// The spinner shows getcDesc, but the server gets getcCodeItem of the same row.
				postParams
						.put("iTime",
								codeList.get(
										spinnerTime.getSelectedItemPosition())
										.getcCodeItem());
				// jsLeaveTypeResult.getRows() is the list stored in leaveTypeList, so the index
				// picks the row whose getcName was shown and sends its numeric type id.
				postParams
						.put("iType",
								Integer.toString(jsLeaveTypeResult.getRows().get(
										spinnerType.getSelectedItemPosition())
										.getiTypeID()));
				DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr
						+ "Session=" + Global.sessionId + "&Time="
						+ params.getTime() + "&Hash=" + params.getHash(),
						postParams, "utf-8", 15000, null,
						new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

							@Override
							public void onError(int id, Exception ex) {
								Log.e("LoginAuth", String.valueOf(ex.getMessage()));
								Global.showMsgDlg(ApplyActivity.this, "网络通讯失败!");
								CheckError.handleExceptionError(
										ApplyActivity.this, id, ex);
								waitDialog.dismiss();
							}

							@Override
							public void onDone(String response) {
								try {
									Gson gson = new Gson();
									jsResult = gson.fromJson(response,
											JSResult.class);
									// On zero the activity closes with result code 100 for its
									// caller; otherwise it stays open so the user can change the
									// input and resend.
									if (jsResult.getResult() == 0) {
										waitDialog.dismiss();
										Intent intent = new Intent(
												ApplyActivity.this,
												AttenActivity.class);
										ApplyActivity.this.setResult(100,
												intent);
										ApplyActivity.this.finish();
									} else {
										Global.showMsgDlg(ApplyActivity.this,
												jsResult.getMsg());
										// Codes -107 and -102 also start a new login.
										CheckError.handleSvrErrorCode(
												ApplyActivity.this,
												jsResult.getResult(),
												jsResult.getMsg());
										waitDialog.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Global.showMsgDlg(ApplyActivity.this,
											"服务器解释失败，请重试！");
									waitDialog.dismiss();
								}
							}
						});

			}
		});
		// Both loaders start after the listeners are set, so a tap on OK before either returns
		// hits the guard instead of a null list.
		getLeaveTimeList();
		getLeaveTypeList();
	}

	/**
	 * Fetches the leave types once with no retry, so after a failure the type spinner stays empty
	 * and submitting keeps showing the not-loaded message until the activity is opened again.
	 */
	private void getLeaveTypeList() {
		RequestParams params = new RequestParams();
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
				+ "action=getLeaveType&Session=" + Global.sessionId + "&Time="
				+ params.getTime() + "&Hash=" + params.getHash(),
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int id, Exception ex) {
						Log.e("GetNewInfo", String.valueOf(ex.getMessage()));
						Global.showMsgDlg(ApplyActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(ApplyActivity.this, id,
								ex);
					}

					@Override
					public void onDone(String response) {
						try {
							Gson gson = new Gson();
							// Kept in a field because submit reads the type id from this parsed
							// result.
							jsLeaveTypeResult = gson.fromJson(response,
									JSLeaveTypeResult.class);
							if (jsLeaveTypeResult.getResult() == 0) {
								leaveTypeList = jsLeaveTypeResult.getRows();
								List<String> list = new ArrayList<String>();
								// Labels are added in row order, so spinner position i names
								// leaveTypeList row i.
								for (int i = 0; i < leaveTypeList.size(); i++) {
									list.add(leaveTypeList.get(i).getcName());
								}
								String[] mType = list
										.toArray(new String[list.size()]);
								typeAdapter = new ArrayAdapter<String>(
										ApplyActivity.this,
										android.R.layout.simple_spinner_item,
										mType);
								// 为适配器设置下拉样式
								typeAdapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								// 为Spinner绑定前面定义好的适配器

								spinnerType.setAdapter(typeAdapter);
							} else {
								Global.showMsgDlg(ApplyActivity.this,
										jsLeaveTypeResult.getMsg());
								CheckError.handleSvrErrorCode(
										ApplyActivity.this,
										jsLeaveTypeResult.getResult(),
										jsLeaveTypeResult.getMsg());
							}
						} catch (Exception e) {
							// A parse failure shows a message, and the type spinner stays empty.
							e.printStackTrace();
							Global.showMsgDlg(ApplyActivity.this,
									"服务器解释失败，请重试！");
						}
					}
				});
	}

	/**
	 * Fetches the time options as a code list selected by the cCat and cSubCat query values; like
	 * the type loader it reports errors but never retries.
	 */
	private void getLeaveTimeList() {
		RequestParams params = new RequestParams();
		DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
				+ "action=getCodeList&Session=" + Global.sessionId + "&Time="
				+ params.getTime() + "&Hash=" + params.getHash()
				+ "&cCat=ulead&cSubCat=Type", new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

			@Override
			public void onError(int id, Exception ex) {
				Log.e("GetNewInfo", String.valueOf(ex.getMessage()));
				Global.showMsgDlg(ApplyActivity.this, "网络通讯失败!");
				CheckError.handleExceptionError(ApplyActivity.this, id, ex);
			}

			@Override
			public void onDone(String response) {
				try {
					Gson gson = new Gson();
					jsCodeResult = gson.fromJson(response, JSCodeResult.class);
					if (jsCodeResult.getResult() == 0) {
						codeList = jsCodeResult.getRows();
						List<String> list = new ArrayList<String>();
						// Same ordering rule: spinner position i shows the description of codeList
						// row i.
						for (int i = 0; i < codeList.size(); i++) {
							list.add(codeList.get(i).getcDesc());
						}
						String[] mTime = list.toArray(new String[list.size()]);
						timeAdapter = new ArrayAdapter<String>(
								ApplyActivity.this,
								android.R.layout.simple_spinner_item, mTime);
						// 为适配器设置下拉样式
						timeAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// 为Spinner绑定前面定义好的适配器

						spinnerTime.setAdapter(timeAdapter);
					} else {
						// On a nonzero result codeList keeps its old value, null on the first
						// load, so submit stays blocked.
						Global.showMsgDlg(ApplyActivity.this,
								jsCodeResult.getMsg());
						CheckError
								.handleSvrErrorCode(ApplyActivity.this,
										jsCodeResult.getResult(),
										jsCodeResult.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Global.showMsgDlg(ApplyActivity.this, "服务器解释失败，请重试！");
				}
			}
		});
	}
}
