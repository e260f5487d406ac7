/*
 * Covers the hub's baby page and 我的 tab, the child profile form, and the toast given for services
 * the account has not paid for. Tests log in through AppTestBase and mark a service paid on the
 * server by code where a screen needs it. Each started Activity is then followed by its intent.
 * The profile test checks three things: the child stored on the server, what the hub shows once
 * the form's result returns, and what a reopened form loads. A save must therefore reach the
 * server and come back to the screens.
 */
package com.evnevo.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnevo.parent.fragment.MyBabyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolState;

/** The baby page and the child's profile, and the unpaid refusals. */
@RunWith(RobolectricTestRunner.class)
public class ChildJobsTest extends ChildScreensTestBase {

	/**
	 * Throws NullPointerException if the id is not in the current layout. Callers must switch tabs
	 * first.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fails the test if no Activity starts within 5 s.
	 */
	private static String started(Activity from) throws Exception {
		return waitForStart(from, 5000).getComponent().getClassName();
	}

	/**
	 * Checks the first child's fields and photo on both tabs. It then checks that each button and
	 * menu row starts its screen. The last row logs out, finishing the hub.
	 */
	@Test
	public void babyPageShowsChildAndMenuOpensItsScreens() throws Exception {
		final IndexActivity hub = loginToHub();
		assertEquals("李小明", text(hub, R.id.textViewBabyName));
		assertEquals("2015-06-01", text(hub, R.id.textViewBabyBirth));
		assertEquals("深圳市南山区科技园路1号", text(hub, R.id.textViewBabyAddr));
		assertEquals("阳光幼儿园", text(hub, R.id.textViewBabySchool));
		assertEquals("大一班    学号：20190101", text(hub, R.id.textViewBabyClass));
		final ImageView photo = (ImageView) hub.findViewById(R.id.imageViewBabyPhoto);
		// fetched is true once the view holds a bitmap not made from a resource, which means the
		// downloaded photo replaced the layout's picture.
		waitUntil("the child's photo", 10000, () -> fetched(photo));

		// the "我的" tab shows the same child
		hub.findViewById(R.id.indexTabMyBaby).performClick();
		waitUntil("my baby tab", 5000, () -> hub.getSupportFragmentManager().findFragmentById(R.id.indexContent) instanceof MyBabyFragment);
		assertEquals("李小明", text(hub, R.id.textViewBabyName));
		final ImageView myPhoto = (ImageView) hub.findViewById(R.id.imageViewBabyPhoto);
		waitUntil("the child's photo on 我的", 10000, () -> fetched(myPhoto));
		// read from the file the baby page fetched, at the page's 150 px
		assertEquals(150, ((BitmapDrawable) myPhoto.getDrawable()).getBitmap().getWidth());
		hub.findViewById(R.id.indexTabBaby).performClick();
		// The baby tab is back once its menu list exists again.
		waitUntil("baby tab", 5000, () -> hub.findViewById(R.id.lvMenu) != null);

		// Record and attendance open without any service being paid.
		hub.findViewById(R.id.btnRecord).performClick();
		assertEquals(RecordActivity.class.getName(), started(hub));
		hub.findViewById(R.id.btnAtten).performClick();
		assertEquals(AttenActivity.class.getName(), started(hub));

		ListView menu = (ListView) hub.findViewById(R.id.lvMenu);
		String[] items = {"商品服务", "使用帮助", "意见反馈", "系统设置", "退出当前账号"};
		Class<?>[] screens = {OrderListActivity.class, WebActivity.class, UserQueActivity.class,
				SysMenuActivity.class, LoginActivity.class};
		for (int i = 0; i < items.length; i++) {
			View item = row(menu, i);
			assertEquals(items[i], ((TextView) item.findViewById(R.id.textViewMenuName)).getText().toString());
			// Clicks row i with position and id both set to i, as a user's tap would.
			menu.performItemClick(item, i, i);
			assertEquals(screens[i].getName(), started(hub));
		}
		assertTrue(hub.isFinishing());
	}

	/**
	 * m012 marks the profile service as paid. Without it, the button only shows a toast.
	 */
	@Test
	public void editChildProfileIsSavedAndShownAgain() throws Exception {
		server.state().markPaid(LOGIN, "m012");
		IndexActivity hub = loginToHub();
		hub.findViewById(R.id.buttonBabyInfo).performClick();
		// Started for a result, so the hub's refresh has to be triggered by hand further down.
		ShadowActivity.IntentForResult request = shadowOf(hub).getNextStartedActivityForResult();
		assertEquals(EditChildActivity.class.getName(), request.intent.getComponent().getClassName());
		EditChildActivity edit = open(EditChildActivity.class, request.intent);
		final EditText name = (EditText) edit.findViewById(R.id.editTextName);
		final EditText mobile = (EditText) edit.findViewById(R.id.editTextChildPhone);
		final EditText birth = (EditText) edit.findViewById(R.id.editTextBirth);
		final Spinner sex = (Spinner) edit.findViewById(R.id.spinnerSex);
		assertEquals("李小明", name.getText().toString());
		assertEquals("13800138000", mobile.getText().toString());
		assertEquals("2015-06-01", birth.getText().toString());
		assertEquals("男", sex.getSelectedItem());

		name.setText("李明明");
		mobile.setText("13911112222");
		long now = SystemClock.uptimeMillis();
		birth.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AlertDialog picker = (AlertDialog) latestDialog();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2015, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// DatePicker months are 0-based, so month 4 becomes -05- in the field.
		assertEquals("2015-05-20", birth.getText().toString());
		// Index 0 of the sex spinner is 女, which the server check below confirms.
		sex.setSelection(0);

		// a new photo from the camera (its thumbnail comes back in "data")
		edit.findViewById(R.id.buttonLivePhotograph).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A 64 x 48 filled bitmap stands for the camera's thumbnail in the data extra.
		Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xFF3366CC);
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		idle();

