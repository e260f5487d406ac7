/*
 * Checks, under Robolectric, what the logged-in hub does while the app is in the background. It
 * covers the two poll services the hub starts, the notifications they post for new messages, class
 * shares and the child's arrival, and which screen or tab each notification's intent leads to. It
 * also checks how the hub reacts when the IM SDK forces the user offline. Each test puts its data
 * into the shared server state before building the service that polls for it. Notifications are
 * told apart by id: 0 for messages, 1 for shares, 2 for arrivals.
 */
package com.evnevo.parent.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evnevo.parent.Global;
import com.evnevo.parent.IndexActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.chat.ChatActivity;
import com.evnevo.parent.fragment.CommuFragment;
import com.evnevo.parent.fragment.GrowingFragment;
import com.evnevo.parent.fragment.RecordFragment;
import com.evnevo.parent.im.ui.customview.DialogActivity;
import com.evnevo.parent.service.CommuService;
import com.evnevo.parent.service.MsgService;
import com.evnevo.parent.sql.MsgServiceDAO;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import schoolserver.SchoolState;

/** The hub's background polls and their notifications, and the IM's forced offline. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends MessagesTestBase {

	/** Logs in, opens the hub and puts the app in the background; returns the hub. */
	private static IndexActivity hubInBackground() throws Exception {
		// Marks m004 paid for the login before logging in, the same way hubOnCommuTab does, so the
		// hub opens with that module available.
		server.state().markPaid(LOGIN, "m004");
		IndexActivity hub = open(IndexActivity.class, login(LOGIN, PASSWORD));
		// With the launcher as the top task, the services' foreground check finds the app hidden,
		// so new data is reported through notifications.
		onTop(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
		return hub;
	}

	/**
	 * The shadow keeps every notification posted through the platform manager, looked up by the id
	 * it was posted with.
	 */
	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void hubStartsThePollsAndTheMessageNotificationOpensTheChat() throws Exception {
		IndexActivity hub = hubInBackground();
		// Robolectric only records started services and never runs them. getNextStartedService
		// pops them in start order, so CommuService has to be taken first and MsgService second.
		Intent commuService = shadowOf(hub).getNextStartedService();
		assertEquals(CommuService.class.getName(), commuService.getComponent().getClassName());
		assertEquals(MsgService.class.getName(), shadowOf(hub).getNextStartedService().getComponent().getClassName());
		final ShadowNotificationManager notes = notifications();

		// the teacher writes while the app is in the background
		receive(TEACHER, 0, "明天上午九点开家长会", "", "");
		// Only create() is called before waiting, and the notification still appears, so
		// CommuService begins polling from its creation.
		ServiceController<CommuService> poller = Robolectric.buildService(CommuService.class, commuService).create();
		try {
			waitUntil("the message notification", 10000, () -> notes.getNotification(0) != null);
			Notification chatNote = notes.getNotification(0);
			assertEquals("王丽老师:明天上午九点开家长会", chatNote.tickerText.toString());
			// Opening the notification's saved intent in a fresh hub makes that hub start the chat
			// with sender 501, named as in the ticker.
			IndexActivity opened = open(IndexActivity.class, shadowOf(chatNote.contentIntent).getSavedIntent());
			Intent chat = waitForStart(opened, 5000);
			assertStarted(ChatActivity.class, chat);
			assertEquals("501", chat.getStringExtra("ids"));
			assertEquals("王丽老师", chat.getStringExtra("names"));

			// another parent writes too: the next poll counts both, and the notification opens the contacts
			receive(OTHER_PARENT, 0, "周末一起去公园吗？", "", "");
			// Once there are unread messages from two senders, the ticker gives a count instead of
			// name and text.
			waitUntil("the message count", 15000, () -> notes.getNotification(0).tickerText.toString()
					.equals("您有2条未读信息"));
			final IndexActivity toContacts = open(IndexActivity.class,
					shadowOf(notes.getNotification(0).contentIntent).getSavedIntent());
			waitUntil("the 沟通 tab", 5000, () -> toContacts.getSupportFragmentManager()
					.findFragmentById(R.id.indexContent) instanceof CommuFragment);
			// No activity is started, so this intent only switches the hub to the 沟通 tab instead
			// of opening a chat.
			assertNull(shadowOf(toContacts).getNextStartedActivity());
		} finally {
			// Stopping in finally ends the service's threads even when an assertion fails, so they
			// cannot post into later tests.
			stop(poller);
		}
	}

	@Test
	public void daytimePollsTellMessagesSharesAndPickUps() throws Exception {
		// the polls of shares and pick-ups keep office hours (07:00-23:00): the phone's clock shows noon
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Shifts the default zone so that the local hour is 12, with minutes unchanged. Example:
		// at 03:xx UTC the offset is 12-3=+9, giving "GMT+09:00". At 20:xx UTC it is -8, giving
		// "GMT-08:00". The full range runs from GMT+12 to GMT-11.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
		try {
			officeHourPolls();
		} finally {
			// The default zone belongs to the whole JVM, so it is restored even when the polls
			// fail.
			TimeZone.setDefault(zone);
		}
	}

	private void officeHourPolls() throws Exception {
		IndexActivity hub = hubInBackground();
		// the phone reports no task at all: the app counts as in the background
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		// Discards the CommuService intent to reach the MsgService one behind it.
		shadowOf(hub).getNextStartedService();
		Intent msgService = shadowOf(hub).getNextStartedService();
		final ShadowNotificationManager notes = notifications();

		receive(TEACHER, 0, "明天上午九点开家长会", "", "");
		// Unlike CommuService in the first test, MsgService is given a start command as well as
		// being created.
		Robolectric.buildService(MsgService.class, msgService).create().startCommand(0, 1);
		waitUntil("the message notification", 10000, () -> notes.getNotification(0) != null);
		Intent toChat = shadowOf(notes.getNotification(0).contentIntent).getSavedIntent();
		assertEquals(1, toChat.getIntExtra("tiptype", 0));
		assertEquals(Global.mediaAddr + "photo/teacher/72/501.jpg", toChat.getStringExtra("userurl"));

		// the class shares something and the child comes in, since the last polls
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Calendar hourAgo = Calendar.getInstance();
		hourAgo.add(Calendar.HOUR_OF_DAY, -1);
		// Sets the marks the polls compare against: shares after an hour ago and records after
		// 07:00:00. The share created now and the 07:50 arrival therefore both count as new.
		MsgServiceDAO.setParams("shareDate", time.format(hourAgo.getTime()));
		MsgServiceDAO.setParams("recordDate", "07:00:00");
		SchoolState.Share share = new SchoolState.Share();
		share.iSharedID = server.state().newId();
		share.iClassID = 101;
		share.iType = 1;
		share.cContent = "今天的户外活动";
		share.dCreationDt = SchoolState.now("yyyy-MM-dd HH:mm:ss");
		server.state().shares.add(share);
		SchoolState.Record in = new SchoolState.Record();
		in.iUserID = ME;
		// daysAgo(0) dates the record today.
		in.cDate = SchoolState.daysAgo(0);
		in.cAMInClockTime = "07:50";
		server.state().records.add(in);

		// Built without the hub's intent, unlike the poller in the first test.
		ServiceController<CommuService> poller = Robolectric.buildService(CommuService.class).create();
		try {
			// the polls go out at once; the service's own new login, which the main thread drives,
			// replaces the session only after them
			Thread.sleep(2000);
			waitUntil("the share and pick-up notifications", 15000, () -> notes.getNotification(1) != null
					&& notes.getNotification(2) != null);
		} finally {
			stop(poller);
		}
		Notification shareNote = notes.getNotification(1);
		assertEquals("您有1条分享学习通知", shareNote.tickerText.toString());
		// The share notification leads to the growth tab, and the record notification leads to the
		// records tab.
		final IndexActivity toShares = open(IndexActivity.class, shadowOf(shareNote.contentIntent).getSavedIntent());
		waitUntil("the growth tab", 5000, () -> toShares.getSupportFragmentManager()
				.findFragmentById(R.id.indexContent) instanceof GrowingFragment);
		Notification recordNote = notes.getNotification(2);
		assertEquals("李小明 07:50 入园", recordNote.tickerText.toString());
		final IndexActivity toRecords = open(IndexActivity.class, shadowOf(recordNote.contentIntent).getSavedIntent());
		waitUntil("the records tab", 5000, () -> toRecords.getSupportFragmentManager()
				.findFragmentById(R.id.indexContent) instanceof RecordFragment);
	}

	@Test
	public void forcedOfflineCoversTheContacts() throws Exception {
		ActivityController<IndexActivity> hub = hubOnCommuTab();
		View cover = hub.get().findViewById(R.id.rlCover);
		assertNotNull(cover);
		// Before any conflict, the cover over the contacts exists but is hidden.
		assertFalse(cover.getVisibility() == View.VISIBLE);

		// Forcing offline makes the hub start a DialogActivity carrying the notice.
		TIMManager.getInstance().forceOffline();
		Intent notice = waitForStart(hub.get(), 5000);
		assertStarted(DialogActivity.class, notice);
		// The hub is paused because the dialog is now in front, and it is resumed only once the
		// dialog sends it back.
		hub.pause();
		DialogActivity dialog = open(DialogActivity.class, notice);
		assertTrue(texts(dialog).contains("您的账号已在其他设备登录"));
		dialog.onBackPressed();
		Intent back = waitForStart(dialog, 5000);
		assertStarted(IndexActivity.class, back);
		// The dialog's intent is delivered to the existing hub through newIntent, which marks it
		// isConflict and shows the cover.
		hub.newIntent(back).resume();
		assertTrue(hub.get().isConflict);
		assertEquals(View.VISIBLE, hub.get().findViewById(R.id.rlCover).getVisibility());
	}
}
