/*
 * Exercises the parent app's messaging screens under Robolectric against the school server state
 * from MessagesTestBase. These are the hub's 沟通 tab with its contact book and recent contacts, the
 * recipient picker, the chat screen, the older CommActivity screen, the history screen and the
 * new-message banner. Each test clicks real views, waits with waitUntil for the asynchronous
 * loads, and checks what the server received through helpers such as waitSent and sentByMe.
 * Results of child activities are handed back by hand with receiveResult. The media tests collect
 * every MediaPlayer shadow through a create listener so playback state can be read.
 */
package com.evnevo.parent.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.content.ComponentName;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.parent.ChatListActivity;
import com.evnevo.parent.CommActivity;
import com.evnevo.parent.CommHisActivity;
import com.evnevo.parent.CommuUserSelectedActivity;
import com.evnevo.parent.Global;
import com.evnevo.parent.ImageViewActivity;
import com.evnevo.parent.IndexActivity;
import com.evnevo.parent.MediaStoreFake;
import com.evnevo.parent.R;
import com.evnevo.parent.SoundHandActivity;
import com.evnevo.parent.chat.ChatActivity;
import com.evnevo.parent.model.CommuMsg;
import com.evnevo.parent.service.CommuService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import schoolserver.SchoolState;

/** The jobs of the message screens, against the stand-in school server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class MessagesJobsTest extends MessagesTestBase {

	@Test
	public void contactBookAndRecentContactsOpenTheChat() throws Exception {
		ActivityController<IndexActivity> hubCtl = hubOnCommuTab();
		final IndexActivity hub = hubCtl.get();
		// no recent contact yet: the class contact book is shown, grouped
		final ViewPager pager = (ViewPager) hub.findViewById(R.id.mPager);
		final ExpandableListView book = (ExpandableListView) hub.findViewById(R.id.el_user);
		// With no recent contact yet the tab opens on page 1, the contact book, with two groups.
		// The text just before the teacher's name must be the 老师 group label, which checks the
		// grouping.
		waitUntil("the contact book", 10000, () -> pager.getCurrentItem() == 1
				&& book.getExpandableListAdapter().getGroupCount() == 2 && texts(hub).contains("王丽老师"));
		assertEquals("老师", texts(hub).get(texts(hub).indexOf("王丽老师") - 1));
		hub.findViewById(R.id.radioCommu0).performClick();
		// Page 0 must show the empty-recent notice. The parents in group 1 only appear after
		// expandGroup.
		waitUntil("the empty recent page", 5000, () -> texts(hub).contains("您还没有最近联系人"));
		hub.findViewById(R.id.radioCommu1).performClick();
		book.expandGroup(1);
		waitUntil("the parents", 5000, () -> texts(hub).contains("张小红家长"));

		// Child 0 of group 0 is the teacher, id 501. With one contact, the ids and names extras
		// hold single values, while the picker test below gets them comma-joined.
		tapChild(book, 0, 0);
		Intent chatIntent = waitForStart(hub, 5000);
		assertStarted(ChatActivity.class, chatIntent);
		assertEquals("501", chatIntent.getStringExtra("ids"));
		assertEquals("王丽老师", chatIntent.getStringExtra("names"));

		final ChatActivity chat = open(ChatActivity.class, chatIntent);
		waitUntil("the conversation", 10000, () -> texts(chat).contains("小明妈妈您好，明天记得带水杯。"));
		((EditText) chat.findViewById(R.id.commu_txt_msg)).setText("老师好，收到");
		// The send is checked on the server: the last message sent by the login must carry the
		// typed text.
		chat.findViewById(R.id.btn_send).performClick();
		waitUntil("the message on the server", 10000, () -> !sentByMe().isEmpty()
				&& sentByMe().get(sentByMe().size() - 1).cMessage.equals("老师好，收到"));
		chat.findViewById(R.id.btn_back).performClick();
		assertTrue(chat.isFinishing());
		// Back finishes the chat, and the hub only sees the chat's result once receiveResult hands
		// it over. After that the recent list must show the conversation.
		shadowOf(hub).receiveResult(chatIntent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());

		// the recent contacts now hold the teacher with the last words; a tap opens the chat again
		hub.findViewById(R.id.radioCommu0).performClick();
		final ListView recent = (ListView) hub.findViewById(R.id.listViewRecent);
		// The recent page must show the teacher with the last text sent. Row 0 must reopen the
		// chat with the same id.
		waitUntil("the recent contact", 5000, () -> pager.getCurrentItem() == 0 && texts(hub).contains("老师好，收到"));
		assertTrue(texts(hub).contains("王丽老师"));
		tapRow(recent, 0);
		Intent again = waitForStart(hub, 5000);
		assertStarted(ChatActivity.class, again);
		assertEquals("501", again.getStringExtra("ids"));

		// the contact book as its own screen
		final ChatListActivity list = open(ChatListActivity.class, new Intent());
		// ChatListActivity, opened with an empty intent, loads the same contact book in its own
		// list. There, child 0 of group 0 again opens the teacher's chat.
		final ExpandableListView users = (ExpandableListView) list.findViewById(R.id.chatListUsers);
		waitUntil("the contact list", 10000, () -> texts(list).contains("王丽老师"));
		tapChild(users, 0, 0);
		Intent fromList = waitForStart(list, 5000);
		assertStarted(ChatActivity.class, fromList);
		assertEquals("501", fromList.getStringExtra("ids"));
	}

	@Test
	public void pickedRecipientsShareOneChat() throws Exception {
		final IndexActivity hub = hubOnCommuTab().get();
		// The hub's right button opens the picker. Confirming with nothing ticked must show the
		// 请选择联系人! dialog and leave the picker open.
		hub.findViewById(R.id.user_btn_right).performClick();
		Intent pick = waitForStart(hub, 5000);
		assertStarted(CommuUserSelectedActivity.class, pick);
		final CommuUserSelectedActivity picker = open(CommuUserSelectedActivity.class, pick);
		final ExpandableListView users = (ExpandableListView) picker.findViewById(R.id.el_user);
		waitUntil("the contacts", 10000, () -> texts(picker).contains("王丽老师") && texts(picker).contains("家长"));

		picker.findViewById(R.id.user_btn_right).performClick();
		assertEquals("请选择联系人!", dialogMessage());
		assertFalse(picker.isFinishing());

		// the teacher, then the whole 家长 group by its box
		row(users, users.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)))
				.findViewById(R.id.c_cb).performClick();
		// getFlatListPosition turns a packed child or group position into the list row to click.
		// Ticking the teacher's child box and then group 1's group box selects the teacher plus
		// every parent of that group, here one.
		row(users, users.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)))
				.findViewById(R.id.g_cb).performClick();
		// Confirming must finish the picker and open one chat for all the picks. The ids and names
		// are split on commas and compared as sets, so their order is not checked.
		picker.findViewById(R.id.user_btn_right).performClick();
		Intent chatIntent = waitForStart(picker, 5000);
		assertStarted(ChatActivity.class, chatIntent);
		assertTrue(picker.isFinishing());
		assertEquals(new HashSet<>(Arrays.asList("501", "1025")),
				new HashSet<>(Arrays.asList(chatIntent.getStringExtra("ids").split(","))));
		assertEquals(new HashSet<>(Arrays.asList("王丽老师", "张小红家长")),
				new HashSet<>(Arrays.asList(chatIntent.getStringExtra("names").split(","))));

		ChatActivity chat = open(ChatActivity.class, chatIntent);
		((EditText) chat.findViewById(R.id.commu_txt_msg)).setText("周五的亲子活动大家都来吗？");
		chat.findViewById(R.id.btn_send).performClick();
		// One message must reach the server with both people as receivers. Type 0 is the kind
		// waited for on every text send here.
		SchoolState.Message sent = waitSent(0, "周五的亲子活动大家都来吗？");
		assertEquals(new HashSet<>(Arrays.asList(TEACHER, OTHER_PARENT)), new HashSet<>(sent.receivers));
	}

	@Test
	public void chatShowsTheConversationSendsTextAndOpensItsMedia() throws Exception {
		// mediaPlays is set up first, and the create listener keeps the shadow of each MediaPlayer
		// the screen makes so the clip's player can be inspected.
		mediaPlays();
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		final ChatActivity chat = chatWithTeacher(hubOnCommuTab().get());
		waitUntil("the conversation", 10000, () -> texts(chat).contains("小明妈妈您好，明天记得带水杯。")
				&& texts(chat).contains("好的，谢谢王老师！"));
		assertEquals("王丽老师", ((TextView) chat.findViewById(R.id.comm_top_title)).getText().toString());

		// the teacher's picture, fetched small, opens full size
		waitUntil("the picture", 10000, () -> chat.findViewById(903) != null
				&& chat.findViewById(903).getTag() instanceof ChatActivity.ShowImage);
		// The view with id 903 is the teacher's picture, whose URL ends in 903.jpg. It is ready
		// once its tag is a ChatActivity.ShowImage, and a tap opens the viewer on the remote URL
		// with type http.
		chat.findViewById(903).performClick();
		Intent image = waitForStart(chat, 5000);
		assertStarted(ImageViewActivity.class, image);
		assertEquals(Global.mediaAddr + "msg/501/903.jpg", image.getStringExtra("image"));
		assertEquals("http", image.getStringExtra("type"));

		// the teacher's voice message plays
		waitUntil("the voice clip", 10000, () -> chat.findViewById(904) != null
				&& chat.findViewById(904).getTag(R.string.sound_play_path) != null);
		// View 904 is the voice clip and can be tapped once its sound_play_path tag is set. The
		// tap must create exactly one player and start it on that .spx path.
		chat.findViewById(904).performClick();
		waitUntil("playing", 5000, () -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		String clip = (String) chat.findViewById(904).getTag(R.string.sound_play_path);
		assertTrue(clip.endsWith("904.spx"));
		assertEquals(DataSource.toDataSource(clip), players.get(0).getDataSource());
		// Two seconds of main looper time must run the clip to the END state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		// an empty text is refused, a text is sent to the teacher
		chat.findViewById(R.id.btn_send).performClick();
		// An empty text box is refused with a dialog. With text filled in, the message must go to
		// the teacher alone and show in the conversation.
		assertEquals("留言内容不能为空", dialogMessage());
		((EditText) chat.findViewById(R.id.commu_txt_msg)).setText("水杯已经准备好了");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(Arrays.asList(TEACHER), waitSent(0, "水杯已经准备好了").receivers);
		assertTrue(texts(chat).contains("水杯已经准备好了"));
		// the sent row stops waiting; no row is marked failed
		final ListAdapter rows = ((PullToRefreshListView) chat.findViewById(R.id.lv_comm)).getRefreshableView().getAdapter();
		// Each poll checks again that every CommuMsg row is marked sent successfully, so a failed
		// row fails the test at once. The wait ends only when no row still shows its waiting mark.
		waitUntil("the sent row", 5000, () -> {
			boolean waiting = false;
			for (int i = 0; i < rows.getCount(); i++)
				if (rows.getItem(i) instanceof CommuMsg) {
					assertTrue(((CommuMsg) rows.getItem(i)).isSendSucc());
					waiting |= ((CommuMsg) rows.getItem(i)).isShowWait();
				}
			return !waiting;
		});
	}

	@Test
	public void chatSendsGalleryPictureCameraPhotoAndVoiceClip() throws Exception {
		// Mounted external storage lets the picked file be written under DCIM below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final ChatActivity chat = chatWithTeacher(hubOnCommuTab().get());
		waitUntil("the conversation", 10000, () -> texts(chat).contains("好的，谢谢王老师！"));

		// a picture from the gallery, a draft left in the text box; the picture goes without it
		((EditText) chat.findViewById(R.id.commu_txt_msg)).setText("等一下");
		// The gallery pick is answered by hand: a server photo is copied to DCIM/park.jpg, and its
		// MediaStoreFake Uri is returned as the activity result.
		MediaStoreFake.install();
		chat.findViewById(R.id.btnPic).performClick();
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/park.jpg");
		picked.getParentFile().mkdirs();
		Files.copy(server.state().file("photo/child/1024.jpg").toPath(), picked.toPath());
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(MediaStoreFake.picked(picked)));
		// The stored file, found by cFileUrl plus cFileName, must exist on the server and not be
		// empty.
		SchoolState.Message pic = waitSent(2, "");
		assertTrue(server.state().file(pic.cFileUrl + pic.cFileName).length() > 0);

		// a photo from the camera
		chat.findViewById(R.id.btnPho).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		MediaStoreFake.shoot(camera, server.state().file("photo/teacher/501.jpg"));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The camera photo is also type 2, so the wait requires the last sent message to be a
		// different one from pic.
		waitUntil("the photo sent", 15000, () -> lastSent() != pic && lastSent().iType == 2);

		// a voice clip: hold the talk button while speaking loudly, then let go
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Fills every 16-bit sample with 0x4e20. The i + 1 bound keeps an odd size from
			// writing past the range, and returning size reports a full read on each call.
			public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
				for (int i = offset; i + 1 < offset + size; i += 2) {
					audio[i] = (byte) 0x20;	// 20000, little-endian
					audio[i + 1] = (byte) 0x4e;
				}
				return size;
			}
		});
		// The mode button must swap the text box for the talk button. Idling the looper lays the
		// button out before its location is read.
		chat.findViewById(R.id.chatting_mode_btn).performClick();
		TextView talk = (TextView) chat.findViewById(R.id.btn_rcd);
		assertEquals(View.VISIBLE, talk.getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.commu_txt_msg).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		talk.getLocationInWindow(at);
		// The touches are dispatched through the activity at the button's centre in window
		// coordinates, so the press goes through its touch handling as a finger would.
		float x = at[0] + talk.getWidth() / 2f, y = at[1] + talk.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.rcChat_popup).getVisibility());
		// The real sleep gives the recorder time to read samples, and idling the looper then
		// applies the volume updates. Samples this loud must show amp4.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(R.drawable.amp4, shadowOf(((ImageView) chat.findViewById(R.id.volume)).getDrawable()).getCreatedFromResId());
		t = SystemClock.uptimeMillis();
		chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// Letting go must send a type 1 voice message whose stored file is larger than 44 bytes,
		// and must hide the popup.
		SchoolState.Message voice = waitSent(1, "");
		assertTrue(server.state().file(voice.cFileUrl + voice.cFileName).length() > 44);
		assertEquals(View.GONE, chat.findViewById(R.id.rcChat_popup).getVisibility());
	}

	@Test
	public void olderChatScreenDoesTheSameJobs() throws Exception {
		mediaPlays();
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The older screen is opened directly after marking m004 paid and logging in, with the
		// same ids and names extras that the chat intents carry.
		server.state().markPaid(LOGIN, "m004");
		login(LOGIN, PASSWORD);
		Intent opening = new Intent().putExtra("ids", "501").putExtra("names", "王丽老师");
		final CommActivity comm = open(CommActivity.class, opening);
		waitUntil("the conversation", 10000, () -> texts(comm).contains("小明妈妈您好，明天记得带水杯。"));
		assertEquals("王丽老师", ((TextView) comm.findViewById(R.id.comm_top_title)).getText().toString());

		waitUntil("the picture", 10000, () -> comm.findViewById(903) != null && comm.findViewById(903).getTag() != null);
		comm.findViewById(903).performClick();
		Intent image = waitForStart(comm, 5000);
		assertStarted(ImageViewActivity.class, image);
		// Unlike the newer screen, this one hands the viewer a local file path, which must already
		// exist when the viewer starts.
		assertTrue(new File(image.getStringExtra("image")).isFile());

		waitUntil("the voice clip", 10000, () -> comm.findViewById(904) != null
				&& comm.findViewById(904).getTag(R.string.sound_play_path) != null);
		comm.findViewById(904).performClick();
		waitUntil("playing", 5000, () -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// a clip whose file is gone is reported, not played
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After two seconds of looper time the clip file is deleted. A second tap must then show
		// the damaged-file dialog instead of playing.
		assertTrue(new File((String) comm.findViewById(904).getTag(R.string.sound_play_path)).delete());
		comm.findViewById(904).performClick();
		assertEquals("播放录音出错，录音文件已损坏", dialogMessage());

		comm.findViewById(R.id.btn_send).performClick();
		assertEquals("留言内容不能为空", dialogMessage());
		((EditText) comm.findViewById(R.id.commu_txt_msg)).setText("谢谢老师提醒");
		comm.findViewById(R.id.btn_send).performClick();
		waitSent(0, "谢谢老师提醒");
		waitUntil("the sent text shown", 5000, () -> texts(comm).contains("谢谢老师提醒"));
		// After a send, the picture must open on the same path as before.
		comm.findViewById(903).performClick();
		assertEquals(image.getStringExtra("image"), waitForStart(comm, 5000).getStringExtra("image"));

		// a voice clip recorded on the recorder screen, a draft left in the text box
		((EditText) comm.findViewById(R.id.commu_txt_msg)).setText("等一下");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// btn_voice starts SoundHandActivity for a result. It records between start and stop with
		// real sleeps, and its result is handed back to this screen by hand, which must then send
		// a type 1 clip.
		comm.findViewById(R.id.btn_voice).performClick();
		Intent record = shadowOf(comm).getNextStartedActivityForResult().intent;
		assertStarted(SoundHandActivity.class, record);
		SoundHandActivity recorder = open(SoundHandActivity.class, record);
		recorder.findViewById(R.id.btnStart).performClick();
		Thread.sleep(500);
		recorder.findViewById(R.id.btnStop).performClick();
		Thread.sleep(300);
		shadowOf(comm).receiveResult(record, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
		SchoolState.Message voice = waitSent(1, "");
		assertTrue(server.state().file(voice.cFileUrl + voice.cFileName).length() > 44);

		// a photo from the camera, under 更多
		MediaStoreFake.install();
		// On this screen the camera sits under btn_more, and the photo it takes must be sent as
		// type 2.
		comm.findViewById(R.id.btn_more).performClick();
		comm.findViewById(R.id.btnPho).performClick();
		Intent camera = shadowOf(comm).getNextStartedActivityForResult().intent;
		MediaStoreFake.shoot(camera, server.state().file("photo/teacher/501.jpg"));
		shadowOf(comm).receiveResult(camera, Activity.RESULT_OK, new Intent());
		waitSent(2, "");
	}

	@Test
	public void historyShowsTheChosenDayAndOlderOnPullDown() throws Exception {
		mediaPlays();
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Twelve teacher messages are dated yesterday at 17:01 to 17:12. %02d pads the minute, so
		// i = 3 gives " 17:03:00".
		String yesterday = SchoolState.daysAgo(1);
		for (int i = 1; i <= 12; i++)
			receive(TEACHER, 0, "昨天的第" + i + "条", "", "").dCreationDt = yesterday + String.format(" 17:%02d:00", i);
		final ChatActivity chat = chatWithTeacher(hubOnCommuTab().get());
		waitUntil("the conversation", 10000, () -> texts(chat).contains("昨天的第12条"));
		((EditText) chat.findViewById(R.id.commu_txt_msg)).setText("今天的留言");
		chat.findViewById(R.id.btn_send).performClick();
		waitSent(0, "今天的留言");

		// The history button must open CommHisActivity for id 501. It starts on today, so only
		// today's text shows.
		chat.findViewById(R.id.btnHistory).performClick();
		Intent opening = waitForStart(chat, 5000);
		assertStarted(CommHisActivity.class, opening);
		assertEquals("501", opening.getStringExtra("ids"));
		final CommHisActivity his = open(CommHisActivity.class, opening);
		waitUntil("today's messages", 10000, () -> texts(his).contains("今天的留言"));
		assertFalse(texts(his).contains("昨天的第12条"));

		pickDate(his, 1);
		waitUntil("yesterday's messages", 10000, () -> texts(his).contains("昨天的第12条"));
		assertFalse(texts(his).contains("今天的留言"));
		assertFalse(texts(his).contains("小明妈妈您好，明天记得带水杯。"));
		// substring(0, 4), (5, 7) and (8) take the year, month and day out of the yyyy-MM-dd
		// string, giving the yyyy年MM月dd日 form the header must show.
		assertTrue(texts(his).contains(yesterday.substring(0, 4) + "年" + yesterday.substring(5, 7) + "月"
				+ yesterday.substring(8) + "日"));

		// pull down: the older ones of that day, with a picture and a voice clip
		pullDown(his.findViewById(R.id.lv_comm));
		// The first load of the day stops short of the earliest messages. The pull down must bring
		// the older ones, including picture 903 and clip 904, which open and play as on the chat
		// screen.
		waitUntil("older messages", 10000, () -> texts(his).contains("小明妈妈您好，明天记得带水杯。"));
		waitUntil("the picture", 10000, () -> his.findViewById(903) != null
				&& his.findViewById(903).getTag() instanceof CommHisActivity.ShowImage);
		his.findViewById(903).performClick();
		Intent image = waitForStart(his, 5000);
		assertStarted(ImageViewActivity.class, image);
		assertEquals(Global.mediaAddr + "msg/501/903.jpg", image.getStringExtra("image"));
		waitUntil("the voice clip", 10000, () -> his.findViewById(904) != null
				&& his.findViewById(904).getTag(R.string.sound_play_path) != null);
		his.findViewById(904).performClick();
		waitUntil("playing", 5000, () -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);

		// back to today
		pickDate(his, 0);
		// Choosing today again replaces the list, so none of yesterday's messages may stay.
		waitUntil("today's messages again", 10000, () -> texts(his).contains("今天的留言"));
		assertFalse(texts(his).contains("昨天的第12条"));
	}

	@Test
	public void newMessageBannerSwitchesTheConversation() throws Exception {
		final ChatActivity chat = chatWithTeacher(hubOnCommuTab().get());
		waitUntil("the conversation", 10000, () -> texts(chat).contains("小明妈妈您好，明天记得带水杯。"));
		// Both chat screens are open on the teacher's conversation so each can be checked for the
		// banner.
		final CommActivity comm = open(CommActivity.class,
				new Intent().putExtra("ids", "501").putExtra("names", "王丽老师"));
		waitUntil("the older screen's conversation", 10000, () -> texts(comm).contains("小明妈妈您好，明天记得带水杯。"));

		onTop(new ComponentName(chat, ChatActivity.class));
		receive(OTHER_PARENT, 0, "明天一起去公园吗？", "", "");
		// CommuService is only created, not started. The finally block stops it even when a wait
		// fails.
		ServiceController<CommuService> poller = Robolectric.buildService(CommuService.class).create();
		try {
			final Button tips = (Button) chat.findViewById(R.id.buttonMsgTips);
			final Button commTips = (Button) comm.findViewById(R.id.buttonMsgTips);
			waitUntil("the banners", 15000, () -> tips.getVisibility() == View.VISIBLE
					&& commTips.getVisibility() == View.VISIBLE);
			// Both banners must read the sender's name, a colon, then the text.
			assertEquals("张小红家长:明天一起去公园吗？", tips.getText().toString());
			assertEquals("张小红家长:明天一起去公园吗？", commTips.getText().toString());

			// Tapping the banner must switch the chat to the sender's conversation, set the title
			// to that sender and turn the banner INVISIBLE.
			tips.performClick();
			waitUntil("the other conversation", 10000, () -> texts(chat).contains("明天一起去公园吗？")
					&& !texts(chat).contains("小明妈妈您好，明天记得带水杯。"));
			assertEquals("张小红家长", ((TextView) chat.findViewById(R.id.comm_top_title)).getText().toString());
			assertEquals(View.INVISIBLE, tips.getVisibility());
			commTips.performClick();
			waitUntil("the older screen's other conversation", 10000, () -> texts(comm).contains("明天一起去公园吗？")
					&& !texts(comm).contains("小明妈妈您好，明天记得带水杯。"));

			// a new message in the open conversation shows at once, with no banner
			receive(OTHER_PARENT, 0, "下午三点在门口见", "", "");
			waitUntil("the new message", 15000, () -> texts(chat).contains("下午三点在门口见"));
			assertEquals(View.INVISIBLE, tips.getVisibility());
		} finally {
			stop(poller);
		}
	}

	@Test
	public void contactsAreRefusedWhenUnpaid() throws Exception {
		// The account is not marked paid here, so the 沟通 tab must show the not-enabled notice.
		final IndexActivity hub = open(IndexActivity.class, login(LOGIN, PASSWORD));
		hub.findViewById(R.id.indexTabCommu).performClick();
		waitUntil("the 沟通 tab", 5000, () -> hub.findViewById(R.id.tVCommu) != null);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.tVCommu).getVisibility());
		assertTrue(texts(hub).contains("您还没有开通此功能"));
	}

	/** Picks the day so many days ago in the history's date dialog. */
	private static void pickDate(CommHisActivity his, int daysAgo) {
		// The right button opens a DatePickerDialog. Calendar.MONTH is zero-based, as updateDate
		// takes it, and the positive button applies the date.
		his.findViewById(R.id.comm_right_btn).performClick();
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		dlg.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
