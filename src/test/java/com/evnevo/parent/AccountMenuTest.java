/*
 * Drives the hub's system menu, the launcher's update check and the push landing page
 * (JumpToActivity) against the SchoolServer that AppTestBase starts. Each test builds an Activity
 * and acts on its views. It then waits on the main looper for the next Activity the app starts and
 * builds that one from the returned intent, so screens are chained by hand. Global login state is
 * reset by AppTestBase before each test. Tests that point the static server address elsewhere
 * restore it in a finally block, because later tests share it.
 */
package com.evnevo.parent;

import static com.evnevo.parent.AccountJobsTest.logIn;
import static com.evnevo.parent.AccountJobsTest.loginScreen;
import static com.evnevo.parent.AccountJobsTest.newProcess;
import static com.evnevo.parent.AccountJobsTest.ok;
import static com.evnevo.parent.AccountJobsTest.openHub;
import static com.evnevo.parent.AccountJobsTest.startedForResult;
import static com.evnevo.parent.AccountJobsTest.systemMenu;
import static com.evnevo.parent.AccountJobsTest.text;
import static com.evnevo.parent.AccountJobsTest.type;
import static com.evnevo.parent.AccountJobsTest.waitForDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.evnevo.parent.fragment.InfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The system menu's entries, the update check and the push landing page. */
@RunWith(RobolectricTestRunner.class)
public class AccountMenuTest extends AppTestBase {

	/**
	 * Checks the password form's three outcomes in order. A mismatched confirmation gives a field
	 * error, a wrong old password gives a dialog, and the right one finishes the form. After that,
	 * only the new password logs in.
	 */
	@Test
	public void changedPasswordIsTheOneToLogInWith() throws Exception {
		IndexActivity hub = loginToHub();
		systemMenu(hub, "修改密码");
		// The form is started for a result, so its outcome has to be handed back to the hub by
		// hand further down.
		Intent open = startedForResult(hub);
		assertEquals(EditPwdActivity.class.getName(), open.getComponent().getClassName());
		final EditPwdActivity edit = Robolectric.buildActivity(EditPwdActivity.class, open).setup().get();

		type(edit, R.id.editTextOldPwd, PASSWORD);
		type(edit, R.id.editTextNewPwd, "new789");
		type(edit, R.id.editTextConfirmPwd, "new788");
		edit.findViewById(R.id.buttonRight).performClick();
		// The error is read straight after the click, with no looper idling in between.
		assertEquals("您两次输入的新密码不一致，请确认！", ((EditText) edit.findViewById(R.id.editTextConfirmPwd)).getError().toString());
		// With both new fields now equal, only the old-password check is left to fail.
		type(edit, R.id.editTextOldPwd, "abc000");
		type(edit, R.id.editTextConfirmPwd, "new789");
		edit.findViewById(R.id.buttonRight).performClick();
		ok(waitForDialog("原密码错误"));

		type(edit, R.id.editTextOldPwd, PASSWORD);
		edit.findViewById(R.id.buttonRight).performClick();
		// Waits up to 15 s for the change to be accepted and the form to close itself.
		waitUntil("password changed", 15000, () -> edit.isFinishing());
		// Delivers the form's result code and intent to the hub, as the system would. The hub then
		// finishes and starts the login screen.
		shadowOf(hub).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(hub.isFinishing());
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		logIn(login, LOGIN, PASSWORD, false);
		// The old password is now refused, and the dialog is dismissed before retrying.
		ok(waitForDialog("用户名密码验证失败，请重新输入！"));
		logIn(login, LOGIN, "new789", false);
		hub = openHub(waitForStart(login, 15000));
		assertEquals("李小明", text(hub, R.id.textViewBabyName));
	}

