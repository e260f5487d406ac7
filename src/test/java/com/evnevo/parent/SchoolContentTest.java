/*
 * Covers the school content screens by driving them in Robolectric against SchoolState. Each test
 * logs in through AppTestBase and reaches a screen from the hub's school grid, the baby tab or
 * another tab, then polls until server replies have filled the views. Helpers find and tap grid
 * cells and list rows, collect the texts a row shows, fake pull gestures with raw touch events,
 * and pick from the latest dialogs. Payment is set with markPaid before loginToHub. Rows added to
 * SchoolState go in before the screen asks for them, or before a reload such as a pull-down or a
 * week change.
 */
package com.evnevo.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;

import com.evnevo.parent.alilive.LiveListActivity;
import com.evnevo.parent.fragment.SchoolFragment;
import com.evnevo.parent.model.Menu;
import com.evnevo.parent.sql.LogDAO;
import com.evnevo.parent.teachercomment.TeacherCommentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import schoolserver.SchoolState;

/** The school's content screens: the school grid, notices, courses, recipes, notes, ratings, articles, feedback, log. */
@RunWith(RobolectricTestRunner.class)
public class SchoolContentTest extends AppTestBase {

	/** Opens the hub's school tab and returns its grid. */
	static GridView schoolGrid(final IndexActivity hub) throws Exception {
		// The tab loads SchoolFragment through a transaction, so the grid only resolves once that
		// fragment holds indexContent.
		hub.findViewById(R.id.indexTabSchool).performClick();
		waitUntil("school tab", 5000, () -> hub.getSupportFragmentManager().findFragmentById(R.id.indexContent) instanceof SchoolFragment);
		return (GridView) hub.findViewById(R.id.gvSch);
	}

	/** Taps the grid cell of the named entry. */
	static void tapCell(GridView grid, String name) {
		// Cells are matched by the Menu item's name rather than by position, so their order does
		// not matter. A missing name fails with an AssertionError.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((Menu) grid.getAdapter().getItem(i)).getName().equals(name)) {
				// getView builds a fresh row to pass as the clicked view; position and id are both
				// i.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
		throw new AssertionError("no cell " + name);
	}

