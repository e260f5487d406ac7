package com.evnevo.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/**
 * Common ground of the job tests: one stand-in school server for the JVM, the app pointed at it
 * through its address setting, permissions granted as a user allows them, and waiting that lets
 * the main looper deliver the network replies.
 */
public abstract class AppTestBase {

	protected static SchoolServer server;

	@Before
	public void setUpServer() throws Exception {
		if (server == null) {
			server = new SchoolServer();
			int port = server.start(0);
			System.setProperty("school.site", "http://127.0.0.1:" + port + "/");
		} else {
			server.reset();
		}
		// the app keeps these across screens; each test starts as a fresh install
		Global.myDBHelper = null;
		Global.sessionId = "0";
		Global.status = Global.ClientStatus.csOffline;
		Global.menuDataList = new ArrayList<>();
		Global.userLogin = 0;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.RECORD_AUDIO");
	}

	/** The parent account of the stand-in's data file. */
	protected static final String LOGIN = "13800138000", PASSWORD = "abc123";

	/** Opens the launcher Activity as a user does and returns the screen it goes on to. */
	protected static Intent startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evnevo.parent");
		InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
		return waitForStart(init, 15000);
	}

	/** Starts the app, logs in with the given account on the login screen and returns the next screen's intent. */
	protected static Intent login(String user, String password) throws Exception {
		Intent next = startApp();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.editTextUserId)).setText(user);
		((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
		login.findViewById(R.id.buttonInfo).performClick();
		return waitForStart(login, 15000);
	}

	/** Logs the data file's parent in and opens the hub the login leads to. */
	protected static IndexActivity loginToHub() throws Exception {
		Intent hub = login(LOGIN, PASSWORD);
		assertEquals(IndexActivity.class.getName(), hub.getComponent().getClassName());
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, hub).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return index;
	}

	/** Whether the view shows a fetched picture, not the placeholder picture of its layout. */
	protected static boolean fetched(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable && shadowOf(v.getDrawable()).getCreatedFromResId() == -1;
	}

	/** Runs the main looper until the condition holds, failing after the timeout. */
	protected static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the next Activity the app starts and returns its intent. */
	protected static Intent waitForStart(final Activity from, long timeoutMs) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil("an activity to start", timeoutMs, new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** The visible texts of a screen, in layout order. */
	protected static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
