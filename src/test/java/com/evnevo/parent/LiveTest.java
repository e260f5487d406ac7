/*
 * Tests the live video flow: opening the room list from the school grid with SchoolContentTest's
 * helpers, tapping a room, and checking the intent sent to the player. Robolectric only records
 * started activities, so each screen is built from its recorded intent. The second test rewrites
 * the room's hours in server state and advances the main looper clock. Both the player's own check
 * and the list's tap check then refuse the room. Finally it expires the session to show that a
 * refused reload keeps the rooms.
 */
package com.evnevo.parent;

import static com.evnevo.parent.SchoolContentTest.pullDown;
import static com.evnevo.parent.SchoolContentTest.rowTexts;
import static com.evnevo.parent.SchoolContentTest.rows;
import static com.evnevo.parent.SchoolContentTest.schoolGrid;
import static com.evnevo.parent.SchoolContentTest.tapCell;
import static com.evnevo.parent.SchoolContentTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.evnevo.parent.alilive.AliLiveActivity;
import com.evnevo.parent.alilive.LiveListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Live video of the child's class: the rooms, the check before watching and the player. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest extends AppTestBase {

	/** Opens the live rooms from the school grid and waits for the list. */
	private static LiveListActivity openRooms(IndexActivity hub) throws Exception {
		tapCell(schoolGrid(hub), "宝宝在线");
		// getNextStartedActivity takes the intent that the grid tap recorded.
		LiveListActivity live = Robolectric.buildActivity(LiveListActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) live.findViewById(R.id.ptr_info);
		// Waits for exactly one row, then checks that it joins the room name and its hours text.
		waitUntil("rooms", 10000, () -> rows(list) == 1);
		assertEquals(Arrays.asList("大一班教室 每天全天开放"), rowTexts(list));
		return live;
	}

	@Test
	public void watchTheClassRoom() throws Exception {
		IndexActivity hub = loginToHub();
		final LiveListActivity live = openRooms(hub);
		tapRow((PullToRefreshListView) live.findViewById(R.id.ptr_info), 0);
		final Intent[] open = new Intent[1];
		// The lambda can only capture effectively final locals, so the one-slot array holds the
		// intent it polls for.
		waitUntil("the player", 10000, () -> (open[0] = shadowOf(live).getNextStartedActivity()) != null);
		assertEquals(AliLiveActivity.class.getName(), open[0].getComponent().getClassName());
		assertTrue(open[0].getStringExtra("url").endsWith("/live/class101.m3u8"));
		assertEquals(101, open[0].getIntExtra("iClassID", -1));
		assertEquals(601, open[0].getIntExtra("iID", -1));

		// Only create runs here, so the loading dialog shown during creation can be caught while
		// showing. The test then waits for the dialog to close, and expects no toast and no
		// finish.
		ActivityController<AliLiveActivity> player = Robolectric.buildActivity(AliLiveActivity.class, open[0]).create();
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		player.start().resume().visible();
		waitUntil("prepared", 5000, () -> !loading.isShowing());
		assertNull(ShadowToast.getLatestToast());
		assertFalse(player.get().isFinishing());
	}

	@Test
	public void roomsOutsideTheirHoursAreRefused() throws Exception {
		IndexActivity hub = loginToHub();
		final LiveListActivity live = openRooms(hub);
		tapRow((PullToRefreshListView) live.findViewById(R.id.ptr_info), 0);
		final Intent[] open = new Intent[1];
		waitUntil("the player", 10000, () -> (open[0] = shadowOf(live).getNextStartedActivity()) != null);
		// idleFor runs the player's startup work due within the first second.
		Robolectric.buildActivity(AliLiveActivity.class, open[0]).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// Closes the room on the server side. Advancing the looper by two minutes runs any delayed
		// tasks due in that span. The next line waits for the player's refusal toast that one of
		// them shows.
		server.state().liveRooms.get(0).cTimeParam = "00:00-00:00";
		server.state().liveRooms.get(0).cTimeDesc = "暂停开放";
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		waitUntil("the player's check", 10000, () -> "现在不是直播时间，请直播时间再进入观看".equals(ShadowToast.getTextOfLatestToast()));

		// The list's own check on tap shows the new hours text and starts no screen.
		tapRow((PullToRefreshListView) live.findViewById(R.id.ptr_info), 0);
		waitUntil("the list's check", 10000, () -> "现在不是直播时间，直播时间：暂停开放".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(live).getNextStartedActivity());

		// a reload that the server refuses keeps the rooms, and a tap checks the room again
		server.expireSessions();
		pullDown((PullToRefreshListView) live.findViewById(R.id.ptr_info));
		waitUntil("the refused reload", 10000, () -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		loginToHub();
		tapRow((PullToRefreshListView) live.findViewById(R.id.ptr_info), 0);
		waitUntil("the list's check again", 10000, () -> "现在不是直播时间，直播时间：暂停开放".equals(ShadowToast.getTextOfLatestToast()));
	}
}
