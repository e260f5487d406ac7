/*
 * Exercises the attendance calendar: the detail dialog for each day, month paging while server
 * data changes, and the leave form from its checks to a submitted leave that then shows on its
 * day. Day cells are found by walking the view tree for DateWidgetDayCell. Every month change is
 * followed by waitForMonth, which polls until the grid and the header show the wanted month. Dates
 * travel as yyyy-MM-dd strings, so comparing the strings matches date order.
 */
package com.evnevo.parent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnevo.parent.util.DateWidgetDayCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import schoolserver.SchoolState;

/** The attendance calendar with its day detail and month change, and applying for a leave. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest extends ChildScreensTestBase {

	/**
	 * Used only from the test thread, including inside waitUntil conditions, which run there. That
	 * matters because SimpleDateFormat keeps mutable state.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	/**
	 * Returns only after the current month's grid and header are drawn, so callers can tap cells
	 * at once.
	 */
	private static AttenActivity openAttendance() throws Exception {
		IndexActivity hub = loginToHub();
		hub.findViewById(R.id.btnAtten).performClick();
		AttenActivity atten = open(AttenActivity.class, waitForStart(hub, 5000));
		waitForMonth(atten, Calendar.getInstance());
		return atten;
	}

	/**
	 * Collects cells depth-first in layout order and does not search inside a cell. Index 0 is the
	 * grid's first cell, and index 7 starts its second row.
	 */
	private static List<DateWidgetDayCell> cells(View v, List<DateWidgetDayCell> out) {
		if (v instanceof DateWidgetDayCell)
			out.add((DateWidgetDayCell) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				cells(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/**
	 * Starts from the decor view, so every cell in the window is found.
	 */
	private static List<DateWidgetDayCell> cells(Activity a) {
		return cells(a.getWindow().getDecorView(), new ArrayList<DateWidgetDayCell>());
	}

	/** Waits until the grid shows the month of the date with the server's days and leaves. */
	private static void waitForMonth(final AttenActivity a, final Calendar month) throws Exception {
		waitUntil("the month loaded", 15000, () -> {
			// the second row always lies in the month shown
			Calendar c = cells(a).get(7).getDate();
			return c.get(Calendar.YEAR) == month.get(Calendar.YEAR) && c.get(Calendar.MONTH) == month.get(Calendar.MONTH);
		});
		// The header is 1-based: Calendar.MONTH 0 for January must read "1月".
		assertEquals((month.get(Calendar.MONTH) + 1) + "月", ((TextView) a.findViewById(R.id.topMonthTextView)).getText().toString());
		assertEquals(month.get(Calendar.YEAR) + "年", ((TextView) a.findViewById(R.id.topYearTextView)).getText().toString());
	}

	/**
	 * waitForMonth reads only the year and month of the result, so a full date also serves as its
	 * month's key.
	 */
	private static Calendar monthOf(String date) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(DAY.parse(date));
		return c;
	}

	/** Taps the day's cell (turning to its month first) and returns the detail's texts; closes the detail. */
	private static List<String> dayDetail(AttenActivity a, String date) throws Exception {
		// If the date appears in several cells, the last match in layout order wins.
		DateWidgetDayCell cell = null;
		for (DateWidgetDayCell c : cells(a))
			if (DAY.format(c.getDate().getTime()).equals(date))
				cell = c;
		// The date is not in the grid. If its string sorts before the first cell's date, the test
		// pages back, otherwise forward. It then waits and recurses, one month per round, until
		// the cell appears.
		if (cell == null) {
			boolean earlier = date.compareTo(DAY.format(cells(a).get(0).getDate().getTime())) < 0;
			a.findViewById(earlier ? R.id.btn_pre_month : R.id.btn_next_month).performClick();
			waitForMonth(a, monthOf(date));
			return dayDetail(a, date);
		}
		cell.performClick();
		// The first five fields hold the date, the two statuses and the two clock times. The three
		// apply fields are read only when that section is visible, so a day with a leave yields
		// eight texts instead of five.
		AlertDialog d = (AlertDialog) latestDialog();
		List<String> texts = new ArrayList<String>();
		for (int id : new int[] {R.id.textView4, R.id.textView5, R.id.textView14, R.id.textView15, R.id.textView16})
			texts.add(((TextView) d.findViewById(id)).getText().toString());
		if (d.findViewById(R.id.linearLayoutApply).getVisibility() == View.VISIBLE)
			for (int id : new int[] {R.id.textView8, R.id.textView9, R.id.textView10})
				texts.add(((TextView) d.findViewById(id)).getText().toString());
		// Closing the detail and idling leaves the grid ready for the next tap.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return texts;
	}

	/**
	 * Days one, two, three and six back from today carry the server's normal, late, early and
	 * leave records. Only the leave day shows the apply section.
	 */
	@Test
	public void calendarShowsDaysLeavesAndOtherMonths() throws Exception {
		AttenActivity atten = openAttendance();
		assertEquals(Arrays.asList(day(-1), "正常", "正常", "08:12", "17:05"), dayDetail(atten, day(-1)));
		assertEquals(Arrays.asList(day(-2), "迟到", "正常", "08:41", "16:58"), dayDetail(atten, day(-2)));
		assertEquals(Arrays.asList(day(-3), "正常", "早退", "08:20", "15:40"), dayDetail(atten, day(-3)));
		assertEquals(Arrays.asList(day(-6), "请假", "请假", "无", "无", "李小明", "病假", "通过"), dayDetail(atten, day(-6)));

		// the next month, then back after the school withdrew the leave
		Calendar shown = monthOf(day(-6));
		atten.findViewById(R.id.btn_next_month).performClick();
		Calendar next = (Calendar) shown.clone();
		next.add(Calendar.MONTH, 1);
		waitForMonth(atten, next);
		synchronized (server.state()) {
			server.state().leaves.clear();
		}
		// Going back refetches the earlier month. With the leaves cleared, day -6 loses its leave
		// section and drops to five texts with no statuses.
		atten.findViewById(R.id.btn_pre_month).performClick();
		waitForMonth(atten, shown);
		assertEquals(Arrays.asList(day(-6), "无", "无", "无", "无"), dayDetail(atten, day(-6)));
		assertEquals(Arrays.asList(day(-2), "迟到", "正常", "08:41", "16:58"), dayDetail(atten, day(-2)));

		// with no network the next month is still drawn
		shadowOf((ConnectivityManager) atten.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		atten.findViewById(R.id.btn_next_month).performClick();
		// waitForMonth checks only the grid and header, so it passes even with no network.
		waitForMonth(atten, next);
	}

	/**
	 * m010 marks the leave service as paid. Without it, the apply button only shows a toast, as
	 * ChildJobsTest shows.
	 */
	@Test
	public void leaveApplicationIsSeenInAttendance() throws Exception {
		server.state().markPaid(LOGIN, "m010");
		AttenActivity atten = openAttendance();
		atten.findViewById(R.id.buttonOk).performClick();
		ShadowActivity.IntentForResult request = shadowOf(atten).getNextStartedActivityForResult();
		// Request code 100 tags the leave form, so attendance can react when it returns.
		assertEquals(100, request.requestCode);
		// With the lists not loaded, 提交 asks to wait instead of failing.
		String site = Global.serverAddr;
		// The per-request address is pointed where nothing answers, so the form's lists never
		// load. Submitting first asks the user to retry, and then two network-failure dialogs are
		// confirmed.
		Global.serverAddr = "http://127.0.0.1:1/";
		try {
			ApplyActivity unloaded = open(ApplyActivity.class, request.intent);
			unloaded.findViewById(R.id.buttonOK).performClick();
			confirm("数据未加载完成，请稍后重试！");
			confirm("网络通讯失败!");
			confirm("网络通讯失败!");
			unloaded.finish();
		} finally {
			Global.serverAddr = site;
		}
		final ApplyActivity apply = open(ApplyActivity.class, request.intent);
		final Spinner time = (Spinner) apply.findViewById(R.id.spinner1);
		final Spinner type = (Spinner) apply.findViewById(R.id.spinner2);
		// Both spinners are filled asynchronously from the server, so the test waits for both
		// adapters.
		waitUntil("the time slots and leave types", 10000, () -> time.getAdapter() != null && type.getAdapter() != null);
		assertEquals(Arrays.asList("全天", "上午", "下午"), Arrays.asList(time.getAdapter().getItem(0), time.getAdapter().getItem(1), time.getAdapter().getItem(2)));
		assertEquals(Arrays.asList("病假", "事假"), Arrays.asList(type.getAdapter().getItem(0), type.getAdapter().getItem(1)));

		// With nothing entered, the date check comes first.
		apply.findViewById(R.id.buttonOK).performClick();
		confirm("请选择请假日期");

		String tomorrow = day(1);
		Calendar date = monthOf(tomorrow);
		EditText dateField = (EditText) apply.findViewById(R.id.editText1);
		long now = SystemClock.uptimeMillis();
		// A touch-down on the date field, not a click, opens the picker.
		dateField.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AlertDialog picker = (AlertDialog) latestDialog();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(tomorrow, dateField.getText().toString());
		apply.findViewById(R.id.buttonOK).performClick();
		confirm("请填写请假原因");

		((EditText) apply.findViewById(R.id.editText2)).setText("家中 有事");
		// Index 1 in each spinner is the second slot and the second type. The server stores iTime
		// "2" and iType 2, so the sent values are 1-based.
		time.setSelection(1);
		type.setSelection(1);
		apply.findViewById(R.id.buttonOK).performClick();
		waitUntil("the leave sent", 10000, apply::isFinishing);
		SchoolState.Leave leave = server.state().leaves.get(server.state().leaves.size() - 1);
		assertEquals(tomorrow, leave.cDate);
		assertEquals("2", leave.iTime);
		assertEquals(2, leave.iType);
		assertEquals("家中 有事", leave.cReason);
		// A new leave gets iStatus 1, which the calendar later shows as 未审批.
		assertEquals(1, leave.iStatus);

		returnResult(apply, atten, request.intent);
		final List<String> detail = new ArrayList<String>();
		// The calendar refetches asynchronously after the result. The test polls the day's detail
		// until the apply section adds texts beyond the first five.
		waitUntil("the leave on the calendar", 10000, () -> {
			detail.clear();
			detail.addAll(dayDetail(atten, tomorrow));
			return detail.size() > 5;
		});
		assertEquals(Arrays.asList(tomorrow, "无", "无", "无", "无", "李小明", "事假", "未审批"), detail);
	}
}