	/** Taps row n (from 0) of a pull-to-refresh list, below its header. */
	static void tapRow(PullToRefreshListView ptr, int n) {
		ListView lv = ptr.getRefreshableView();
		// Header rows sit before the data, so row n is at n plus the header count.
		int pos = n + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** Waits for a view of the activity (a fragment's views come with its transaction). */
	static View waitForView(final Activity a, final int id) throws Exception {
		// findViewById returns null until the fragment's views are attached, so the view is looked
		// up again after the wait.
		waitUntil("view " + id, 5000, () -> a.findViewById(id) != null);
		return a.findViewById(id);
	}

	/** Scrolls the list to its end, pulls it up and lets go. */
	static void pullUp(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// Selects the last data row, skipping footers, so the list is at its end before the drag.
		// The looper then runs so the scroll takes effect.
		lv.setSelection(lv.getAdapter().getCount() - 1 - lv.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		// Starts 5 pixels above the bottom and moves up 20 per step.
		drag(ptr, ptr.getHeight() - 5, -20);
	}

	/** Pulls the list down from its top and lets go, as a finger does. */
	static void pullDown(PullToRefreshListView ptr) {
		drag(ptr, 5, 20);
	}

	private static void drag(PullToRefreshListView ptr, float y, float step) {
		// Every event shares the down time t, so the view sees one gesture from down to up.
		long t = SystemClock.uptimeMillis();
		float x = 50;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Forty moves 10 ms apart; with a step of 20 the finger travels 40 × 20 = 800 pixels in
		// all.
		for (int i = 1; i <= 40; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		// The UP event at the final position, 500 ms after down, lets go of the pull.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + 40 * step, 0));
	}

	@Test
	public void schoolGridOpensEachScreen() throws Exception {
		// Only m006 is marked paid here, and with it each of the seven cells starts its screen.
		server.state().markPaid(LOGIN, "m006");
		IndexActivity hub = loginToHub();
		GridView grid = schoolGrid(hub);
		String[] names = {"每周课程", "每周食谱", "老师注意事项", "公告通知", "在线请假", "宝宝在线", "教师评分"};
		Class<?>[] screens = {CourseActivity.class, RecipeActivity.class, TeacherNoticeActivity.class, InfoActivity.class,
				ApplyActivity.class, LiveListActivity.class, TCActivity.class};
		// The count check makes sure no cell beyond the seven is listed.
		assertEquals(names.length, grid.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			tapCell(grid, names[i]);
			Intent next = shadowOf(hub).getNextStartedActivity();
			assertEquals(names[i], screens[i].getName(), next.getComponent().getClassName());
			// Each screen is built and set up to show that it starts without finishing at once.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
			assertFalse(names[i], screen.isFinishing());
		}
	}

	@Test
	public void unpaidContentIsRefused() throws Exception {
		// Nothing is marked paid in this test.
		IndexActivity hub = loginToHub();
		GridView grid = schoolGrid(hub);
		// Five entries are refused with a toast and start nothing, while the live list and the
		// ratings open without payment.
		for (String name : new String[] {"每周课程", "每周食谱", "老师注意事项", "公告通知", "在线请假"}) {
			tapCell(grid, name);
			assertNull(name, shadowOf(hub).getNextStartedActivity());
			assertEquals("您还没有开通此功能", ShadowToast.getTextOfLatestToast());
		}
		tapCell(grid, "宝宝在线");
		assertEquals(LiveListActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		tapCell(grid, "教师评分");
		assertEquals(TCActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		// The baby tab's buttons and links are refused the same way. The note text is filled so an
		// empty-note check cannot be what stops the send.
		hub.findViewById(R.id.indexTabMyBaby).performClick();
		((EditText) waitForView(hub, R.id.editText1)).setText("明天请带水杯");
		// The dialog shown before the clicks is kept, so the end check proves that no new dialog
		// opened.
		Dialog shown = ShadowDialog.getLatestDialog();
		for (int id : new int[] {R.id.button2, R.id.button3, R.id.textViewRec, R.id.textViewCur, R.id.textViewEdu}) {
			// The toast is reset on each pass, so a stale toast cannot satisfy the next check.
			ShadowToast.reset();
			hub.findViewById(id).performClick();
			assertEquals("您还没有开通此功能", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(hub).getNextStartedActivity());
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	/** The mark image of each row of a notice list: true where the row shows unread. */
	static List<Boolean> unreadMarks(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		List<Boolean> out = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			ImageView mark = (ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.imageViewMark);
			// A row counts as unread when its mark drawable was made from nv70; header and footer
			// rows are skipped.
			out.add(shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.nv70);
		}
		return out;
	}

	/** Rows shown by a pull-to-refresh list (header and footer left out). */
	static int rows(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// Returns 0 while no adapter is set, so polling can start before the first reply.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void noticesPagedReadAndShownRead() throws Exception {
		// Twenty older notices, 30 to 49 days back, spread the list over two pages. The first page
		// shows 20 rows, and after pulling up there are 23: the 20 added plus 3 already held.
		for (int i = 0; i < 20; i++) {
			SchoolState.Notice n = new SchoolState.Notice();
			n.iNoticeID = 1000 + i;
			n.cTitle = "旧通知" + i;
			n.cTypeDesc = "园务通知";
			n.cIssuer = "园长办公室";
			n.dCreationDt = SchoolState.daysAgo(30 + i) + " 09:00:00";
			n.cContent = "<p>旧</p>";
			server.state().notices.add(n);
		}
		server.state().markPaid(LOGIN, "m003");
		server.state().markPaid(LOGIN, "m009");
		final IndexActivity hub = loginToHub();
		hub.findViewById(R.id.indexTabInfo).performClick();
		final PullToRefreshListView list = (PullToRefreshListView) waitForView(hub, R.id.ptr_info);
		waitUntil("first page", 10000, () -> rows(list) == 20);
		// The first three notices all start unread.
		assertEquals(Arrays.asList(true, true, true), unreadMarks(list).subList(0, 3));
		pullUp(list);
		waitUntil("second page", 10000, () -> rows(list) == 23);

		// Row 0 is the newest notice, id 401, titled 元旦放假通知.
		tapRow(list, 0);
		Intent open = shadowOf(hub).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), open.getComponent().getClassName());
		InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, open).setup().get();
		final WebView page = (WebView) detail.findViewById(R.id.webViewNews);
		waitUntil("notice text", 10000, () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("元旦放假三天"));
		assertEquals("元旦放假通知", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
		// Opening the detail reports the read to the server, polled because it can land after the
		// page shows.
		waitUntil("read on the server", 10000, () -> server.state().account(LOGIN).readNotices.contains(401));
		detail.findViewById(R.id.button1).performClick();
		assertTrue(detail.isFinishing());

		GridView grid = schoolGrid(hub);
		tapCell(grid, "公告通知");
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		final PullToRefreshListView infoList = (PullToRefreshListView) info.findViewById(R.id.ptr_info);
		waitUntil("notices", 10000, () -> rows(infoList) == 20);
		// In the grid's notice screen the first row now shows read, since the server holds 401 as
		// read.
		assertEquals(Arrays.asList(false, true, true), unreadMarks(infoList).subList(0, 3));
		// 402 is marked read on the server directly, so only a reload can show it. The pull-down
		// gives that reload, after which the first two rows show read and the list is back to one
		// page of 20.
		server.state().account(LOGIN).readNotices.add(402);
		pullDown(infoList);
		waitUntil("refreshed", 10000, () -> unreadMarks(infoList).subList(0, 3).equals(Arrays.asList(false, false, true)));
		assertEquals(20, rows(infoList));
	}

	/** The texts of each row of a pull-to-refresh list, a row's texts joined by a space. */
	static List<String> rowTexts(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		List<String> out = new ArrayList<>();
		// The adapter null check sits in the loop condition, so a list not yet filled gives an
		// empty result.
		for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			out.add(String.join(" ", viewTexts(lv.getAdapter().getView(i, null, lv))));
		return out;
	}

	/**
	 * Walks the view tree depth first, gathering non-empty texts of visible views. A view that is
	 * not visible hides its whole subtree, so hidden parts never appear in the expected lists.
	 */
	static List<String> viewTexts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(viewTexts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** Waits until the latest dialog (the loading one) has closed. */
	static void waitLoaded() throws Exception {
		// A dialog must already have been shown, since the latest one is read without a null
		// check.
		waitUntil("loading to end", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The page a WebView was last given, or "". */
	static String page(WebView web) {
		// Gives an empty string until something is loaded, so contains checks just fail until the
		// page arrives.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1: Sunday (1) maps to course_radio0 and Monday (2) to
	 * course_radio1.
	 */
	static final int[] DAY_TABS = {R.id.course_radio0, R.id.course_radio1, R.id.course_radio2, R.id.course_radio3,
			R.id.course_radio4, R.id.course_radio5, R.id.course_radio6};

	/**
	 * Formats as year 年 month 月 day 日 with a two-digit month and day, matching the screens' date
	 * label.
	 */
	static String day(Calendar c) {
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(c.getTime());
	}

	@Test
	public void coursesAndRecipesByDayAndWeek() throws Exception {
		server.state().markPaid(LOGIN, "m006");
		IndexActivity hub = loginToHub();
		GridView grid = schoolGrid(hub);
		// Setting DAY_OF_WEEK to MONDAY moves within the current Calendar week, giving the Monday
		// date the course screen shows.
		Calendar monday = Calendar.getInstance();
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Calendar nextWeek = Calendar.getInstance();
		nextWeek.add(Calendar.WEEK_OF_YEAR, 1);
		// On a Wednesday, DAY_OF_WEEK is 4, which gives DAY_TABS[3], course_radio3.
		int todayTab = DAY_TABS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];

		tapCell(grid, "每周课程");
		final CourseActivity course = Robolectric.buildActivity(CourseActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		final WebView am = (WebView) course.findViewById(R.id.webView1), pm = (WebView) course.findViewById(R.id.webView2);
		waitUntil("today's courses", 10000, () -> shadowOf(am).getLastLoadDataWithBaseURL() != null);
		course.findViewById(R.id.course_radio1).performClick();
		waitUntil("Monday's courses", 10000, () -> page(am).contains("语言：春天来了") && page(pm).contains("美术：手指画"));
		assertEquals(day(monday), ((TextView) course.findViewById(R.id.textView1)).getText().toString());
		// Going back to today's tab and waiting for its load leaves no request running when the
		// server's courses change.
		course.findViewById(todayTab).performClick();
		waitLoaded();
		// A course is added for each weekday from 1 to 7 for class 101, so next week's page shows
		// it whatever the day.
		for (int d = 1; d <= 7; d++) {
			SchoolState.Course c = new SchoolState.Course();
			c.iClassID = 101;
			c.iWeekday = d;
			c.iTime = 1;
			c.cName = "新学期：儿歌";
			c.cTeacher = "王丽";
			c.cRemark = "";
			server.state().courses.add(c);
		}
		// imageButton2 steps one week forward, and the label shows the same weekday one week on.
		course.findViewById(R.id.imageButton2).performClick();
		waitUntil("next week's courses", 10000, () -> page(am).contains("新学期：儿歌"));
		assertEquals(day(nextWeek), ((TextView) course.findViewById(R.id.textView1)).getText().toString());
		// after a date two weeks back is picked, the weekday tabs are that week's
		Calendar picked = Calendar.getInstance();
		picked.add(Calendar.WEEK_OF_YEAR, -2);
		course.findViewById(R.id.button1).performClick();
		pickDate(picked);
		waitLoaded();
		course.findViewById(R.id.course_radio1).performClick();
		waitLoaded();
		// Moves picked to the Monday of its own week, which is the date the label should show.
		picked.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		assertEquals(day(picked), ((TextView) course.findViewById(R.id.textView1)).getText().toString());

		tapCell(grid, "每周食谱");
		RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		final PullToRefreshListView meals = (PullToRefreshListView) recipe.findViewById(R.id.ptr_recipe);
		waitUntil("today's recipes", 10000, () -> meals.getRefreshableView().getAdapter() != null);
		recipe.findViewById(R.id.course_radio1).performClick();
		// Monday has three recipe rows, each with the meal type and content joined by a space.
		waitUntil("Monday's recipes", 10000, () -> rowTexts(meals).equals(Arrays.asList(
				"早餐 牛奶、鸡蛋、小馒头", "午餐 米饭、番茄炒蛋、青菜、紫菜汤", "午点 苹果")));
		recipe.findViewById(todayTab).performClick();
		waitLoaded();
		// A 晚点 recipe is added for every weekday, so next week's page has it on any day.
		for (int d = 1; d <= 7; d++) {
			SchoolState.Recipe r = new SchoolState.Recipe();
			r.iWeekday = d;
			r.cType = "晚点";
			r.cContent = "小蛋糕";
			server.state().recipes.add(r);
		}
		recipe.findViewById(R.id.imageButton2).performClick();
		waitUntil("next week's recipes", 10000, () -> rowTexts(meals).contains("晚点 小蛋糕"));
		assertEquals(day(nextWeek), ((TextView) recipe.findViewById(R.id.textView1)).getText().toString());
	}

	/** Picks an item of the latest list dialog, checking its title. */
	static void pickItem(String title, int item) {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The title is checked so that the wrong list dialog is caught before an item is clicked.
		assertEquals(title, shadowOf(dlg).getTitle().toString());
		shadowOf(dlg).clickOnItem(item);
	}

	/** Waits for a message dialog with the text. */
	static void waitForMessage(final String msg) throws Exception {
		// The null check comes first, because no alert may exist yet while polling.
		waitUntil("message " + msg, 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& msg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void notesToTheTeacherSentAndListed() throws Exception {
		server.state().markPaid(LOGIN, "m008");
		IndexActivity hub = loginToHub();
		Calendar c = Calendar.getInstance();
		// Today and tomorrow are formatted as yyyy-MM-dd, the form the note list shows.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
		c.add(Calendar.DATE, 1);
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());

		hub.findViewById(R.id.indexTabMyBaby).performClick();
		EditText text = (EditText) waitForView(hub, R.id.editText1);
		text.setText("明天请带水杯");
		hub.findViewById(R.id.button2).performClick();
		// In 提醒时间, item 1 dates the note tomorrow and item 0 today, as the listed dates show.
		pickItem("提醒时间", 1);
		waitForMessage("发送成功");
		// A successful send clears the field.
		assertEquals("", text.getText().toString());

		hub.findViewById(R.id.button3).performClick();
		Intent open = shadowOf(hub).getNextStartedActivity();
		TeacherNoticeActivity notes = Robolectric.buildActivity(TeacherNoticeActivity.class, open).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) notes.findViewById(R.id.ptr_notice);
		waitUntil("the note", 10000, () -> rowTexts(list).equals(Arrays.asList(tomorrow + " 明天请带水杯")));

		((EditText) notes.findViewById(R.id.editText1)).setText("今天下午奶奶来接");
		notes.findViewById(R.id.button2).performClick();
		pickItem("提醒时间", 0);
		waitForMessage("发送成功");
		// Compared as sets, so the order of the two notes is not checked.
		waitUntil("both notes", 10000, () -> new HashSet<>(rowTexts(list)).equals(new HashSet<>(Arrays.asList(
				today + " 今天下午奶奶来接", tomorrow + " 明天请带水杯"))));
	}

	@Test
	public void teacherRatingsOfAChosenDay() throws Exception {
		IndexActivity hub = loginToHub();
		tapCell(schoolGrid(hub), "教师评分");
		TCActivity tc = Robolectric.buildActivity(TCActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		final ListView ratings = (ListView) tc.findViewById(R.id.lvTC);
		final View tips = tc.findViewById(R.id.tvTips);
		// The adapter is set even when today has no ratings, and the tips view shows in that case.
		waitUntil("today's ratings", 10000, () -> ratings.getAdapter() != null);
		waitLoaded();
		assertEquals(View.VISIBLE, tips.getVisibility());

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		tc.findViewById(R.id.button1).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(yesterday.get(Calendar.YEAR),
				yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Yesterday has five rated items; once rows exist the tips view hides.
		waitUntil("yesterday's ratings", 10000, () -> ratings.getAdapter().getCount() == 5);
		assertEquals(View.GONE, tips.getVisibility());
		assertEquals(day(yesterday), ((TextView) tc.findViewById(R.id.textView1)).getText().toString());
		View meal = ratings.getAdapter().getView(0, null, ratings);
		assertEquals(Arrays.asList("进餐", "吃饭很香"), viewTexts(meal));
		// The meal item carries the full rating of 5.
		assertEquals(5f, ((RatingBar) meal.findViewById(R.id.ratingBarTC)).getRating(), 0f);
		View remark = ratings.getAdapter().getView(4, null, ratings);
		assertEquals(Arrays.asList("老师评语", "小明今天主动帮助同学，很棒！"), viewTexts(remark));
		// The fifth row is the teacher's remark: it shows text only, with its rating bar gone.
		assertEquals(View.GONE, remark.findViewById(R.id.ratingBarTC).getVisibility());
		// 上一周 shows the same weekday a week before, where nothing was rated; 下一周 comes back
		tc.findViewById(R.id.imageButton1).performClick();
		waitUntil("no ratings a week before", 10000, () -> ratings.getAdapter().getCount() == 0);
		tc.findViewById(R.id.imageButton2).performClick();
		assertEquals(day(yesterday), ((TextView) tc.findViewById(R.id.textView1)).getText().toString());
		waitUntil("yesterday's ratings again", 10000, () -> ratings.getAdapter().getCount() == 5);
		// Every dialog must be closed before the comment screen opens, so the latest dialog
		// afterwards is its own.
		waitUntil("no spinner left", 10000, () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

		Intent comments = new Intent(tc, TeacherCommentActivity.class);
		assertNotNull(tc.getPackageManager().resolveActivity(comments, 0));
		Robolectric.buildActivity(TeacherCommentActivity.class, comments).setup();
		// The comment screen shows a 加载中 dialog on start, and the test then waits for it to close.
		assertEquals("加载中", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		waitLoaded();
	}

	@Test
	public void parentingArticlesListedAndMarkedRead() throws Exception {
		final IndexActivity hub = loginToHub();
		hub.findViewById(R.id.indexTabHealth).performClick();
		final PullToRefreshListView list = (PullToRefreshListView) waitForView(hub, R.id.ptr_education);
		waitUntil("articles", 10000, () -> rows(list) == 2);
		// Two articles, newest first; each row is the title followed by the date and time.
		assertEquals(Arrays.asList("如何培养宝贝的阅读习惯 " + SchoolState.daysAgo(2) + " 10:00:00",
				"冬季宝贝饮食要点 " + SchoolState.daysAgo(5) + " 10:00:00"), rowTexts(list));
		tapRow(list, 0);
		Intent open = shadowOf(hub).getNextStartedActivity();
		assertEquals(EduDetailActivity.class.getName(), open.getComponent().getClassName());
		// The grid-free tab passes mark 0 for an article that is not yet read.
		assertEquals(0, open.getIntExtra("mark", -1));
		EduDetailActivity detail = Robolectric.buildActivity(EduDetailActivity.class, open).setup().get();
		assertEquals("如何培养宝贝的阅读习惯", ((TextView) detail.findViewById(R.id.textView1)).getText().toString());
		final WebView page = (WebView) detail.findViewById(R.id.webViewNews);
		waitUntil("article text", 10000, () -> page(page).contains("每天睡前陪宝贝读十分钟绘本"));
		waitUntil("read on the server", 10000, () -> server.state().account(LOGIN).readArticles.contains(501));

		// A fresh EduActivity reloads the list. Article 501 now passes mark 1, while the other
		// still passes 0.
		EduActivity edu = Robolectric.buildActivity(EduActivity.class).setup().get();
		final PullToRefreshListView eduList = (PullToRefreshListView) edu.findViewById(R.id.ptr_education);
		waitUntil("articles", 10000, () -> rows(eduList) == 2);
		tapRow(eduList, 0);
		open = shadowOf(edu).getNextStartedActivity();
		assertEquals(501, open.getIntExtra("id", 0));
		assertEquals(1, open.getIntExtra("mark", -1));
		tapRow(eduList, 1);
		assertEquals(0, shadowOf(edu).getNextStartedActivity().getIntExtra("mark", -1));
	}

	/** Picks a day in the latest date dialog and confirms it. */
	static void pickDate(Calendar c) {
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The title 选取时间 is checked so only the date dialog is used.
		assertEquals("选取时间", shadowOf(picker).getTitle().toString());
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void studentDailyRecipesCoursesAndArticles() throws Exception {
		server.state().markPaid(LOGIN, "m007");
		IndexActivity hub = loginToHub();
		hub.findViewById(R.id.indexTabMyBaby).performClick();
		waitForView(hub, R.id.textViewRec).performClick();
		Intent open = shadowOf(hub).getNextStartedActivity();
		// The recipe link passes type 1, and the pager opens on page 0, the recipes.
		assertEquals(1, open.getIntExtra("type", -1));
		StudentDailyActivity daily = Robolectric.buildActivity(StudentDailyActivity.class, open).setup().get();
		final TextView title = (TextView) daily.findViewById(R.id.textViewInfoTitle);
		final ViewPager pager = (ViewPager) daily.findViewById(R.id.vPager);
		assertEquals("每周食谱", title.getText().toString());
		assertEquals(0, pager.getCurrentItem());
		final PullToRefreshListView meals = (PullToRefreshListView) daily.findViewById(R.id.ptr_recipe);
		// The week shows fifteen recipe rows, and the first three match Monday's rows on the
		// recipe screen.
		waitUntil("the week's recipes", 10000, () -> rows(meals) == 15);
		assertEquals(Arrays.asList("早餐 牛奶、鸡蛋、小馒头", "午餐 米饭、番茄炒蛋、青菜、紫菜汤", "午点 苹果"), rowTexts(meals).subList(0, 3));

		daily.findViewById(R.id.radio1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("每周课程安排", title.getText().toString());
		waitLoaded();
		final WebView am = (WebView) daily.findViewById(R.id.webView1);
		// Climbs from the WebView until the parent is the pager. That yields the course page's
		// root, so its own button1 and textView1 are used rather than another page's views with
		// the same ids.
		View coursePage = (View) am.getParent();
		while (coursePage.getParent() != pager)
			coursePage = (View) coursePage.getParent();
		Calendar monday = Calendar.getInstance();
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		coursePage.findViewById(R.id.button1).performClick();
		pickDate(monday);
		waitUntil("Monday's courses", 10000, () -> page(am).contains("语言：春天来了"));
		waitLoaded();
		// button3 steps one day forward, so Monday's label becomes Tuesday's date.
		coursePage.findViewById(R.id.button3).performClick();
		monday.add(Calendar.DATE, 1);
		assertEquals(day(monday), ((TextView) coursePage.findViewById(R.id.textView1)).getText().toString());
		waitUntil("Tuesday's courses", 10000, () -> page(am).contains("数学：认识图形"));

		daily.findViewById(R.id.radio2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("育儿大全", title.getText().toString());
		final PullToRefreshListView articles = (PullToRefreshListView) daily.findViewById(R.id.ptr_education);
		waitUntil("articles", 10000, () -> rows(articles) == 2);
		tapRow(articles, 1);
		open = shadowOf(daily).getNextStartedActivity();
		assertEquals(EduDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(502, open.getIntExtra("id", 0));
	}

	@Test
	public void feedbackAskedAndListed() throws Exception {
		// A question held for account 2001, with type 0 and an answer, is added before login so
		// the list shows it.
		SchoolState.Question q = new SchoolState.Question();
		q.iQuestionID = 900;
		q.iAccountID = 2001;
		q.cContact = "李建国";
		q.cQuestion = "怎样查看接送记录？";
		q.iType = 0;
		q.cAnswer = "在接送页查看。";
		server.state().questions.add(q);
		IndexActivity hub = loginToHub();
		hub.findViewById(R.id.indexTabMyBaby).performClick();
		waitForView(hub, R.id.buttonSys).performClick();
		Intent menuIntent = shadowOf(hub).getNextStartedActivity();
		SysMenuActivity menu = Robolectric.buildActivity(SysMenuActivity.class, menuIntent).setup().get();
		ListView items = (ListView) menu.findViewById(R.id.listView1);
		// The fourth menu item, index 3, is 问题反馈.
		assertEquals("问题反馈", items.getAdapter().getItem(3));
		items.performItemClick(items.getAdapter().getView(3, null, items), 3, 3);
		assertTrue(menu.isFinishing());
		// The menu finishes with a result, and handing that result to the hub is what starts
		// UserQueActivity.
		shadowOf(hub).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		Intent open = shadowOf(hub).getNextStartedActivity();
		assertEquals(UserQueActivity.class.getName(), open.getComponent().getClassName());

		UserQueActivity mine = Robolectric.buildActivity(UserQueActivity.class, open).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.ptr_que);
		waitUntil("my questions", 10000, () -> rows(list) == 1);
		// A row reads type, question and answer; type 0 shows as 功能使用咨询.
		assertEquals(Arrays.asList("功能使用咨询 问：怎样查看接送记录？ 答：在接送页查看。"), rowTexts(list));

		mine.findViewById(R.id.buttonOK).performClick();
		Intent ask = shadowOf(mine).getNextStartedActivity();
		AddQueActivity add = Robolectric.buildActivity(AddQueActivity.class, ask).setup().get();
		((EditText) add.findViewById(R.id.editText1)).setText("李建国");
		((EditText) add.findViewById(R.id.editText3)).setText("13800138000");
		((Spinner) add.findViewById(R.id.spinner2)).setSelection(4);
		((EditText) add.findViewById(R.id.editText2)).setText("希望能看到宝宝午睡的照片 谢谢");
		add.findViewById(R.id.buttonOK).performClick();
		waitUntil("sent", 10000, () -> add.isFinishing());
		assertEquals("问题反馈成功！", ShadowToast.getTextOfLatestToast());
		// The finished screen's result goes back to the list, which then reloads.
		shadowOf(mine).receiveResult(ask, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitUntil("the new question", 10000, () -> rows(list) == 2);
		// The new question comes first: spinner item 4 shows as 期望有的功能, and the missing answer as
		// 暂未回复.
		assertEquals("期望有的功能 问：希望能看到宝宝午睡的照片 谢谢 答：暂未回复", rowTexts(list).get(0));
	}

	@Test
	public void localLogViewedAndCleared() throws Exception {
		IndexActivity hub = loginToHub();
		// The entry is written before the log screen opens, so the text ends with it.
		LogDAO.setRecord(Global.logType, "{\"result\":0}", "08:30:00", "servicemsg");
		hub.findViewById(R.id.indexTabMyBaby).performClick();
		waitForView(hub, R.id.imageViewStuDaily).performClick();
		StudentDailyActivity daily = Robolectric.buildActivity(StudentDailyActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		daily.findViewById(R.id.btnLog).performClick();
		Intent open = shadowOf(daily).getNextStartedActivity();
		LogInfoActivity log = Robolectric.buildActivity(LogInfoActivity.class, open).setup().get();
		TextView text = (TextView) log.findViewById(R.id.textView1);
		// Each entry reads 类型, type, 内容, content, 时间, time, then a newline.
		assertTrue(text.getText().toString(), text.getText().toString().endsWith("类型：servicemsg内容：{\"result\":0}时间：08:30:00\n"));

		LogDAO.setRecord(Global.logType, "{\"result\":0}", "08:35:00", "serviceinfo");
		// button1 reloads and shows the entry added after the screen opened; button2 then clears
		// the text.
		log.findViewById(R.id.button1).performClick();
		assertTrue(text.getText().toString().endsWith("时间：08:30:00\n类型：serviceinfo内容：{\"result\":0}时间：08:35:00\n"));
		log.findViewById(R.id.button2).performClick();
		assertEquals("", text.getText().toString());
	}

	@Test
	public void emptyNotesAndQuestionsAreNotSent() throws Exception {
		server.state().markPaid(LOGIN, "m008");
		IndexActivity hub = loginToHub();
		hub.findViewById(R.id.indexTabMyBaby).performClick();
		// The dialog seen at the start is kept; finding the same one at the end shows that no send
		// began.
		Dialog shown = ShadowDialog.getLatestDialog();
		waitForView(hub, R.id.button2).performClick();
		assertEquals("请填写注意事项内容", ShadowToast.getTextOfLatestToast());
		hub.findViewById(R.id.button3).performClick();
		TeacherNoticeActivity notes = Robolectric.buildActivity(TeacherNoticeActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		ShadowToast.reset();
		notes.findViewById(R.id.button2).performClick();
		assertEquals("请填写注意事项内容", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowDialog.getLatestDialog());

		AddQueActivity add = Robolectric.buildActivity(AddQueActivity.class).setup().get();
		EditText name = (EditText) add.findViewById(R.id.editText1), question = (EditText) add.findViewById(R.id.editText2);
		// A name of only spaces counts as empty.
		name.setText("  ");
		question.setText("希望能看到午睡照片");
		add.findViewById(R.id.buttonOK).performClick();
		assertEquals("请输入姓名！", String.valueOf(name.getError()));
		name.setText("李建国");
		question.setText(" ");
		add.findViewById(R.id.buttonOK).performClick();
		assertEquals("请输入反馈问题！", String.valueOf(question.getError()));
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertFalse(add.isFinishing());
		// Queued main-thread work runs before the check that neither notes nor questions reached
		// the server.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.state().teacherNotes.isEmpty());
		assertTrue(server.state().questions.isEmpty());
	}

	@Test
	public void eduAndChildRecordScreensOpen() throws Exception {
		// A plain Activity is built only to reach a package manager for the lookups.
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, EduActivity.class), 0));
		assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, ChildRecordActivity.class), 0));
		ChildRecordActivity record = Robolectric.buildActivity(ChildRecordActivity.class).setup().get();
		assertTrue(texts(record).contains("宝宝档案"));
	}
}