		edit.findViewById(R.id.buttonRight).performClick();
		// The message depends on the clock. An hour above 15 (from 16:00) says 明天, and hour 15
		// still says 下午.
		String remind = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) > 15 ? "明天" : "下午";
		confirm("资料修改成功，更新资料将在" + remind + "生效");
		SchoolState.Child child = server.state().child(1024);
		assertEquals("李明明", child.cUserChiName);
		assertEquals("女", child.cSex);
		assertEquals("13911112222", child.cMobile);
		assertEquals("2015-05-20", child.cBirth);
		// A new photo was uploaded, so the stored URL moved off the child's default path.
		assertNotEquals("photo/child/1024.jpg", child.cPhotoUrl);

		edit.findViewById(R.id.buttonBack).performClick();
		// Returning the result makes the hub show the saved name and birth date.
		returnResult(edit, hub, request.intent);
		assertEquals("李明明", text(hub, R.id.textViewBabyName));
		assertEquals("2015-05-20", text(hub, R.id.textViewBabyBirth));

		// opened again, the form shows what was saved
		hub.findViewById(R.id.buttonBabyInfo).performClick();
		// Loads the saved values again, not the ones typed before.
		EditChildActivity reopened = open(EditChildActivity.class, shadowOf(hub).getNextStartedActivityForResult().intent);
		assertEquals("李明明", ((EditText) reopened.findViewById(R.id.editTextName)).getText().toString());
		assertEquals("13911112222", ((EditText) reopened.findViewById(R.id.editTextChildPhone)).getText().toString());
		assertEquals("2015-05-20", ((EditText) reopened.findViewById(R.id.editTextBirth)).getText().toString());
		assertEquals("女", ((Spinner) reopened.findViewById(R.id.spinnerSex)).getSelectedItem());
	}

	@Test
	public void editChildChecksNameAndMobile() throws Exception {
		server.state().markPaid(LOGIN, "m012");
		IndexActivity hub = loginToHub();
		hub.findViewById(R.id.imageViewBabyPhoto).performClick();
		EditChildActivity edit = open(EditChildActivity.class, shadowOf(hub).getNextStartedActivityForResult().intent);
		EditText name = (EditText) edit.findViewById(R.id.editTextName);
		EditText mobile = (EditText) edit.findViewById(R.id.editTextChildPhone);

		// A name of only spaces counts as empty.
		name.setText("  ");
		edit.findViewById(R.id.buttonRight).performClick();
		assertEquals("请输入幼儿姓名！", String.valueOf(name.getError()));
		name.setText("李小明");
		mobile.setText("");
		edit.findViewById(R.id.buttonRight).performClick();
		assertEquals("请输入手机号码！", String.valueOf(mobile.getError()));
		// A ten-digit number starting with 2 fails the format check, not the empty check.
		mobile.setText("2380013800");
		edit.findViewById(R.id.buttonRight).performClick();
		assertEquals("手机号码不正确，请检查！", String.valueOf(mobile.getError()));
		// After idling, the server still has the old mobile, so none of the three invalid saves
		// was sent.
		idle();
		assertEquals("13800138000", server.state().child(1024).cMobile);
	}

	/**
	 * Without payment, every gated button shows the same toast and starts nothing. Attendance
	 * itself opens, but its apply button is refused. The 我的 tab's buttons are gated the same way.
	 */
	@Test
	public void unpaidServicesAreRefused() throws Exception {
		final IndexActivity hub = loginToHub();
		int[] buttons = {R.id.buttonBabyInfo, R.id.imageViewBabyPhoto, R.id.btnPickup};
		for (int id : buttons) {
			// The toast record is cleared before each click, so an earlier toast cannot satisfy
			// the check.
			ShadowToast.reset();
			hub.findViewById(id).performClick();
			assertEquals("您还没有开通此功能", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(hub).getNextStartedActivity());
		}
		hub.findViewById(R.id.btnAtten).performClick();
		AttenActivity atten = open(AttenActivity.class, waitForStart(hub, 5000));
		ShadowToast.reset();
		atten.findViewById(R.id.buttonOk).performClick();
		assertEquals("您还没有开通此功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(atten).getNextStartedActivity());

		// the same services behind the "我的" tab
		hub.findViewById(R.id.indexTabMyBaby).performClick();
		waitUntil("my baby tab", 5000, () -> hub.getSupportFragmentManager().findFragmentById(R.id.indexContent) instanceof MyBabyFragment);
		// These buttons exist only once the 我的 tab is showing.
		for (int id : new int[] {R.id.buttonPickupManage, R.id.button1}) {
			ShadowToast.reset();
			hub.findViewById(id).performClick();
			assertEquals("您还没有开通此功能", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(hub).getNextStartedActivity());
		}
	}
}
