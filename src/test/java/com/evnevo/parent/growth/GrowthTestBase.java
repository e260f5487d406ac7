package com.evnevo.parent.growth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.parent.AppTestBase;
import com.evnevo.parent.IndexActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.fragment.GrowingFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The growth tab's lists as a user works them: rows found by their text, pulls by touch. */
abstract class GrowthTestBase extends AppTestBase {

	/** Logs in (the growth service paid when asked) and opens the growth tab with its shares shown. */
	protected static IndexActivity openGrowing(boolean paid) throws Exception {
		if (paid)
			server.state().markPaid(LOGIN, "m002");
		final IndexActivity hub = loginToHub();
		hub.findViewById(R.id.indexTabGrowing).performClick();
		waitUntil("the growth tab", 5000, () -> hub.getSupportFragmentManager()
				.findFragmentById(R.id.indexContent) instanceof GrowingFragment);
		waitUntil("the class shares", 10000, () -> count((PullToRefreshListView) hub.findViewById(R.id.ptr_share_new)) > 0);
		return hub;
	}

	/** Rows of a pull list's adapter (without its header and footer). */
	protected static int count(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls the list to the row whose content text is the given one and returns that row's view. */
	protected static View row(PullToRefreshListView ptr, String content) {
		ListView lv = ptr.getRefreshableView();
		for (int pos = 0; pos < lv.getCount(); pos++) {
			lv.setSelection(pos);
			settle();
			for (int i = 0; i < lv.getChildCount(); i++) {
				TextView t = lv.getChildAt(i).findViewById(R.id.textViewMediaContent);
				if (t != null && content.contentEquals(t.getText()))
					return lv.getChildAt(i);
			}
		}
		fail("no row " + content);
		return null;
	}

	/** The contents of the list's rows, in order. */
	protected static String contents(PullToRefreshListView ptr, int rows) {
		StringBuilder s = new StringBuilder();
		ListView lv = ptr.getRefreshableView();
		for (int pos = lv.getHeaderViewsCount(); pos < lv.getHeaderViewsCount() + rows; pos++) {
			lv.setSelection(pos);
			settle();
			View child = lv.getChildAt(pos - lv.getFirstVisiblePosition());
			assertNotNull(child);
			s.append(((TextView) child.findViewById(R.id.textViewMediaContent)).getText()).append('|');
		}
		return s.toString();
	}

	/** Drags the list down at its top (down) or up at its bottom, and lets go. */
	protected static void pull(PullToRefreshListView ptr, boolean down) {
		ListView lv = ptr.getRefreshableView();
		lv.setSelection(down ? 0 : lv.getCount() - 1);
		settle();
		// a scroll moves at most the list's height; tall rows take more of them
		for (int k = 0; k < 100 && !atEnd(lv, down); k++) {
			lv.scrollListBy(down ? -1000 : 1000);
			settle();
		}
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = down ? 10 : ptr.getHeight() - 10;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + (down ? 30 : -30) * i, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + (down ? 600 : -600), 0));
	}

	private static boolean atEnd(ListView lv, boolean top) {
		if (lv.getChildCount() == 0)
			return true;
		return top ? lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= 0
				: lv.getLastVisiblePosition() == lv.getCount() - 1 && lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight();
	}

	/** Waits for the toast and takes it away, so that a later wait needs a new one. */
	protected static void waitToast(final String text) throws Exception {
		waitUntil("toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}
}
