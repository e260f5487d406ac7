/*
 * Checks the pickup and attendance record list from two ways in, the baby page's record button and
 * the hub's record tab, against the records and ads in SchoolState. recordList is the check both
 * paths share: it waits for the pull-to-refresh list, checks three records and returns the inner
 * ListView. clickAd taps the banner, checks that ADActivity starts and waits for the server's
 * click count on the second ad. Calls must therefore come in order, expecting 1 and then 2.
 */
package com.evnevo.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.parent.fragment.RecordFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolState;

/** Pickup and attendance records with their photos, and the ad banner above them. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest extends ChildScreensTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The record rows as shown: date, arrival time, temperature and parent, then the same for leaving. */
	private static List<String> record(ListView list, int i) throws Exception {
		// Header rows come first in the adapter, so record i sits at header count plus i.
		View row = row(list, list.getHeaderViewsCount() + i);
		return Arrays.asList(text(row, R.id.textViewDate), text(row, R.id.textViewEnterTime), text(row, R.id.textViewEnterTemp),
				text(row, R.id.textViewEnterPatent), text(row, R.id.textViewLeaveTime), text(row, R.id.textViewLeaveTemp),
				text(row, R.id.textViewLeaveParent));
	}

	private static ListView recordList(final Activity screen) throws Exception {
		final PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.ptr_record);
		waitUntil("the records", 10000, () -> ptr.getRefreshableView().getAdapter() != null);
		waitForReplies();
		ListView list = ptr.getRefreshableView();
		// The adapter also counts header and footer views, so both are subtracted to leave the
		// three records.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Rows are newest first: row 0 is dated day(-1) and row 2 day(-3).
		assertEquals(Arrays.asList(day(-1), "08:12", "36.5", "李建国", "17:05", "36.8", "陈美玲"), record(list, 0));
		assertEquals(Arrays.asList(day(-3), "08:20", "36.4", "陈美玲", "15:40", "36.7", "陈美玲"), record(list, 2));
		return list;
	}

	/** Taps the banner once it shows and returns the ad page it opens. */
	private static Intent clickAd(final Activity screen, final int clicks) throws Exception {
		final View banner = screen.findViewById(R.id.imageViewRecordAd);
		waitUntil("the ad banner", 10000, () -> banner.getVisibility() == View.VISIBLE);
		banner.performClick();
		Intent ad = waitForStart(screen, 5000);
		assertEquals(ADActivity.class.getName(), ad.getComponent().getClassName());
		// ads.get(1) is the banner's ad. Its click count is polled, since it may land after the ad
		// page has started.
		final SchoolState.Ad shown = server.state().ads.get(1);
		waitUntil("the click counted", 10000, () -> shown.iClicks == clicks);
		return ad;
	}

	@Test
	public void recordsShowPhotosFullSizeAndTheAd() throws Exception {
		server.state().markPaid(LOGIN, "m002");
		server.state().markPaid(LOGIN, "m011");
		final IndexActivity hub = loginToHub();

		// from the baby page
		hub.findViewById(R.id.btnRecord).performClick();
		RecordActivity records = open(RecordActivity.class, waitForStart(hub, 5000));
		assertEquals(View.GONE, records.findViewById(R.id.tVRecord).getVisibility());
		ListView list = recordList(records);
		// The first record's leaving photo opens the -out.jpg image, and its entering photo the
		// -in.jpg one.
		row(list, list.getHeaderViewsCount()).findViewById(R.id.imageViewLeavePhoto).performClick();
		Intent photo = waitForStart(records, 5000);
		assertEquals(ImageViewActivity.class.getName(), photo.getComponent().getClassName());
		assertTrue(photo.getStringExtra("image"), photo.getStringExtra("image").endsWith("/record/500/1024-1-out.jpg"));
		clickAd(records, 1);

		// the 接送 tab
		hub.findViewById(R.id.indexTabRecord).performClick();
		// The tab swaps in a fragment, so the test waits until RecordFragment holds indexContent
		// before reading its views.
		waitUntil("the record tab", 5000, () -> hub.getSupportFragmentManager().findFragmentById(R.id.indexContent) instanceof RecordFragment);
		assertEquals(View.GONE, hub.findViewById(R.id.tVRecord).getVisibility());
		list = recordList(hub);
		row(list, list.getHeaderViewsCount()).findViewById(R.id.imageViewEnterPhoto).performClick();
		photo = waitForStart(hub, 5000);
		assertEquals(ImageViewActivity.class.getName(), photo.getComponent().getClassName());
		assertTrue(photo.getStringExtra("image"), photo.getStringExtra("image").endsWith("/record/500/1024-1-in.jpg"));
		ImageViewActivity full = open(ImageViewActivity.class, photo);
		final ImageView image = (ImageView) full.findViewById(R.id.img_view);
		// The full-size screen is ready once a bitmap is set and the progress bar is gone; only
		// then is the download button checked.
		waitUntil("the full-size photo", 10000, () -> image.getDrawable() instanceof BitmapDrawable
				&& full.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, full.findViewById(R.id.btnDownload).getVisibility());

		// The second banner click, from the tab, brings the same ad's count to 2 and opens its
		// page.
		Intent ad = clickAd(hub, 2);
		ADActivity page = open(ADActivity.class, ad);
		String url = shadowOf((WebView) page.findViewById(R.id.webPage)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/ad/2.html"));
	}
}
