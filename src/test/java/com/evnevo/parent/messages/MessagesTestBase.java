package com.evnevo.parent.messages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evnevo.parent.AppTestBase;
import com.evnevo.parent.IndexActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.chat.ChatActivity;
import com.evnevo.parent.fragment.CommuFragment;
import com.evnevo.parent.service.CommuService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import schoolserver.SchoolState;

/**
 * Ground of the message tests: the parent (child 1024, class of teacher 501) with 家园互动 paid,
 * other senders' messages put on the stand-in, and taps on list rows.
 */
public abstract class MessagesTestBase extends AppTestBase {

	protected static final int ME = 1024, TEACHER = 501, OTHER_PARENT = 1025;

	private static final List<ActivityController<?>> screens = new ArrayList<>();

	/** Opens a screen as the app starts it; it is closed after the test. */
	protected static <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen;
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return screen(type, intent).get();
	}

	/** The screens are closed, so that none of them lays out its rows in a later test. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			try {
				if (!screen.get().isDestroyed())
					screen.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed by the test
			}
		}
		screens.clear();
	}

	/** Logs in with 家园互动 (m004) paid and opens the hub on its 沟通 tab. */
	protected static ActivityController<IndexActivity> hubOnCommuTab() throws Exception {
		server.state().markPaid(LOGIN, "m004");
		Intent hubIntent = login(LOGIN, PASSWORD);
		final ActivityController<IndexActivity> hub = screen(IndexActivity.class, hubIntent);
		hub.get().findViewById(R.id.indexTabCommu).performClick();
		waitUntil("the 沟通 tab", 5000, () -> hub.get().getSupportFragmentManager()
				.findFragmentById(R.id.indexContent) instanceof CommuFragment);
		return hub;
	}

	/** Taps the teacher in the hub's contact book and opens the chat it starts. */
	protected static ChatActivity chatWithTeacher(final IndexActivity hub) throws Exception {
		final ExpandableListView book = (ExpandableListView) hub.findViewById(R.id.el_user);
		waitUntil("the contact book", 10000, () -> book.getExpandableListAdapter().getGroupCount() == 2
				&& texts(hub).contains("王丽老师"));
		tapChild(book, 0, 0);
		Intent chat = waitForStart(hub, 5000);
		assertStarted(ChatActivity.class, chat);
		return open(ChatActivity.class, chat);
	}

	/** Another user of the class sends me a message (files of media messages are fetched from the stand-in). */
	protected static SchoolState.Message receive(int from, int type, String text, String fileUrl, String fileName) {
		SchoolState st = server.state();
		SchoolState.Message m = new SchoolState.Message();
		synchronized (st) {
			m.iMessageID = st.newId();
			m.iSenderID = from;
			m.receivers.add(ME);
			m.unread.add(ME);
			m.iType = type;
			m.cMessage = text;
			m.cFileUrl = fileUrl;
			m.cFileName = fileName;
			m.dCreationDt = SchoolState.now("yyyy-MM-dd HH:mm:ss");
			st.messages.add(m);
		}
		return m;
	}

	/** The last message I sent, or null. */
	protected static SchoolState.Message lastSent() {
		List<SchoolState.Message> mine = sentByMe();
		return mine.isEmpty() ? null : mine.get(mine.size() - 1);
	}

	/** Waits until I have sent a message of the type (0 text, 1 voice, 2 image) with that text; returns it. */
	protected static SchoolState.Message waitSent(final int type, final String text) throws Exception {
		waitUntil("a sent message of type " + type, 15000, () -> lastSent() != null && lastSent().iType == type
				&& lastSent().cMessage.equals(text));
		return lastSent();
	}

	/** The stand-in's messages from me, oldest first. */
	protected static List<SchoolState.Message> sentByMe() {
		List<SchoolState.Message> out = new ArrayList<>();
		for (SchoolState.Message m : new ArrayList<>(server.state().messages))
			if (m != null && m.iSenderID == ME)
				out.add(m);
		return out;
	}

	/** Every media file plays for a second. */
	protected static void mediaPlays() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Taps the row of the list at the adapter position (the list must be laid out). */
	protected static void tapRow(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** Taps a contact in an expandable contact book. */
	protected static void tapChild(ExpandableListView book, int group, int child) {
		int flat = book.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		tapRow(book, flat);
	}

	/** The row view shown for an adapter position of the list. */
	protected static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The app's screen on top of the phone: the services' foreground check reads it. */
	protected static void onTop(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Stops the poll service and wakes its sleeping threads, so that they end now. */
	protected static void stop(ServiceController<CommuService> poller) throws InterruptedException {
		poller.destroy();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(CommuService.class.getName() + "$")) {
				t.interrupt();
				t.join(15000);
			}
		}
	}

	/** Pulls a pull-to-refresh list down from its top with a finger, and lets go. */
	protected static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int dy = 20; dy <= 800; dy += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, 10 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 810, 0));
	}

	/** The message of the dialog on screen. */
	protected static String dialogMessage() {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		return dlg == null ? null : String.valueOf(shadowOf(dlg).getMessage());
	}

	protected static void assertStarted(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}
}
