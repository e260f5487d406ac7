/*
 * Logs in, builds MainActivity directly, and walks its five pager pages by tapping each tab icon.
 * page ties an icon to the pager index it must show and returns a view by id from that page. Each
 * list page's adapter is polled until it is set, then its rows are rendered with getView. rows and
 * collect turn those rows into one string of texts for contains checks.
 */
package com.evnevo.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The legacy home: five pages whose lists load from the school server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	/**
	 * The inner ListView has no adapter until the page's load sets one. The waits below poll for
	 * that.
	 */
	private static ListAdapter adapterOf(PullToRefreshListView ptr) {
		return ptr.getRefreshableView().getAdapter();
	}

	@Test
	public void opensWithFivePagesAndTheirLists() throws Exception {
		login(LOGIN, PASSWORD);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(5, ((ViewPager) main.findViewById(R.id.vPager)).getAdapter().getCount());

		// each tab icon turns to its page, whose list has loaded from the server
		final PullToRefreshListView growth = (PullToRefreshListView) page(main, R.id.imageView1, 0, R.id.ptr_media);
		waitUntil("the growth records", 10000, () -> adapterOf(growth) != null);
		assertTrue(rows(adapterOf(growth)), rows(adapterOf(growth)).contains("周末去公园"));
		// a pull-up adds the older records, none twice
		int shown = adapterOf(growth).getCount();
		SchoolContentTest.pullUp(growth);
		assertTrue(growth.isRefreshing());
		waitUntil("the older records", 10000, () -> !growth.isRefreshing());
		assertEquals(shown, adapterOf(growth).getCount());

		final PullToRefreshListView records = (PullToRefreshListView) page(main, R.id.imageView2, 1, R.id.ptr_record);
		waitUntil("the pickup records", 10000, () -> adapterOf(records) != null);
		assertTrue(rows(adapterOf(records)), rows(adapterOf(records)).contains("李建国"));

		final PullToRefreshListView notices = (PullToRefreshListView) page(main, R.id.imageView3, 2, R.id.ptr_info);
		waitUntil("the notices", 10000, () -> adapterOf(notices) != null);
		assertTrue(rows(adapterOf(notices)), rows(adapterOf(notices)).contains("元旦放假通知"));

		final ExpandableListView contacts = (ExpandableListView) page(main, R.id.imageView4, 3, R.id.el_user);
		// Waits for any group, then expects exactly two.
		waitUntil("the contacts", 10000, () -> contacts.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals(2, contacts.getExpandableListAdapter().getGroupCount());

		// The fifth page holds no list, so its name view is read directly.
		TextView name = (TextView) page(main, R.id.imageView5, 4, R.id.textView4);
		assertEquals("李小明", name.getText().toString());
	}

	/** Taps a tab icon and returns a view of the page it shows. */
	private static View page(MainActivity main, int icon, int index, int id) {
		main.findViewById(icon).performClick();
		// Runs the pager's posted work before reading currentItem. The index check catches an icon
		// wired to the wrong page.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		assertEquals(index, pager.getCurrentItem());
		return main.findViewById(id);
	}

	/**
	 * Each row is built fresh with no recycled view or parent. Every TextView's text is appended
	 * with a trailing space, across all rows, so a contains check can match any row. Unlike
	 * OrdersJobsTest's collect, hidden and empty views are included.
	 */
	private static String rows(ListAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			collect(adapter.getView(i, null, null), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