	/**
	 * A second child, id 1025, is added to the account before login, so the switch dialog has two
	 * entries.
	 */
	@Test
	public void systemMenuShowsVersionOpensFeedbackSwitchesChildAndQuits() throws Exception {
		server.state().account(LOGIN).children.add(1025);
		IndexActivity hub = loginToHub();

		systemMenu(hub, "系统信息");
		ok(waitForDialog("当前版本号：1.0"));

		systemMenu(hub, "问题反馈");
		assertEquals(UserQueActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		systemMenu(hub, "切换幼儿");
		// The switch dialog lists the children in server order. Picking index 1 finishes the hub
		// and goes through ChangeStudentActivity, which opens a new hub for that child.
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("李小明", String.valueOf(shadowOf(pick).getItems()[0]));
		assertEquals("张小红", String.valueOf(shadowOf(pick).getItems()[1]));
		shadowOf(pick).clickOnItem(1);
		assertTrue(hub.isFinishing());
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(ChangeStudentActivity.class.getName(), next.getComponent().getClassName());
		ChangeStudentActivity change = Robolectric.buildActivity(ChangeStudentActivity.class, next).setup().get();
		hub = openHub(waitForStart(change, 15000));
		assertEquals("张小红", text(hub, R.id.textViewBabyName));
		// The picked id is also kept in Global, not only on screen.
		assertEquals(1025, Global.iChildID);

		systemMenu(hub, "退出系统");
		assertTrue(hub.isFinishing());
	}

	/**
	 * Publishes client version 2 with a release note and these bytes. The launcher's check then
	 * offers it, with the note after a line break in the prompt.
	 */
	@Test
	public void newerClientIsDownloadedAndHandedToTheInstaller() throws Exception {
		byte[] apk = "PK new parent client".getBytes(StandardCharsets.UTF_8);
		server.state().publishClient(2, "修复了登录问题", 0, apk);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evnevo.parent");
		InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();

		AlertDialog ask = waitForDialog("有新版本，是否现在升级？\n修复了登录问题");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting downloads the package and starts ACTION_VIEW with the APK MIME type. The file
		// behind the data URI must match the published bytes exactly.
		Intent install = waitForStart(init, 15000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/**
	 * Covers three cases. With no saved account the page leads to login. With a live session it
	 * forwards at once. After a restart it logs the saved account in before forwarding the push's
	 * tiptype.
	 */
	@Test
	public void jumpPageForwardsWhenLoggedInElseLogsInAsWritten() throws Exception {
		// nobody saved: time sync, device login and update check, then the login screen
		JumpToActivity jump = Robolectric.buildActivity(JumpToActivity.class, new Intent().putExtra("tiptype", 3)).setup().get();
		Intent next = waitForStart(jump, 15000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		logIn(login, LOGIN, PASSWORD, true);
		openHub(waitForStart(login, 15000));

		// logged in: a push's extras go straight on to the hub
		jump = Robolectric.buildActivity(JumpToActivity.class, new Intent().putExtra("tiptype", 5)).setup().get();
		// Read without waiting: with a session in place, the forward happens during setup.
		next = shadowOf(jump).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("tiptype", -1));

		// after a restart the saved account is authenticated first
		newProcess();
		// After newProcess the page has to authenticate first, so this start is awaited.
		jump = Robolectric.buildActivity(JumpToActivity.class, new Intent().putExtra("tiptype", 3)).setup().get();
		next = waitForStart(jump, 15000);
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("tiptype", -1));
		// userLogin at 1 and a session id other than the "0" set in AppTestBase show that the
		// login happened during landing.
		assertEquals(1, Global.userLogin);
		assertNotEquals("0", Global.sessionId);
		// a notice push opens the notices page
		final IndexActivity notices = openHub(next);
		waitUntil("the 公告 page", 5000, () -> notices.getSupportFragmentManager()
				.findFragmentById(R.id.indexContent) instanceof InfoFragment);

		// Both screens build without an intent. The switch screen then reloads the current child
		// and opens a hub for it.
		CheckPwdActivity check = Robolectric.buildActivity(CheckPwdActivity.class).setup().get();
		assertTrue(texts(check).contains("验证密码"));
		ChangeStudentActivity change = Robolectric.buildActivity(ChangeStudentActivity.class).setup().get();
		assertTrue(texts(change).contains("正在切换幼儿…"));
		IndexActivity hub = openHub(waitForStart(change, 15000));
		assertEquals("李小明", text(hub, R.id.textViewBabyName));
	}

	/**
	 * Logs in with the flag set, restarts, then points the default address at a port the app
	 * cannot reach. The landing page therefore offers offline mode.
	 */
	@Test
	public void offlinePushLandingStillRefusesUnpaidFeatures() throws Exception {
		LoginActivity login = loginScreen();
		logIn(login, LOGIN, PASSWORD, true);
		openHub(waitForStart(login, 15000));
		newProcess();
		String site = Global.serverAddrdf;
		Global.serverAddrdf = "http://127.0.0.1:1/";
		try {
			JumpToActivity jump = Robolectric.buildActivity(JumpToActivity.class, new Intent().putExtra("tiptype", 5)).setup().get();
			waitForDialog("在离线模式下使用？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			IndexActivity hub = openHub(waitForStart(jump, 5000));
			assertEquals(Global.ClientStatus.csOffline, Global.status);
			// Counting shown dialogs before and after the pickup click proves the refusal opens no
			// dialog, even offline.
			int dialogs = ShadowDialog.getShownDialogs().size();
			hub.findViewById(R.id.btnPickup).performClick();
			assertEquals("您还没有开通此功能", ShadowToast.getTextOfLatestToast());
			assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		} finally {
			Global.serverAddrdf = site;
		}
	}
}
