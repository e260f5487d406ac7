/*
 * Shows a six-week attendance calendar for one month. It builds its 42 day cells once and
 * refreshes their data whenever the shown month changes. The previous and next arrows and a date
 * dialog all move the shared calStartDate back to the week start on or before the first of the
 * month, then recompute the startDate to endDate window. setNoteSum fetches attendance records for
 * that window and chains to setApplyDate for leave applications, which normally ends in
 * updateCalendar repainting every cell from both lists. Tapping a cell opens a dialog with that
 * date's clock times, status descriptions and any leave application, and a result code of 100 from
 * ApplyActivity triggers a reload.
 */
package com.evnevo.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.model.ApplyList;
import com.evnevo.parent.model.JSApplyResult;
import com.evnevo.parent.model.JSAttenResult;
import com.evnevo.parent.util.DateUtils;
import com.evnevo.parent.util.DateWidgetDayCell;
import com.evnevo.parent.util.DateWidgetDayHeader;
import com.evnevo.parent.util.DayStyle;
import com.evnevo.parent.util.UIUtil;
import com.evnevo.parent.util.datePicker.DateDialog;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class AttenActivity extends Activity {

	/**
	 * The 42 day cells in grid order, filled by generateCalendarRow; updateCalendar walks them one
	 * day per cell, so index 0 always gets the date held in calStartDate.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	/**
	 * Replaced in onCreate by GetTodayDate, a copy at midnight with Monday as first weekday; used
	 * to flag the cell for today.
	 */
	private Calendar calToday = Calendar.getInstance(); // 今日
	/**
	 * Scratch cursor for updateCalendar, reset to calStartDate and advanced one day per cell.
	 */
	private Calendar calCalendar = Calendar.getInstance(); // 当前日历

	/**
	 * The tapped date; a time of 0 ms means no selection, which is why every month change resets
	 * it to 0.
	 */
	private Calendar calSelected = Calendar.getInstance();
	/**
	 * Top-left date of the grid, the week start on or before the first of the shown month. Being
	 * static, it is shared by every instance of this activity.
	 */
	public static Calendar calStartDate = Calendar.getInstance();
	/**
	 * Zero-based month as in Calendar.MONTH, kept in step with calStartDate by
	 * UpdateStartDateForMonth and wrapped at -1 and 12 by the arrow listeners.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	/**
	 * UpdateStartDateForMonth only handles MONDAY and SUNDAY here.
	 */
	private int iFirstDayOfWeek  = Calendar.MONDAY;

	private int Calendar_Width = 0;
	private int Cell_Width = 0;
	private int Cell_Height = 0;
	/**
	 * Defaults, overwritten in onCreate with the real display size before any cell is built.
	 */
	private int screenWidth = 480;
	private int screenHeight = 800;

	private ProgressDialog loadingDialog = null;

	/**
	 * Read by day offset on each month change to set dayvalue.
	 */
	private Hashtable<Integer, Integer> calendarHashtable = new Hashtable<Integer, Integer>();
	private int dayvalue = -1;

	private LinearLayout layContent;
	private ImageView btnPreMonth;
	private ImageView btn_next_month;
	private LinearLayout calendarLinearLayout;
	private TextView arrangeText;
	private Calendar startDate;
	private Calendar endDate;
	private LinearLayout arrangeLayout;
	private ImageView selectDateImageView;
	private TextView textViewTitle;
	private TextView topYearTextView;
	private TextView topMonthTextView;
	private Button buttonApply;
	private Button buttonBack;
	
	/**
	 * Replaced wholesale on each successful attendance response; read by updateCalendar and by the
	 * cell click dialog.
	 */
	private ArrayList<JSAttenResult.AttenList> attenList = new ArrayList<JSAttenResult.AttenList>();	// 考勤数据
	/**
	 * Replaced wholesale on each successful leave-detail response.
	 */
	private ArrayList<ApplyList> applyList = new ArrayList<ApplyList>();	// 考勤请假申请数据
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atten);
		
		textViewTitle=(TextView)findViewById(R.id.textViewTitle);
		textViewTitle.setText("考勤信息");
		buttonApply=(Button)findViewById(R.id.buttonOk);
		buttonBack=(Button)findViewById(R.id.button1);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		buttonApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The apply screen opens only when the user has power "m010"; otherwise a toast
				// says the feature is not enabled.
				if (Global.checkPower("m010") == false) {
					Toast.makeText(AttenActivity.this, "您还没有开通此功能", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(AttenActivity.this, ApplyActivity.class);
					// Request code 100; onActivityResult reloads the month when the result code is
					// 100.
					startActivityForResult(intent, 100);
				}
			}
		});

		calendarLinearLayout = (LinearLayout) findViewById(R.id.calendarLinearLayout);

		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽（像素，如：480px）
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高（像素，如：800p）
		this.Calendar_Width = screenWidth;
		// Seven columns across the screen less 10 px, e.g. (480 - 10) / 7 = 67 px per cell.
		this.Cell_Width = (Calendar_Width - 10) / 7;
		// 23/32 of the screen height split over six rows with integer division, e.g. 800 * 23 / 32
		// / 6 = 95 px.
		this.Cell_Height = screenHeight * 23 / 32 / 6;

		topYearTextView = (TextView) findViewById(R.id.topYearTextView);
		topMonthTextView = (TextView) findViewById(R.id.topMonthTextView);

		selectDateImageView = (ImageView) findViewById(R.id.selectDateImageView);
		selectDateImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDate();
			}
		});

		topYearTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDate();
			}
		});
		topMonthTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDate();
			}
		});

		btnPreMonth = (ImageView) findViewById(R.id.btn_pre_month);
		btn_next_month = (ImageView) findViewById(R.id.btn_next_month);

		btnPreMonth.setOnClickListener(new Pre_MonthOnClickListener());
		btn_next_month.setOnClickListener(new Next_MonthOnClickListener());
		
		// Anchors calStartDate at the current month, since no selection exists yet, and fills the
		// year and month header before the grid is built.
		calStartDate = getCalendarStartDate();
		
		// Builds the header row and all 42 cells once; later month changes reuse them and only
		// reset their data.
		calendarLinearLayout.addView(generateCalendarMain());

		LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		
		ScrollView scloller = new ScrollView(this);
		arrangeLayout = createLayout(LinearLayout.VERTICAL);
		arrangeLayout.setPadding(5, 2, 0, 0);
		arrangeText = new TextView(this);
		
		calendarLinearLayout.setBackgroundColor(Color.WHITE);
		arrangeText.setTextColor(Color.BLACK);
		arrangeText.setTextSize(18);
		arrangeLayout.addView(arrangeText);
		
		// Computed apart from calStartDate but with the same Monday-first rule, so for the current
		// month both land on the same grid day.
		startDate = GetStartDate();
		calToday = GetTodayDate();
		// 41 days after startDate, the date of the last of the 42 cells.
		endDate = GetEndDate(startDate);
		
		scloller.addView(arrangeLayout, linearLayoutParam);

		calendarLinearLayout.addView(scloller);
		
		// Whole days from the grid start to today, e.g. 9 when today is the tenth cell; used only
		// as a key into calendarHashtable.
		int numIndex = GetNumFromDate(calToday, startDate);
		if (calendarHashtable != null && calendarHashtable.containsKey(numIndex)) {
			dayvalue = calendarHashtable.get(numIndex);
		}
		
		// Starts the attendance fetch, which in turn fetches leave details and repaints the grid.
		setNoteSum();

		checkIsVisiable();
	}


	/**
	 * Shows a progress dialog only when none is showing, so repeated calls do not stack dialogs.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = ProgressDialog.show(this, "", "同步中...");
		}
	}

	private void hideLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Lets the user jump to a month picked in DateDialog, then reloads that month's data.
	 */
	private void selectDate() {
		new DateDialog(AttenActivity.this, new DateDialog.DateDialogListener() {
			
			@Override
			public void onClick(String date) {
				// The string is split on '-': the first part is the year and the second the month
				// counted from 1, so a month part of 5 becomes Calendar month 4.
				String[] start = date.split("-");
				// Clears the selection so the new month shows no highlighted cell.
				calSelected.setTimeInMillis(0);
				iMonthViewCurrentYear = Integer.parseInt(start[0]);
				iMonthViewCurrentMonth = Integer.parseInt(start[1]);
				iMonthViewCurrentMonth = iMonthViewCurrentMonth - 1 ;
				calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
				calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
				calStartDate.set(Calendar.DAY_OF_MONTH, 1);	// use for the first date on month
				calStartDate.set(Calendar.HOUR_OF_DAY, 0);	
				calStartDate.set(Calendar.MINUTE, 0);	
				calStartDate.set(Calendar.SECOND, 0);	
				calStartDate.set(Calendar.MILLISECOND, 0);	
				// Re-reads year and month, updates the header and steps calStartDate back to the
				// week start; the day set to 1 above makes that step start from the first.
				UpdateStartDateForMonth();
				
				
				// A clone, so later changes to the shared calStartDate do not move the fetch
				// window.
				startDate = (Calendar) calStartDate.clone();
				endDate = GetEndDate(startDate);
				
				int numIndex = GetNumFromDate(calToday, startDate);
				if (calendarHashtable != null && calendarHashtable.containsKey(numIndex)) {
					dayvalue = calendarHashtable.get(numIndex);
				}
				setNoteSum();
			}
		});
	}

	/**
	 * Steps the grid back one month, wrapping January to December of the previous year, then
	 * reloads.
	 */
	class Pre_MonthOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			arrangeText.setText("");
			calSelected.setTimeInMillis(0);
			iMonthViewCurrentMonth--; // 当前月减一
			if (iMonthViewCurrentMonth == -1) { // 如果当前月为一月
				iMonthViewCurrentMonth = 11; // 变为12月
				iMonthViewCurrentYear--; // 年减一
			}
			// Fixes the day at 1 so the grid start is computed from the first of the chosen month.
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);				// use for the first date on month
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth); // 更新日历为当前显示的月
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear); // 更新日历为当前显示的年
			calStartDate.set(Calendar.HOUR_OF_DAY, 0);	
			calStartDate.set(Calendar.MINUTE, 0);	
			calStartDate.set(Calendar.SECOND, 0);	
			calStartDate.set(Calendar.MILLISECOND, 0);	
			UpdateStartDateForMonth();

			startDate = (Calendar) calStartDate.clone();
			endDate = GetEndDate(startDate);

			
			int numIndex = GetNumFromDate(calToday, startDate);
			if (calendarHashtable != null && calendarHashtable.containsKey(numIndex)) {
				dayvalue = calendarHashtable.get(numIndex);
			}
			
			setNoteSum();
		}
	}

	/**
	 * Steps the grid forward one month, wrapping December to January of the next year, then
	 * reloads.
	 */
	class Next_MonthOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			arrangeText.setText("");
			calSelected.setTimeInMillis(0);
			iMonthViewCurrentMonth++; // 当前月加一
			if (iMonthViewCurrentMonth == 12) { // 如果当前月为12月
				iMonthViewCurrentMonth = 0; // 变为一月
				iMonthViewCurrentYear++; // 年加一
			}
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);				// use for the first date on month
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth); // 更新日历为当前显示的月
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear); // 更新日历为当前显示的年
			UpdateStartDateForMonth();
			startDate = (Calendar) calStartDate.clone();
			endDate = GetEndDate(startDate);

			if (calendarHashtable != null && calendarHashtable.containsKey(5)) {
				dayvalue =  calendarHashtable.get(5);
			}
			setNoteSum();
		}
	}

	/**
	 * Builds year/month/day without zero padding; MONTH is zero-based so 1 is added, e.g. the
	 * fifth of March ends in "/3/5".
	 */
	protected String GetDateShortString(Calendar calDate) {
		String datestr = "";
		int year = calDate.get(Calendar.YEAR);
		datestr += year + "/";
		int month = calDate.get(Calendar.MONTH) + 1;
		datestr += month + "/";
		int day = calDate.get(Calendar.DATE);
		datestr += day;
		return datestr;
	}

	/**
	 * Whole days from cal2 to cal1 after both clones are set to midnight, so times of day do not
	 * matter; negative when cal1 is earlier, and the inputs stay unchanged.
	 */
	private int GetNumFromDate(Calendar cal1, Calendar cal2) {
		Calendar cal = (Calendar) cal1.clone();
		Calendar temp = (Calendar) cal2.clone();

		setTimeToMidnight(cal);
		setTimeToMidnight(temp);

		long msDiff = cal.getTimeInMillis() - temp.getTimeInMillis();
		return millisecondsToDays(msDiff);
	}

	private int millisecondsToDays(long ms) {
		// The long division already drops any part of a day, so 36 hours gives 1 and the result is
		// the quotient truncated toward zero.
		return (int) Math.round(ms / (1000 * 60 * 60 * 24l));
	}

	private void setTimeToMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * New LinearLayout that fills the parent's width and wraps its height.
	 */
	private LinearLayout createLayout(int iOrientation) {
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParam);
		layout.setOrientation(iOrientation);
		return layout;
	}
	
	/**
	 * Seven weekday header cells at half a day cell's height, with text size scaled from 15 at a
	 * 480 px width; DayStyle.getWeekDay labels each column counting from iFirstDayOfWeek.
	 */
	private View generateCalendarHeader() {
		LinearLayout layHead = createLayout(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 7; i++) {
			DateWidgetDayHeader day = new DateWidgetDayHeader(this, Cell_Width, Cell_Height / 2, 15 * screenWidth / 480);
			day.setData(DayStyle.getWeekDay(i, iFirstDayOfWeek));
			layHead.addView(day);
		}
		return layHead;
	}

	/**
	 * Cell tap handler: gathers the tapped date's leave and attendance records and shows them in a
	 * dialog.
	 */
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		@Override
		public void OnClick(DateWidgetDayCell item) {
			calSelected = item.getDate();

			String date = DateUtils.format(calSelected.getTime(), "yyyy-MM-dd");
			String applyStatus = "";
			String applyType = "";
			String applyName = "";
			String amClockTime = "";
			String pmClockTime = "";
			String statusDescAM = "";
			String statusDescPM = "";
			// There is no break, so when several applications share the date the last one in the
			// list supplies the values.
			for (ApplyList apply : applyList) {
				if (date.equals(apply.getcDate())) {
					// Status 1, 2 and 3 map to pending, approved and rejected; any other value
					// leaves the status text empty.
					switch (apply.getiStatus()) {
					case 1:
						applyStatus = "未审批";
						break;
					case 2:
						applyStatus = "通过";
						break;
					case 3:
						applyStatus = "不通过";
						break;
					}
					applyType = apply.getcTypeDesc();
					applyName = apply.getcName();
				}
			}
			// Here too the last matching attendance record wins.
			for (JSAttenResult.AttenList atten : attenList) {
				if (date.equals(atten.getcDate())) {
					amClockTime = atten.getcAMInClockTime();
					pmClockTime = atten.getcPMOutClockTime();
					statusDescAM = atten.getcAMStatusDesc();
					statusDescPM = atten.getcPMStatusDesc();
				}
			}
			
			LayoutInflater factory = LayoutInflater.from(AttenActivity.this);
			View textEntryView = factory.inflate(R.layout.atten_detail_view, null);
			TextView dateDetail = (TextView)textEntryView.findViewById(R.id.textView4);
			TextView statusAM = (TextView)textEntryView.findViewById(R.id.textView5);
			TextView statusPM = (TextView)textEntryView.findViewById(R.id.textView14);
			TextView amClock = (TextView)textEntryView.findViewById(R.id.textView15);
			TextView pmClock = (TextView)textEntryView.findViewById(R.id.textView16);
			TextView applyName1 = (TextView)textEntryView.findViewById(R.id.textView8);
			TextView applyType1 = (TextView)textEntryView.findViewById(R.id.textView9);
			TextView applyStatus1 = (TextView)textEntryView.findViewById(R.id.textView10);
			LinearLayout applyLayout = (LinearLayout)textEntryView.findViewById(R.id.linearLayoutApply);

			dateDetail.setText(date);
			// strValue shows "无" for any field left empty because no record matched.
			statusAM.setText(strValue(statusDescAM));
			statusPM.setText(strValue(statusDescPM));
			amClock.setText(strValue(amClockTime));
			pmClock.setText(strValue(pmClockTime));
			applyName1.setText(applyName);
			applyType1.setText(applyType);
			applyStatus1.setText(applyStatus);
			// The application section is shown only when a matching application supplied a name.
			if(!applyName.equals("")){
				applyLayout.setVisibility(View.VISIBLE);
			}
			
			AlertDialog.Builder Deletedialog = new AlertDialog.Builder(AttenActivity.this);
			Deletedialog.setPositiveButton("关闭", null);
			Deletedialog.setView(textEntryView);
			Deletedialog.create().show();
		}
	};

	/**
	 * One row of seven day cells, each wired to mOnDayCellClick and appended to days so cell order
	 * matches date order.
	 */
	private View generateCalendarRow() {
		LinearLayout layDay = createLayout(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 7; i++) {
			// Text size scales from 25 at 480 px, e.g. 25 * 720 / 480 = 37 at 720 px with integer
			// division.
			DateWidgetDayCell dayCell = new DateWidgetDayCell(this, Cell_Width,
					Cell_Height,25 * screenWidth / 480);
			dayCell.setItemClick(mOnDayCellClick);
			days.add(dayCell);
			layDay.addView(dayCell);
		}
		return layDay;
	}

	private View generateCalendarMain() {
		layContent = createLayout(LinearLayout.VERTICAL);
		layContent.setBackgroundColor(Color.rgb(213, 213, 213));
		layContent.addView(generateCalendarHeader());
		// Cleared before the six rows add their cells, so days holds exactly 42.
		days.clear();
		for (int i = 0; i < 6; i++) {
			layContent.addView(generateCalendarRow());
		}
		return layContent;
	}
	
	private Calendar getCalendarStartDate() {
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);
		// With no selection (time 0) the grid starts from now, otherwise from the selected date.
		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}
		UpdateStartDateForMonth();
		return calStartDate;
	}

	/**
	 * Moves calStartDate back to the start of the week holding the first of its month, after
	 * storing the displayed month and year and updating the header.
	 */
	private void UpdateStartDateForMonth() {
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH); // 得到当前日历显示的月
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR); // 得到当前日历显示的年

		calStartDate.set(Calendar.DAY_OF_MONTH, 1); // 设置日历中月份的第1天
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);	
		calStartDate.set(Calendar.MINUTE, 0);	
		calStartDate.set(Calendar.SECOND, 0);	

		// Runs while calStartDate still lies in the shown month; after the step back it may lie in
		// the previous month.
		UpdateCurrentMonthDisplay();

		// 回退到所在周的第一天
		int iDay = 0;

		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so a month starting on Wednesday (4)
		// steps back 4 - 2 = 2 days, and a Sunday start gives -1, which becomes 6.
		if (iFirstDayOfWeek == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}

		// With Sunday first the difference is never negative, e.g. Saturday gives 7 - 1 = 6.
		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}

		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}
	
	
	/**
	 * Loads attendance for startDate to endDate; on success, server error or parse failure the
	 * chain continues to setApplyDate.
	 */
	private void setNoteSum() {		
		String cStartDate = DateUtils.format(startDate.getTime(), "yyyy-MM-dd");
		String cEndDate = DateUtils.format(endDate.getTime(), "yyyy-MM-dd");
		// Without a network nothing is requested and the cells are redrawn from the current lists.
		if (UIUtil.isNetWork(this)) {
			
			UIUtil.showLoading(AttenActivity.this,true);
			RequestParams params = new RequestParams();
			// Asks for up to 100 rows on page 1 for the window; Time and Hash come from the fresh
			// RequestParams.
			DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
					+ "action=attence&rows="
					+ 100
					+ "&page="
					+ 1
					+ "&dStartDate="
					+ cStartDate
					+ "&dEndDate="
					+ cEndDate
					+ "&Session="
					+ Global.sessionId
					+ "&Time="
					+ params.getTime()
					+ "&Hash="
					+ params.getHash(),
					new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
						// On a transport error the leave request is not made and the calendar is
						// redrawn from the current lists.
						@Override
						public void onError(int Res, Exception err) {
							UIUtil.hideLoading(AttenActivity.this);
							CheckError.handleExceptionError(AttenActivity.this, Res, err);
							updateCalendar();
						}

						@Override
						public void onDone(String rspStr) {
							try {

								System.out.print(rspStr);

								UIUtil.hideLoading(AttenActivity.this);
								Gson gson = new Gson();
								JSAttenResult result = gson.fromJson(rspStr,	JSAttenResult.class);
								// Result 0 is success and replaces attenList; any other code goes
								// to CheckError.handleSvrErrorCode and the previous list is kept.
								if (result.getResult() == 0) {
									attenList.clear();
									List<JSAttenResult.AttenList> list = result.getRows();
									HashMap<String , JSAttenResult.AttenList> map = new HashMap<String, JSAttenResult.AttenList>();
									for (JSAttenResult.AttenList attenList1 : list) {
										attenList.add(attenList1);
									}
								} else {
									CheckError.handleSvrErrorCode(AttenActivity.this,result.getResult(), result.getMsg());
								}
								// The leave request follows whether the attendance result
								// succeeded or carried an error code.
								setApplyDate();
							} catch (Exception e) {
								e.printStackTrace();
								// A parse failure or other exception still continues to the leave
								// request, so the grid gets repainted.
								setApplyDate();
							}
						}
					});
		} else {
			updateCalendar();
		}
	}
	
	/**
	 * Loads leave applications for the same window, then repaints; when no network is reported
	 * here, nothing is requested or repainted.
	 */
	private void setApplyDate() {
		String cStartDate = DateUtils.format(startDate.getTime(), "yyyy-MM-dd");
		String cEndDate = DateUtils.format(endDate.getTime(), "yyyy-MM-dd");
		if (UIUtil.isNetWork(this)) {
			RequestParams params = new RequestParams();
			DcnHttpConnection.AsyncHttpGetStr(Global.serverAddr
					+ "action=getLeaveDetail&rows="
					+ 100
					+ "&page="
					+ 1
					+ "&cStartDate="
					+ cStartDate
					+ "&cEndDate="
					+ cEndDate
					+ "&Session="
					+ Global.sessionId
					+ "&Time="
					+ params.getTime()
					+ "&Hash="
					+ params.getHash(),
					new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
						@Override
						public void onError(int Res, Exception err) {
							CheckError.handleExceptionError(AttenActivity.this, Res, err);
							updateCalendar();
						}

						@Override
						public void onDone(String rspStr) {
							try {

								
								Gson gson = new Gson();
								JSApplyResult result = gson.fromJson(rspStr, JSApplyResult.class);
								// Result 0 replaces applyList; otherwise the old list stays and
								// the error code is reported.
								if (result.getResult() == 0) {
									List<ApplyList> list = result.getRows();
									applyList.clear();
									for (ApplyList applyList1 : list) {
										applyList.add(applyList1);
									}
								} else {
									CheckError.handleSvrErrorCode(AttenActivity.this,result.getResult(), result.getMsg());
								}

								// Repaints all cells and gives focus to the selected one, if any.
								DateWidgetDayCell daySelected = updateCalendar();
								if (daySelected != null) {
									daySelected.requestFocus();
								}
							} catch (Exception e) {
								e.printStackTrace();
								updateCalendar();
							}
						}
					});
		}
	}

	/**
	 * Walks the 42 cells from calStartDate, one day per cell, setting the today, holiday,
	 * selection and record flags; returns the selected cell or null.
	 */
	private DateWidgetDayCell updateCalendar() {
		DateWidgetDayCell daySelected = null;
		boolean bSelected = false;
		// Time 0 means nothing is selected, so no cell is marked.
		final boolean bIsSelection = (calSelected.getTimeInMillis() != 0) ? true
				: false;
		final int iSelectedYear = calSelected.get(Calendar.YEAR);
		final int iSelectedMonth = calSelected.get(Calendar.MONTH);
		final int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH);
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
		for (int i = 0; i < days.size(); i++) {
			final int iYear = calCalendar.get(Calendar.YEAR);
			final int iMonth = calCalendar.get(Calendar.MONTH);
			final int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
			final int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);
			DateWidgetDayCell dayCell = days.get(i);

			boolean bToday = false;
			if (calToday.get(Calendar.YEAR) == iYear) {
				if (calToday.get(Calendar.MONTH) == iMonth) {
					if (calToday.get(Calendar.DAY_OF_MONTH) == iDay) {
						bToday = true;
					}
				}
			}
			
			boolean bHoliday = false;
			// Saturdays and Sundays count as holidays.
			if ((iDayOfWeek == Calendar.SATURDAY)
					|| (iDayOfWeek == Calendar.SUNDAY)) {
				bHoliday = true;
			}
			
			// January 1 is the only fixed date also treated as a holiday.
			if ((iMonth == Calendar.JANUARY) && (iDay == 1)) {				// 元旦节
				bHoliday = true;
			}
			
			bSelected = false;
			if (bIsSelection) {
				if ((iSelectedDay == iDay) && (iSelectedMonth == iMonth)
						&& (iSelectedYear == iYear)) {
					bSelected = true;
				}
			}
			dayCell.setSelected(bSelected);
			if (bSelected)
				daySelected = dayCell;
			int value = 0;
			int leaveStatus = 0;
			int applyStatus = 0;
			boolean attenStatus = false;
			if (attenList != null) {
				for (JSAttenResult.AttenList atten : attenList) {
					if (DateUtils.format(calCalendar.getTime(),"yyyy-MM-dd").equals(atten.getcDate())) {
						// Only the first record for the date whose morning or afternoon status is
						// 2 to 7 counts; leaveStatus then holds its morning status and applyStatus
						// its afternoon status.
						if ((atten.getiAMStatus() > 1 && atten.getiAMStatus() < 8) 
								|| (atten.getiPMStatus() > 1 && atten.getiPMStatus() < 8)) {
							leaveStatus = atten.getiAMStatus();
							applyStatus = atten.getiPMStatus();
							attenStatus = true;
							break;
						}
					}
				}
				
				// The first application for the date sets value to its status; either a matching
				// application or a flagged attendance record sets attenStatus.
				for (ApplyList apply : applyList) {
					if (DateUtils.format(calCalendar.getTime(),"yyyy-MM-dd").equals(apply.getcDate())) {
						value = apply.getiStatus();
						attenStatus = true;
						break;
					}
				}
			}
			dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday,iMonthViewCurrentMonth, attenStatus, leaveStatus, applyStatus, value);

			// Advances after setData so each cell gets its own date; month ends roll over on their
			// own.
			calCalendar.add(Calendar.DAY_OF_MONTH, 1);
			dayCell.invalidate();
		}
		return daySelected;
	}

	
	private void UpdateCurrentMonthDisplay() {
		topYearTextView.setText(calStartDate.get(Calendar.YEAR) + "年");
		topYearTextView.setTextColor(getResources().getColor(R.color.topDateTextColor));
		topMonthTextView.setText((calStartDate.get(Calendar.MONTH) + 1) + "月");
		topMonthTextView.setTextColor(getResources().getColor(R.color.topDateTextColor));
	}

	/**
	 * Replaces an empty string with "无".
	 */
	private String strValue(String value) {
		return value.equals("") ? "无" : value;
	}
	
	
	/**
	 * Today at midnight with Monday as first weekday; milliseconds are kept from the current time.
	 */
	public Calendar GetTodayDate() {
	  	Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		return cal;
	}
	
	/**
	 * First of the current month moved back to its Monday, e.g. a month starting on Sunday gives 1
	 * - 2 = -1 and goes back 6 days.
	 */
	public Calendar GetStartDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1); 				// use for the first date on month
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		
		int iDay = cal.get(Calendar.DAY_OF_WEEK)-Calendar.MONDAY;
		if(iDay < 0){
			iDay= 6;
		}
		cal.add(Calendar.DAY_OF_WEEK, -iDay);
		
		
		return cal;
	}

	/**
	 * Adds 41 days to a copy, giving the last of the 42 grid dates; the argument is not changed.
	 */
	public Calendar GetEndDate(Calendar calStartDate) {
		Calendar calEndDate = (Calendar) calStartDate.clone();
		calEndDate.add(Calendar.DAY_OF_MONTH, 41);
		return calEndDate;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 reloads the month; the request code is not checked.
		if (resultCode == 100) {
			setNoteSum();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Hides the apply button when Global.checkIsVisible reports "m010" as not visible.
	 */
	private void checkIsVisiable() {
		if (!Global.checkIsVisible("m010")) {
			buttonApply.setVisibility(View.GONE);
		}
	}
}
