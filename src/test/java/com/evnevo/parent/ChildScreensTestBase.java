package com.evnevo.parent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Screen helpers of the child, pickup, attendance and record job tests: dialogs the app shows,
 * results handed back to the screen that asked, views found by their text.
 */
public abstract class ChildScreensTestBase extends AppTestBase {

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown message or choice dialog whose message is the text, waited for. */
	protected static AlertDialog waitForDialog(final String message) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		waitUntil("dialog \"" + message + "\"", 15000, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)
						&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits for the message dialog and taps its button. */
	protected static void confirm(String message) throws Exception {
		waitForDialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The last dialog shown, once it is showing. */
	protected static Dialog latestDialog() throws Exception {
		waitUntil("a dialog", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until no wait dialog (ProgressDialog) is showing. */
	protected static void waitForReplies() throws Exception {
		waitUntil("the wait dialogs to close", 15000, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog && d.isShowing())
					return false;
			return true;
		});
	}

	/** Hands the finished screen's result to the screen that started it with the request intent. */
	protected static void returnResult(Activity finished, Activity caller, Intent request) {
		assertTrue(finished.getClass().getSimpleName() + " finished", finished.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** The row view a list or grid shows for the position, laid out as on screen. */
	protected static View row(AbsListView list, int position) throws Exception {
		idle();
		waitUntil("row " + position, 5000, () -> {
			if (list.getChildAt(position - list.getFirstVisiblePosition()) == null)
				list.setSelection(position);
			list.requestLayout();
			idle();
			return list.getChildAt(position - list.getFirstVisiblePosition()) != null;
		});
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The visible view showing exactly the text, or null. */
	protected static TextView withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = withText(((ViewGroup) root).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	protected static TextView withText(Activity a, String text) {
		return withText(a.getWindow().getDecorView(), text);
	}

	/** The date some days from today as the server writes it. */
	protected static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	/** The device side a camera intent needs: the media provider. */
	protected static void allowCamera() {
		MediaStoreFake.install(true);
	}

	/** Writes a small real JPEG, as a camera or the gallery leaves one. */
	protected static File writePhoto(File f) throws Exception {
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				img.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x80);
		ImageIO.write(img, "jpg", f);
		return f;
	}
}
