/*
 * Robolectric tests that drive the account screens against the test server held in AppTestBase's
 * server field. They type into fields, tap buttons, then wait with waitUntil or waitForStart for
 * the asynchronous server replies. Every screen a step opens is built by hand from the intent that
 * was started, with Robolectric.buildActivity. The helpers above the tests share the Global
 * statics with the app, and newProcess resets them to simulate a restart.
 */
package com.evnevo.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Start-up with a saved account, login, first login of a known mobile, registration, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

	/** As after the app's process ended: statics back to their start values, the database file kept. */
	static void newProcess() {
		// Each field reset here is one that start-up or login fills in. Any new static of that
		// kind has to be reset here too, or the next simulated start sees the previous run's
		// values.
		Global.myDBHelper = null;
		Global.sessionId = "0";
		Global.status = Global.ClientStatus.csOffline;
		Global.menuDataList = new ArrayList<>();
		Global.studentDataList = null;
		Global.userLoginInfo = new Global.UserLoginInfo();
		Global.iChildID = 0;
		Global.userLogin = 0;
	}

	/** Starts the app and opens the login screen it leads to (with a device session). */
	static LoginActivity loginScreen() throws Exception {
		Intent next = startApp();
		// This assertion holds only when no saved account logs in by itself.
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views exist and its
		// listeners are set.
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Fills the login screen, optionally ticks 自动登录, and taps the login button. */
	static void logIn(LoginActivity login, String user, String password, boolean auto) {
		type(login, R.id.editTextUserId, user);
		type(login, R.id.editTextPassword, password);
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(auto);
		// The login happens asynchronously, so callers wait for its outcome with waitForStart or
		// waitForDialog.
		login.findViewById(R.id.buttonInfo).performClick();
	}

	static IndexActivity openHub(Intent intent) {
		assertEquals(IndexActivity.class.getName(), intent.getComponent().getClassName());
		IndexActivity hub = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
		// Runs the work posted on the main looper during start-up before the caller makes its
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return hub;
	}

	/** The showing alert dialog whose message contains the text, or null. */
	static AlertDialog dialog(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog back, so the latest match wins over an older one with
		// the same text.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			// Robolectric's list also keeps dismissed dialogs, so only dialogs still on screen are
			// checked.
			if (d instanceof AlertDialog && d.isShowing()) {
				CharSequence msg = shadowOf((AlertDialog) d).getMessage();
				if (msg != null && msg.toString().contains(text))
					return (AlertDialog) d;
			}
		}
		return null;
	}

	static AlertDialog waitForDialog(final String text) throws Exception {
		// Polls for up to 15 s, then fetches the dialog again because the condition only yields a
		// boolean.
		waitUntil("dialog " + text, 15000, () -> dialog(text) != null);
		return dialog(text);
	}

	/** Taps OK on the dialog. */
	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button's handler posted, such as a follow-up request or dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of a list that shows the label. */
	static void tapRow(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a fresh view for each position through the adapter instead of reading rows on
			// screen, so it also works for rows scrolled out of view.
			View row = list.getAdapter().getView(i, null, list);
			if (rowText(row).contains(label)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// The test fails when no row shows the label.
		throw new AssertionError("no row " + label);
	}

	private static String rowText(View v) {
		// Joins the text of every TextView in the row, depth first; children showing "系统" and "设置"
		// give "系统设置", so a label may span several views.
		String s = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += rowText(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** The intent of the screen last opened for a result (taken off both of Robolectric's lists). */
	static Intent startedForResult(Activity from) {
		shadowOf(from).getNextStartedActivity();
		return shadowOf(from).getNextStartedActivityForResult().intent;
	}

	/**
	 * Opens the system menu from the Baby page's side menu (系统设置), picks an entry and hands the
	 * menu's result back to the hub.
	 */
	static void systemMenu(IndexActivity hub, String entry) throws Exception {
		tapRow((ListView) hub.findViewById(R.id.lvMenu), "系统设置");
		Intent open = startedForResult(hub);
		assertEquals(SysMenuActivity.class.getName(), open.getComponent().getClassName());
		SysMenuActivity menu = Robolectric.buildActivity(SysMenuActivity.class, open).setup().get();
		tapRow((ListView) menu.findViewById(R.id.listView1), entry);
		// Picking an entry makes the menu set its result and finish.
		assertTrue(menu.isFinishing());
		// Delivers the menu's result code and data to the hub's onActivityResult, as the system
		// would.
		shadowOf(hub).receiveResult(open, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savedAccountStartsIntoHubUntilLoggedOut() throws Exception {
		LoginActivity login = loginScreen();
		// Ticking 自动登录 saves the account, and the next start relies on that.
		logIn(login, LOGIN, PASSWORD, true);
		openHub(waitForStart(login, 15000));

		// the next start: time sync, device login, splash ad, auth of the saved account, IM sign-in
		newProcess();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evnevo.parent");
		final InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
		// The wait is longer here because start-up makes several server round trips before it
		// opens the next screen.
		Intent next = waitForStart(init, 20000);
		// 1 shows that the saved account logged in with no login screen shown.
		assertEquals(1, Global.userLogin);
		waitUntil("splash ad", 5000, () -> init.findViewById(R.id.gifImageView).getVisibility() == View.VISIBLE);
		IndexActivity hub = openHub(next);
		assertEquals("李小明", text(hub, R.id.textViewBabyName));

		systemMenu(hub, "退出当前账号");
		// Logging out finishes the hub and opens the login screen.
		assertTrue(hub.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		// logged out: the next start asks for a login again
		newProcess();
		// loginScreen's assertion shows that the saved account was forgotten.
		loginScreen();
	}

	@Test
	public void wrongPasswordIsRefusedThenRightOneOpensHub() throws Exception {
		LoginActivity login = loginScreen();
		logIn(login, LOGIN, "abc124", false);
		ok(waitForDialog("用户名密码验证失败，请重新输入！"));
		// Null means the refused login opened no screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		logIn(login, LOGIN, PASSWORD, false);
		IndexActivity hub = openHub(waitForStart(login, 15000));
		assertEquals("李小明", text(hub, R.id.textViewBabyName));
	}

	@Test
	public void firstLoginOfKnownMobileChecksChildThenSetsPassword() throws Exception {
		LoginActivity login = loginScreen();
		logIn(login, "13900139000", "mama88", false);
		Intent next = waitForStart(login, 15000);
		// A first login with this mobile leads to the child check, not to the hub.
		assertEquals(AddChildActivity.class.getName(), next.getComponent().getClassName());
		AddChildActivity add = Robolectric.buildActivity(AddChildActivity.class, next).setup().get();

		add.findViewById(R.id.buttonNext).performClick();
		// With the name left empty, the tap only sets an error on the field and sends nothing.
		assertEquals("请输入幼儿姓名！", ((EditText) add.findViewById(R.id.editTextChildName)).getError().toString());
		type(add, R.id.editTextChildName, "李小明");
		type(add, R.id.editTextCardCode, "B0001");
		add.findViewById(R.id.buttonNext).performClick();
		// B0001 is refused for this child; A0002 is accepted further down.
		ok(waitForDialog("接送卡号与幼儿不符"));

		// the server forgot the session: the app is told so and signs the device in again by itself
		final String expired = Global.sessionId;
		server.expireSessions();
		type(add, R.id.editTextCardCode, "A0002");
		add.findViewById(R.id.buttonNext).performClick();
		ok(waitForDialog("会话已过期，请重新登录"));
		// Waits until the app holds a new session id and the server recognises it.
		waitUntil("new session", 15000, () -> !Global.sessionId.equals(expired) && server.session(Global.sessionId) != null);
		// Tapping again with the same inputs now passes the check.
		add.findViewById(R.id.buttonNext).performClick();
		next = waitForStart(add, 15000);
		assertEquals(RegParentActivity.class.getName(), next.getComponent().getClassName());

		RegParentActivity reg = Robolectric.buildActivity(RegParentActivity.class, next).setup().get();
		assertEquals("13900139000", text(reg, R.id.textViewMobile));
		type(reg, R.id.editTextPwd, "mama 88");
		// The two passwords differ, so the check fails before anything is sent.
		type(reg, R.id.editTextConfirmPwd, "mama89");
		reg.findViewById(R.id.buttonNext).performClick();
		ok(waitForDialog("两次输入密码不一致，请确认！"));
		type(reg, R.id.editTextConfirmPwd, "mama 88");
		reg.findViewById(R.id.buttonNext).performClick();
		// The password with a space signs up and opens the hub directly.
		IndexActivity hub = openHub(waitForStart(reg, 15000));
		assertEquals("李小明", text(hub, R.id.textViewBabyName));
		// the login screen drops the spaces of a password: so do the sign-up and the next start
		hub = openHub(startApp());
		assertEquals("李小明", text(hub, R.id.textViewBabyName));
	}

	@Test
	public void registrationAddsChildWithCardSoTheAccountLogsIn() throws Exception {
		// Opening the login screen first gives the device a session before registration starts.
		LoginActivity login = loginScreen();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.buttonSave).performClick();
		assertEquals("请输入幼儿姓名！", ((EditText) reg.findViewById(R.id.editTextName)).getError().toString());
		type(reg, R.id.editTextName, "张伟");
		type(reg, R.id.editTextPhone, "13700137000");
		type(reg, R.id.editTextPwd, "zw 1234");
		type(reg, R.id.editTextConfirmPwd, "zw 1234");
		reg.findViewById(R.id.buttonSave).performClick();
		Intent next = waitForStart(reg, 15000);
		assertEquals(RegChildActivity.class.getName(), next.getComponent().getClassName());

		RegChildActivity child = Robolectric.buildActivity(RegChildActivity.class, next).setup().get();
		final ViewPager pager = (ViewPager) child.findViewById(R.id.vPager);
		View add = child.findViewById(R.id.button1), save = child.findViewById(R.id.button2);
		save.performClick();
		// Saving with no child added is refused.
		ok(waitForDialog("请添加幼儿！"));

		add.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Add moves the pager to the child-details page, index 1.
		assertEquals(1, pager.getCurrentItem());
		type(child, R.id.editTextChildName, "张小红");
		type(child, R.id.editTextID, "5678");
		type(child, R.id.editTextBirth, "2015-09-12");
		child.findViewById(R.id.buttonChildNext).performClick();
		// Page 2, the card page, appears only after the server accepts the child details.
		waitUntil("card page", 15000, () -> pager.getCurrentItem() == 2);
		type(child, R.id.editTextCard, "B0001");
		type(child, R.id.editTextParentName, "张伟");
		type(child, R.id.editTextPhone, "13700137000");
		child.findViewById(R.id.buttonCardNext).performClick();
		// After the card step, the pager returns to page 0, which lists the added child.
		waitUntil("back on the first page", 15000, () -> pager.getCurrentItem() == 0);
		assertEquals("张小红", text(child, R.id.textView1).trim());
		save.performClick();
		// Waits on the server's record of the account, since saving changes no screen the test
		// reads.
		waitUntil("saved", 15000, () -> server.state().account("13700137000").children.contains(1025));

		// AppTestBase's login helper signs in with the spaced password and returns the intent of
		// the screen it opens.
		IndexActivity hub = openHub(login("13700137000", "zw 1234"));
		assertEquals("张小红", text(hub, R.id.textViewBabyName));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.textView4).performClick();
		// This link opens the screen with a plain startActivity, so the started intent can be read
		// here.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgotPwdActivity.class.getName(), next.getComponent().getClassName());
		ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class, next).setup().get();

		type(forgot, R.id.edtMobile, LOGIN);
		forgot.findViewById(R.id.btnCode).performClick();
		ok(waitForDialog("发送验证码成功！"));
		// The code button stays disabled after a successful send.
		assertTrue(!forgot.findViewById(R.id.btnCode).isEnabled());
		// The code the test server recorded for this mobile.
		String code = server.state().smsCode(LOGIN);
		assertNotNull(code);

		type(forgot, R.id.edtPassword, "new456");
		type(forgot, R.id.edtPasswordRepeat, "new456");
		// This always types a code that differs from the real one: if the real code is 111111,
		// 222222 is typed, otherwise 111111.
		type(forgot, R.id.edtCode, code.equals("111111") ? "222222" : "111111");
		forgot.findViewById(R.id.btnReg).performClick();
		ok(waitForDialog("验证码错误"));
		type(forgot, R.id.edtCode, code);
		forgot.findViewById(R.id.btnReg).performClick();
		// On success the screen finishes, and the toast below confirms it.
		waitUntil("reset", 15000, () -> forgot.isFinishing());
		assertEquals("修改密码成功，请登录", ShadowToast.getTextOfLatestToast());

		// The old password is no longer needed; the new one opens the hub.
		IndexActivity hub = openHub(login(LOGIN, "new456"));
		assertEquals("李小明", text(hub, R.id.textViewBabyName));
	}
}
