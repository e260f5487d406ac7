/*
 * Shows the comments recorded for one day, chosen from a Sunday-to-Saturday row of seven radio
 * buttons. The shared Calendar today is the cursor: the week buttons, the date dialog and the
 * first load all move or set it, then call setDate to rebuild weekDays for its week and radioCheck
 * to tick the button for it. Ticking a button fires the group listener, which calls getTCList for
 * that button's day and fills the list from the server reply. sendData posts a comment set, and
 * onActivityResult writes text returned from another screen into the loaded list.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.TCRatingAdapter;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSResult;
import com.evnevo.parent.model.JSTCResult;
import com.evnevo.parent.model.TCList;
import com.evnevo.parent.util.DateUtils;
import com.evnevo.parent.util.NoScrollListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCActivity extends MyBaseActivity {

	private AlertDialog waitDialog;
	private JSTCResult jsTCResult;
	private List<TCList> tcList;
	private TCRatingAdapter tcRatingAdapter;
	private NoScrollListView lvTC;

	private Button btnBack;
	private TextView tvTips, textViewDate, tvTitle;

	private int iChildId = -1;
	private String cDate = "";
	private String cName = "";

	private ImageButton btnNext, btnPrev;
	private Button btnDate;
	/**
	 * The cursor day; it keeps the time of day set in initDate, and every entry of weekDays copies
	 * that time.
	 */
	private Calendar today = Calendar.getInstance();
	private RadioGroup radioGroup;
	private RadioButton radioBtn0;
	private RadioButton radioBtn1;
	private RadioButton radioBtn2;
	private RadioButton radioBtn3;
	private RadioButton radioBtn4;
	private RadioButton radioBtn5;
	private RadioButton radioBtn6;
	/**
	 * Seven dates, index 0 Sunday through 6 Saturday, each at the cursor's time of day; rebuilt by
	 * setDate.
	 */
	private List<Date> weekDays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tc);
		iChildId = getIntent().getIntExtra("id", -1);
		cDate = getIntent().getStringExtra("date");
		cName = getIntent().getStringExtra("name");
		btnBack = (Button) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.comm_top_title);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TCActivity.this.finish();
			}
		});
		lvTC = (NoScrollListView) findViewById(R.id.lvTC);
		tvTips = (TextView) findViewById(R.id.tvTips);
		tcRatingAdapter = new TCRatingAdapter(this);
		initDate();
	}

	private void initDate() {

		today.setTime(new Date());
		btnPrev = (ImageButton) findViewById(R.id.imageButton1);
		btnNext = (ImageButton) findViewById(R.id.imageButton2);
		btnDate = (Button) findViewById(R.id.button1);
		textViewDate = (TextView) findViewById(R.id.textView1);
		radioGroup = (RadioGroup) findViewById(R.id.course_tab);
		radioBtn0 = (RadioButton) findViewById(R.id.course_radio0);
		radioBtn1 = (RadioButton) findViewById(R.id.course_radio1);
		radioBtn2 = (RadioButton) findViewById(R.id.course_radio2);
		radioBtn3 = (RadioButton) findViewById(R.id.course_radio3);
		radioBtn4 = (RadioButton) findViewById(R.id.course_radio4);
		radioBtn5 = (RadioButton) findViewById(R.id.course_radio5);
		radioBtn6 = (RadioButton) findViewById(R.id.course_radio6);

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the cursor exactly seven days, so the same weekday stays selected in the
				// new week.
				today.add(Calendar.WEEK_OF_YEAR, -1);
				textViewDate.setText(DateUtils.format(today.getTime(),
						"yyyy年MM月dd日"));
				setDate(today);
				radioCheck();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				today.add(Calendar.WEEK_OF_YEAR, 1);
				textViewDate.setText(DateUtils.format(today.getTime(),
						"yyyy年MM月dd日"));
				setDate(today);
				radioCheck();
			}
		});

		btnDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TCActivity.this);
				View dialogView = View.inflate(TCActivity.this,
						R.layout.date_dialog, null);
				final DatePicker datePicker = (DatePicker) dialogView
						.findViewById(R.id.date_picker);
				builder.setView(dialogView);
				datePicker.init(today.get(Calendar.YEAR),
						today.get(Calendar.MONTH),
						today.get(Calendar.DAY_OF_MONTH), null);
				builder.setTitle("选取时间");
				builder.setPositiveButton("确  定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								StringBuffer sb = new StringBuffer();
								// DatePicker months count from 0, hence the +1 for the label while
								// today takes the raw month below.
								sb.append(String.format("%d年%02d月%02d日",
										datePicker.getYear(),
										datePicker.getMonth() + 1,
										datePicker.getDayOfMonth()));
								textViewDate.setText(sb);
								// Only the date fields change, so the cursor keeps its time of day
								// and still matches one weekDays entry exactly after setDate.
								today.set(Calendar.YEAR, datePicker.getYear());
								today.set(Calendar.MONTH, datePicker.getMonth());
								today.set(Calendar.DATE,
										datePicker.getDayOfMonth());
								setDate(today);
								radioCheck();
								dialog.cancel();
							}
						});
				builder.create().show();
			}
		});
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// clearCheck also lands here with checkedId -1; no branch matches, so the
						// cursor date itself is loaded.
						Date date = today.getTime();
						if (checkedId == radioBtn6.getId()) {
							date = weekDays.get(6);
						} else if (checkedId == radioBtn0.getId()) {
							date = weekDays.get(0);
						} else if (checkedId == radioBtn1.getId()) {
							date = weekDays.get(1);
						} else if (checkedId == radioBtn2.getId()) {
							date = weekDays.get(2);
						} else if (checkedId == radioBtn3.getId()) {
							date = weekDays.get(3);
						} else if (checkedId == radioBtn4.getId()) {
							date = weekDays.get(4);
						} else if (checkedId == radioBtn5.getId()) {
							date = weekDays.get(5);
						}
						// The label follows the day just loaded, not the cursor, so ticking
						// another weekday changes the text while today stays put.
						getTCList(date);
						textViewDate.setText(DateUtils
								.format(date, "yyyy年MM月dd日"));
					}
				});
		textViewDate.setText(DateUtils.format(today.getTime(), "yyyy年MM月dd日"));

		setDate(today);
		radioCheck();
	}

	private List<Date> setDate(Calendar today) {
		List<Date> date = new ArrayList<Date>();
		// Works on a copy so the cursor itself is not moved to Sunday.
		Calendar c = (Calendar) today.clone();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		// Reading a field makes the calendar compute its fields with the new first day before
		// DAY_OF_WEEK is set; this value and getFirstDayOfWeek's result are dropped.
		c.get(Calendar.WEEK_OF_YEAR);
		c.getFirstDayOfWeek();
		// Values 1 to 7 are Calendar.SUNDAY to SATURDAY; with a Wednesday cursor, entry 3 is the
		// cursor instant and entry 0 the Sunday before it.
		for (int i = 1; i < 8; i++) {
			c.set(Calendar.DAY_OF_WEEK, i);
			date.add(c.getTime());
		}
		weekDays = date;
		return date;
	}

	private void radioCheck() {
		radioGroup.clearCheck();
		for (int j = 0; j < weekDays.size(); j++) {
			// The exact millisecond compare can match only because every entry came from a clone
			// of today. Checking the button fires the group listener, which loads that day's
			// comments.
			if (weekDays.get(j).compareTo(today.getTime()) == 0) {
				// Index j ticks radioBtn j, so button 0 stands for Sunday and button 6 for
				// Saturday.
				switch (j) {
				case 0:
					radioBtn0.setChecked(true);
					break;
				case 1:
					radioBtn1.setChecked(true);
					break;
				case 2:
					radioBtn2.setChecked(true);
					break;
				case 3:
					radioBtn3.setChecked(true);
					break;
				case 4:
					radioBtn4.setChecked(true);
					break;
				case 5:
					radioBtn5.setChecked(true);
					break;
				case 6:
					radioBtn6.setChecked(true);
					break;
				}
			}
		}
	}

	private void getTCList(Date date) {
		// radioCheck's clearCheck loads the cursor date just before the checked day: one spinner
		if (waitDialog != null) {
			// A newer load closes the spinner of the one before, so at most one stays on screen;
			// each callback dismisses whatever dialog the field holds when it runs.
			waitDialog.dismiss();
		}
		waitDialog = Global.showWaitDlg(getActivity(), "加载中");
		final RequestParams params = new RequestParams();
		// Query string: session plus the time and hash from RequestParams, the first page of at
		// most 20 comments, and the day as yyyy-MM-dd.
		final String getTCStr = Global.serverAddr
				+ "action=GetStudentComment"
				+ "&Session="
				+ Global.sessionId
				+ "&Time="
				+ params.getTime()
				+ "&Hash="
				+ params.getHash()
				+ "&rows=20"
				+ "&page=1"
				+ "&dCommentDate="
				+ DateUtils.format(date, "yyyy-MM-dd");
		DcnHttpConnection.AsyncHttpGetStr(getTCStr,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int nExceptionType, Exception e) {
						Log.e("GetNewInfo", String.valueOf(e.getMessage()));
						Toast.makeText(getActivity(), "网络不给力",
								Toast.LENGTH_LONG).show();
						CheckError
								.handleExceptionError(getActivity(),
										nExceptionType, e);
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String strRespone) {
						try {
							Gson gson = new Gson();
							jsTCResult = gson.fromJson(strRespone,
									JSTCResult.class);
							// A result of 0 means success; any other code or a parse failure
							// leaves the old rows on screen and only the spinner is closed.
							if (jsTCResult.getResult() == 0) {
								tcList = jsTCResult.getRows();
								tcRatingAdapter.setData(tcList);
								lvTC.setAdapter(tcRatingAdapter);
								tcRatingAdapter.notifyDataSetChanged();
								// The tip text is shown only when the day has no comments.
								if(jsTCResult.getRows().size() > 0){
									tvTips.setVisibility(View.GONE);
								}else{
									tvTips.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						waitDialog.dismiss();
					}
				});
	}

	/**
	 * Posts cJson with action SaveStudentComment as form fields, while session, time and hash go
	 * in the URL. It reports success with a toast, a server error with its message and CheckError,
	 * and a parse failure with a retry message, and every path closes the spinner.
	 */
	private void sendData(String cJson) {
		waitDialog = Global.showWaitDlg(TCActivity.this, "正在提交，请耐心等待");
		RequestParams params = new RequestParams();
		Map<String, String> cfgParams = new HashMap<String, String>();
		cfgParams.put("action", "SaveStudentComment");
		cfgParams.put("cJson", cJson);
		String strUrlHdr = Global.serverAddr + "Session=" + Global.sessionId
				+ "&Time=" + params.getTime() + "&Hash="
				+ params.getHash();
		DcnHttpConnection.AsyncHttpPostStr(strUrlHdr, cfgParams, "utf-8",
				15000, null,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
					@Override
					public void onError(int nExceptionType, Exception e) {
						Log.e("LoginAuth", String.valueOf(e.getMessage()));
						Global.showMsgDlg(TCActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(TCActivity.this,
								nExceptionType, e);
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String strRespone) {
						try {
							Gson gson = new Gson();
							JSResult jsResult = gson.fromJson(strRespone,
									JSResult.class);
							if (jsResult.getResult() == 0) {
								Toast.makeText(getApplicationContext(),
										"提交成功！", Toast.LENGTH_LONG).show();
								waitDialog.dismiss();
							} else {
								Global.showMsgDlg(TCActivity.this,
										jsResult.getMsg());
								CheckError.handleSvrErrorCode(TCActivity.this,
										jsResult.getResult(), jsResult.getMsg());
								waitDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Global.showMsgDlg(TCActivity.this, "服务器解释失败，请重试！");
							waitDialog.dismiss();
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return for request 1000 is handled, and it relies on tcList already
		// holding a loaded day.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			String cText = data.getStringExtra("comment");
			// Only the first row of type 5 takes the returned text; the loop then returns, and
			// with no such row nothing changes.
			for (int i = 0; i < tcList.size(); i++) {
				if (tcList.get(i).getiType() == 5) {
					tcList.get(i).setcDescription(cText);
					tcRatingAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}
}
