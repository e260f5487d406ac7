/*
 * Drives the pickup screens in Robolectric against the test server's SchoolState, checking both
 * what the lists show and what the server holds after each change. openPickup is the shared way
 * in: it marks m011 paid, logs in, passes the password dialog and returns only once both the card
 * list and the parent grid have adapters. Changes go through child screens started for a result.
 * Each result is handed back to the pickup or manage screen, and REMIND is passed to confirm
 * before the reloaded rows are read.
 */
package com.evnevo.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnevo.parent.util.ComUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import schoolserver.SchoolState;

/** Pickup behind the password check and the management of pickup parents and cards. */
@RunWith(RobolectricTestRunner.class)
public class PickupJobsTest extends ChildScreensTestBase {

	/**
	 * Expected message after a change. The hour is read once, when the class loads. From hour 16
	 * on it says 明天, and up to hour 15 it says 下午: 15:59 gives 下午, while 16:00 gives 明天.
	 */
	private static final String REMIND = "资料修改成功，更新资料将在"
			+ (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 15 ? "明天" : "下午") + "生效";

	/** Enters the password in the baby page's check dialog and taps 确定. */
	private static void enterPassword(Dialog check, String password) {
		((EditText) check.findViewById(R.id.editText1)).setText(password);
		// The field is filled before the click, so the dialog's check sees the new text. A toast
		// or message from a bad password can be asserted right after this call, as the first test
		// does.
		check.findViewById(R.id.button1).performClick();
	}

	/**
	 * Repeats the first half of pickupOpensBehindThePassword, so the other tests start on a loaded
	 * pickup screen.
	 */
	private static PickupActivity openPickup() throws Exception {
		server.state().markPaid(LOGIN, "m011");
		IndexActivity hub = loginToHub();
		hub.findViewById(R.id.btnPickup).performClick();
		enterPassword(latestDialog(), PASSWORD);
		PickupActivity pickup = open(PickupActivity.class, waitForStart(hub, 10000));
		// Both adapters are waited for, because callers read rows from either list straight away.
		waitUntil("the cards and parents", 10000, () -> ((ListView) pickup.findViewById(R.id.listView1)).getAdapter() != null
				&& ((GridView) pickup.findViewById(R.id.gridView1)).getAdapter() != null);
		return pickup;
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Linear scan of the parents held for 1024, matched by exact name. It returns null when none
	 * matches, and the delete and validation tests rely on that to prove a parent is absent.
	 */
	private static SchoolState.Parent parentNamed(String name) {
		for (SchoolState.Parent p : server.state().parentsOf(1024))
			if (p.cParentName.equals(name))
				return p;
		return null;
	}

	@Test
	public void pickupOpensBehindThePassword() throws Exception {
		server.state().markPaid(LOGIN, "m011");
		IndexActivity hub = loginToHub();
		hub.findViewById(R.id.btnPickup).performClick();
		Dialog check = latestDialog();
		// A single space counts as no password: 请输入密码！ is toasted and nothing is checked.
		enterPassword(check, " ");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		// A wrong password shows 密码错误！, starts nothing and leaves the dialog open for another try.
		enterPassword(check, "abc999");
		confirm("密码错误！");
		assertNull(shadowOf(hub).getNextStartedActivity());
		assertTrue(check.isShowing());

		// Only the right password starts PickupActivity and closes the dialog.
		enterPassword(check, PASSWORD);
		Intent next = waitForStart(hub, 10000);
		assertEquals(PickupActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(check.isShowing());
		PickupActivity pickup = open(PickupActivity.class, next);
		waitForReplies();

		ListView cards = (ListView) pickup.findViewById(R.id.listView1);
		waitUntil("the cards", 10000, () -> cards.getAdapter() != null);
		// The server holds two cards: A0001 is bound to a parent and A0002 is not, so the rows
		// read 已绑定 and 未绑定.
		assertEquals(2, cards.getAdapter().getCount());
		View first = row(cards, 0);
		assertEquals("A0001", rowText(first, R.id.textViewCard));
		assertEquals("已绑定", rowText(first, R.id.textViewIsBind));
		assertEquals("李建国", rowText(first, R.id.textViewName));
		View second = row(cards, 1);
		assertEquals("A0002", rowText(second, R.id.textViewCard));
		assertEquals("未绑定", rowText(second, R.id.textViewIsBind));

		GridView parents = (GridView) pickup.findViewById(R.id.gridView1);
		waitUntil("the parents", 10000, () -> parents.getAdapter() != null);
		// The grid shows six slots although only two parents exist. From slot 2 on, the name is
		// blank, and an empty slot is what the add test taps.
		assertEquals(6, parents.getAdapter().getCount());
		assertEquals("李建国", rowText(row(parents, 0), R.id.textViewName));
		assertEquals("陈美玲", rowText(row(parents, 1), R.id.textViewName));
		assertEquals("", rowText(row(parents, 2), R.id.textViewName));
		final ImageView photo = (ImageView) row(parents, 1).findViewById(R.id.imageViewPhoto);
		// Photos arrive after the rows, so the second slot's image is polled until it is fetched.
		waitUntil("a parent's photo", 10000, () -> fetched(photo));
	}

	@Test
	public void addAndEditParentThenBindCard() throws Exception {
		PickupActivity pickup = openPickup();
		GridView grid = (GridView) pickup.findViewById(R.id.gridView1);

		// an empty slot adds a parent, whose photo is taken with the camera
		row(grid, 2).findViewById(R.id.imageViewPhoto).performClick();
		// The empty slot starts AddParentActivity for a result. Its intent is kept so the result
		// can be routed back to the pickup screen.
		ShadowActivity.IntentForResult add = shadowOf(pickup).getNextStartedActivityForResult();
		AddParentActivity addParent = open(AddParentActivity.class, add.intent);
		// The delete button is gone while adding and visible while editing, as checked below.
		assertEquals(View.GONE, addParent.findViewById(R.id.buttonDel).getVisibility());
		((EditText) addParent.findViewById(R.id.editTextParentName)).setText("王芳");
		((EditText) addParent.findViewById(R.id.editTextPhone)).setText("13512345678");
		((Spinner) addParent.findViewById(R.id.spinnerRelation)).setSelection(2);
		// The camera is allowed first so that the photograph button starts the capture intent
		// checked next.
		allowCamera();
		addParent.findViewById(R.id.buttonParentPhotograph).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(addParent).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The screen takes the photo from temp.jpg under ComUtil.IMAGE_PATH(), so a file is
		// written there before the result is delivered. The result itself carries no data intent.
		writePhoto(new File(ComUtil.IMAGE_PATH() + "temp.jpg"));
		shadowOf(addParent).receiveResult(camera.intent, Activity.RESULT_OK, null);
		addParent.findViewById(R.id.buttonRight).performClick();
		// Saving waits on the server, so the screen finishes only after the parent is stored.
		waitUntil("the parent saved", 15000, addParent::isFinishing);
		SchoolState.Parent added = parentNamed("王芳");
		// Spinner selection 2 is stored as relationship 3, and in edit mode 3 maps back to 亲属.
		assertEquals(3, added.iRelationship);
		assertTrue(added.cPhotoUrl, added.cPhotoUrl.endsWith(".jpg") && !added.cPhotoUrl.startsWith("photo/"));
		// The finished screen's result goes to the pickup screen, which then shows REMIND and
		// reloads the grid.
		returnResult(addParent, pickup, add.intent);
		confirm(REMIND);
		waitForReplies();
		// The new parent fills slot 2, the one that was empty.
		assertEquals("王芳", rowText(row(grid, 2), R.id.textViewName));

		// the parent's slot opens the same screen to edit, with the stored photo
		row(grid, 2).findViewById(R.id.imageViewPhoto).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(pickup).getNextStartedActivityForResult();
		final AddParentActivity editParent = open(AddParentActivity.class, edit.intent);
		// Edit mode is told apart by the right button reading 修改 and the delete button showing.
		assertEquals("修改", ((TextView) editParent.findViewById(R.id.buttonRight)).getText().toString());
		assertEquals(View.VISIBLE, editParent.findViewById(R.id.buttonDel).getVisibility());
		assertEquals("亲属", ((Spinner) editParent.findViewById(R.id.spinnerRelation)).getSelectedItem());
		final ImageView photo = (ImageView) editParent.findViewById(R.id.imageViewParentPhoto);
		waitUntil("the parent's photo", 10000, () -> fetched(photo));
		((EditText) editParent.findViewById(R.id.editTextPhone)).setText("13512340000");
		editParent.findViewById(R.id.buttonRight).performClick();
		waitUntil("the parent saved", 15000, editParent::isFinishing);
		assertEquals("13512340000", parentNamed("王芳").cMobileNO);
		returnResult(editParent, pickup, edit.intent);
		confirm(REMIND);
		waitForReplies();

		// the unbound card A0002 is bound to 王芳
		ListView cards = (ListView) pickup.findViewById(R.id.listView1);
		// A0002 is row 1. Its bind button opens a choice dialog, and item 0 starts
		// ParentListActivity.
		row(cards, 1).findViewById(R.id.buttonBind).performClick();
		AlertDialog choice = (AlertDialog) latestDialog();
		shadowOf(choice).clickOnItem(0);
		ShadowActivity.IntentForResult bind = shadowOf(pickup).getNextStartedActivityForResult();
		// The card's id 8 travels in the cardId extra; 0 would mean the extra was absent.
		assertEquals(8, bind.intent.getIntExtra("cardId", 0));
		ParentListActivity list = open(ParentListActivity.class, bind.intent);
		waitForReplies();
		ListView parents = (ListView) list.findViewById(R.id.listViewParent);
		// The added parent is third in the list, after the two held before.
		assertEquals("王芳", rowText(row(parents, 2), R.id.textViewPName));
		row(parents, 2).findViewById(R.id.button1).performClick();
		waitUntil("the card bound", 15000, list::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// cards.get(1) is A0002 on the server, and its parent id now matches the parent added
		// above.
		assertEquals(added.iParentID, server.state().cards.get(1).iParentID);
		returnResult(list, pickup, bind.intent);
		confirm(REMIND);
		// The card list reloads after REMIND, so row 1 is polled until it reads 已绑定.
		waitUntil("the card list reloaded", 15000, () -> "已绑定".equals(rowText(row(cards, 1), R.id.textViewIsBind)));
		assertEquals("王芳", rowText(row(cards, 1), R.id.textViewName));
	}

	@Test
	public void manageScreenCountsSetsCancelsAndDeletes() throws Exception {
		// The manage screen is started directly rather than from the hub; login runs first.
		loginToHub();
		PickupManageActivity manage = open(PickupManageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PickupManageActivity.class));
		waitForReplies();
		ListView list = (ListView) manage.findViewById(R.id.listView1);
		// textViewTotal reads 0 until the cards arrive, so a change there marks the counts as
		// loaded.
		waitUntil("the cards counted", 10000, () -> !"0".equals(((TextView) manage.findViewById(R.id.textViewTotal)).getText().toString()));
		// Total 2, used 1, remaining 1: one of the two cards is bound.
		assertEquals("2", ((TextView) manage.findViewById(R.id.textViewTotal)).getText().toString());
		assertEquals("1", ((TextView) manage.findViewById(R.id.textViewUsed)).getText().toString());
		assertEquals("1", ((TextView) manage.findViewById(R.id.textViewRemain)).getText().toString());
		assertEquals("接送卡：A0001", rowText(row(list, 0), R.id.textView1));
		// A parent without a card shows 不负责接送 instead of a card number.
		assertEquals("不负责接送", rowText(row(list, 1), R.id.textView1));

		// 李建国 stops picking up
		row(list, 0).findViewById(R.id.button1).performClick();
		// Cancel asks nothing first. 取消成功 follows, and the counts move to 0 used and 2 remaining.
		confirm("取消成功");
		waitForReplies();
		assertEquals("0", ((TextView) manage.findViewById(R.id.textViewUsed)).getText().toString());
		assertEquals("2", ((TextView) manage.findViewById(R.id.textViewRemain)).getText().toString());
		// cards.get(0) is A0001, and a parent id of 0 means unbound.
		assertEquals(0, server.state().cards.get(0).iParentID);

		// 陈美玲 picks up with card A0002
		row(list, 1).findViewById(R.id.button1).performClick();
		// The set dialog names the parent as relation in brackets, then the name. Spinner item 1
		// gives A0002, as the row shows afterwards.
		AlertDialog set = (AlertDialog) latestDialog();
		assertEquals("(妈妈)陈美玲", ((TextView) set.findViewById(R.id.textView1)).getText().toString());
		((Spinner) set.findViewById(R.id.spinner1)).setSelection(1);
		set.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		confirm("设置成功");
		waitForReplies();
		// Parent id 2, the second parent held, now owns A0002, and one card remains.
		assertEquals(2, server.state().cards.get(1).iParentID);
		assertEquals("接送卡：A0002", rowText(row(list, 1), R.id.textView1));
		assertEquals("1", ((TextView) manage.findViewById(R.id.textViewRemain)).getText().toString());

		// a long press deletes 陈美玲, who picks up, after the warning
		row(list, 1).performLongClick();
		idle();
		shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
		idle();
		// Deleting a parent who picks up shows this warning first. Confirming removes the parent
		// and frees its card, leaving one row.
		confirm("确定要删除接送人，并且取消接送吗？");
		waitForReplies();
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertNull(parentNamed("陈美玲"));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, server.state().cards.get(1).iParentID);
	}

	@Test
	public void addParentChecksNamePhoneAndPhoto() throws Exception {
		loginToHub();
		PickupManageActivity manage = open(PickupManageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PickupManageActivity.class));
		waitForReplies();
		ListView list = (ListView) manage.findViewById(R.id.listView1);

		// editing 李建国 loads his photo
		list.performItemClick(row(list, 0), 0, 0);
		final AddParentActivity edit = open(AddParentActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent);
		final ImageView photo = (ImageView) edit.findViewById(R.id.imageViewParentPhoto);
		waitUntil("the parent's photo", 10000, () -> fetched(photo));
		edit.findViewById(R.id.buttonBack).performClick();

		// a new parent still needs a photo of their own
		manage.findViewById(R.id.buttonRight).performClick();
		AddParentActivity add = open(AddParentActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent);
		EditText name = (EditText) add.findViewById(R.id.editTextParentName);
		EditText phone = (EditText) add.findViewById(R.id.editTextPhone);
		// Save checks the name first, then the phone, then the photo, and stops at the first
		// failure.
		add.findViewById(R.id.buttonRight).performClick();
		assertEquals("请输入家长姓名！", String.valueOf(name.getError()));
		name.setText("王芳");
		add.findViewById(R.id.buttonRight).performClick();
		assertEquals("请输入联系电话！", String.valueOf(phone.getError()));
		// Ten digits are rejected as a wrong mobile number; eleven digits pass.
		phone.setText("1351234567");
		add.findViewById(R.id.buttonRight).performClick();
		assertEquals("手机号码有误，请检查！", String.valueOf(phone.getError()));
		phone.setText("13512345678");
		add.findViewById(R.id.buttonRight).performClick();
		// With a valid name and phone but no photo, it asks for a photo and stays open, and
		// nothing reaches the server.
		confirm("请选择头像!");
		assertFalse(add.isFinishing());
		assertNull(parentNamed("王芳"));
	}
}
