/*
 * Robolectric tests that drive the growth tab of IndexActivity like a user and then check the fake
 * school server's state through server.state(). Each test logs in through openGrowing and switches
 * lists with radio buttons. It taps row buttons found by their text and waits on toasts, then
 * asserts that growth records or collected shares changed, or stayed the same when the server
 * refuses. Media records follow an intent chain: an add-dialog button starts a picker, camera or
 * recorder. Its result goes back to the hub, then to the MediaContentActivity caption screen,
 * whose result goes back to the hub to start the upload. Records 701 and 702 and shares 802 and
 * 805 are ids the tests expect the server to hold.
 */
package com.evnevo.parent.growth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.parent.Global;
import com.evnevo.parent.ImageViewActivity;
import com.evnevo.parent.IndexActivity;
import com.evnevo.parent.MediaContentActivity;
import com.evnevo.parent.MediaStoreFake;
import com.evnevo.parent.R;
import com.evnevo.parent.RotaingActivity;
import com.evnevo.parent.SoundHandActivity;
import com.evnevo.parent.VideoActivity;
import com.evnevo.parent.util.GrowthUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import schoolserver.SchoolState;

/** The child's growth records, adding records of each kind, and the full-size image. */
@RunWith(RobolectricTestRunner.class)
public class GrowthJobsTest extends GrowthTestBase {

	/**
	 * Searches the server's records linearly by id and returns null when none matches, which is
	 * how a deletion is confirmed.
	 */
	private static SchoolState.Growth growth(int id) {
		for (SchoolState.Growth g : server.state().growths)
			if (g.iGrowthID == id)
				return g;
		return null;
	}

	/**
	 * Assumes new records are appended to the server's list; on an empty list the get throws
	 * IndexOutOfBoundsException.
	 */
	private static SchoolState.Growth lastGrowth() {
		List<SchoolState.Growth> all = server.state().growths;
		return all.get(all.size() - 1);
	}

	/**
	 * Returns the resource id the collect icon's drawable was built from, using Robolectric's
	 * drawable shadow; the tests expect e4_1_1 when collected and e4_1_2 when not.
	 */
	private static int colIcon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.imageViewMediaCol)).getDrawable()).getCreatedFromResId();
	}

	private static PullToRefreshListView myRecords(final IndexActivity hub) throws Exception {
		// radio1 switches to the user's own records, and settle runs the main looper so the switch
		// takes effect before the list is read.
		hub.findViewById(R.id.radio1).performClick();
		settle();
		final PullToRefreshListView mine = hub.findViewById(R.id.ptr_new);
		// The records load asynchronously, so this waits up to 5 seconds for at least one row.
		waitUntil("my records", 5000, () -> count(mine) > 0);
		return mine;
	}

	@Test
	public void myRecordsCollectOpenDeleteAndCollections() throws Exception {
		// Seeds the account with share 802 as already collected, so the collections tab later
		// shows exactly one share.
		server.state().account(LOGIN).collectedShares.add(802);
		final IndexActivity hub = openGrowing(true);
		final PullToRefreshListView mine = myRecords(hub);
		// contents reads the first two rows in list order, each followed by '|'.
		assertEquals("周末去公园|今天小明第一次自己穿好了衣服。|", contents(mine, 2));

		row(mine, "今天小明第一次自己穿好了衣服。").findViewById(R.id.imageViewMediaCol).performClick();
		waitToast("收藏成功");
		assertTrue(growth(701).bCollection);
		// The row is looked up again because the scrolling in row() can recycle views, so an old
		// reference may show another record.
		assertEquals(R.drawable.e4_1_1, colIcon(row(mine, "今天小明第一次自己穿好了衣服。")));

		row(mine, "周末去公园").findViewById(R.id.imageViewMediaImage).performClick();
		Intent photo = waitForStart(hub, 5000);
		assertEquals(ImageViewActivity.class.getName(), photo.getComponent().getClassName());
		// The image extra is the server URL built from mediaAddr, while showImage must be a local
		// copy under the growth image path.
		assertEquals(Global.mediaAddr + "growth/1024/702.jpg", photo.getStringExtra("image"));
		assertTrue(photo.getStringExtra("showImage").startsWith(GrowthUtil.IMAGE_PATH_H()));

		row(mine, "周末去公园").findViewById(R.id.buttonMore).performClick();
		ShadowAlertDialog more = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("删除", more.getItems()[0].toString());
		// Item 0 of the more menu is the delete entry, as asserted just above.
		more.clickOnItem(0);
		waitToast("删除成功");
		assertNull(growth(702));
		// count(mine) is read after the deletion, so contents covers just the one row that
		// remains.
		assertEquals("今天小明第一次自己穿好了衣服。|", contents(mine, count(mine)));

		// my collections: the shares collected, then the growth records collected
		hub.findViewById(R.id.radio2).performClick();
		settle();
		PullToRefreshListView shares = hub.findViewById(R.id.ptr_share_col);
		assertEquals(1, count(shares));
		row(shares, "手工课作品展示").findViewById(R.id.buttonCol).performClick();
		waitToast("取消收藏成功");
		assertFalse(server.state().account(LOGIN).collectedShares.contains(802));
		assertEquals(R.drawable.e4_1_2, colIcon(row(shares, "手工课作品展示")));

		hub.findViewById(R.id.col_radio1).performClick();
		settle();
		final PullToRefreshListView records = hub.findViewById(R.id.ptr_col);
		// The collected-records list loads asynchronously, so the test waits for its single row
		// instead of reading it at once.
		waitUntil("the collected records", 5000, () -> count(records) == 1);
		row(records, "今天小明第一次自己穿好了衣服。").findViewById(R.id.buttonMore).performClick();
		more = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// In this list, the more menu has only one item, and it removes the collect mark rather
		// than deleting.
		assertEquals(1, more.getItems().length);
		more.clickOnItem(0);
		waitToast("取消收藏成功");
		assertFalse(growth(701).bCollection);
		assertEquals(R.drawable.e4_1_2, colIcon(row(records, "今天小明第一次自己穿好了衣服。")));
	}

	@Test
	public void addTextRecord() throws Exception {
		IndexActivity hub = openGrowing(true);
		hub.findViewById(R.id.buttonRight).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(add.isShowing());
		add.findViewById(R.id.button1).performClick();
		// Saving with empty text must raise an alert dialog rather than send anything.
		assertEquals("留言内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Taken after the empty attempt, so the +1 check below proves that only the filled-in text
		// was sent.
		int before = server.state().growths.size();

		((EditText) add.findViewById(R.id.editText1)).setText("今天学会了骑自行车");
		add.findViewById(R.id.button1).performClick();
		// The dialog closes at once, and a first toast announces the background upload before the
		// success toast arrives.
		assertFalse(add.isShowing());
		assertEquals("新建的历程正在后台提交中，请耐心等待……", ShadowToast.getTextOfLatestToast());
		waitToast("成长历程发送成功，可下拉列表刷新查看！");
		assertEquals(before + 1, server.state().growths.size());
		// Text records have iType 1; the media tests expect 2 for photos, 4 for video and 3 for
		// voice.
		assertEquals(1, lastGrowth().iType);
		assertEquals("今天学会了骑自行车", lastGrowth().cContent);

		final PullToRefreshListView mine = myRecords(hub);
		// A new record is not added to the list by itself; a pull down refreshes the list from the
		// server.
		pull(mine, true);
		waitUntil("the new record", 5000, () -> contents(mine, 1).equals("今天学会了骑自行车|"));
	}

	@Test
	public void repliesAfterTheTabIsLeftOnlyChangeTheServer() throws Exception {
		final IndexActivity hub = openGrowing(true);
		PullToRefreshListView mine = myRecords(hub);
		final int before = server.state().growths.size();
		// a record added, one collected and one deleted, and the tab left before any reply
		synchronized (server.state()) {
			hub.findViewById(R.id.buttonRight).performClick();
			AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) add.findViewById(R.id.editText1)).setText("今天学会了骑自行车");
			add.findViewById(R.id.button1).performClick();
			row(mine, "今天小明第一次自己穿好了衣服。").findViewById(R.id.imageViewMediaCol).performClick();
			row(mine, "周末去公园").findViewById(R.id.buttonMore).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			hub.findViewById(R.id.indexTabMyBaby).performClick();
			settle();
		}
		waitUntil("the replies", 10000, () -> {
			synchronized (server.state()) {
				// Adding one record and deleting one leaves the count equal to before; for
				// example, 2 plus 1 minus 1 is 2. Only the collect flag on 701 shows any other
				// change.
				return growth(701).bCollection && growth(702) == null && server.state().growths.size() == before;
			}
		});
		// The sleep gives late replies time to post their callbacks, and settle then runs them on
		// the main looper while the test is still running.
		Thread.sleep(500);
		settle();
	}

	@Test
	public void addPhotoVideoAndVoiceRecords() throws Exception {
		MediaStoreFake.install(true);
		IndexActivity hub = openGrowing(true);
		// A 400 by 300 JPEG in the app cache serves as the gallery pick.
		File picked = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"), 400, 300);

		Intent pick = addWith(hub, R.id.imageView2);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Robolectric does not deliver activity results itself, so the picker's answer is handed
		// to the hub directly.
		shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreFake.picked(picked)));
		SchoolState.Growth g = caption(hub, 2, "在公园画画");
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(server.state().file(g.cFileUrl + g.cFileName).getPath(), size);
		// The 400 by 300 pick is stored on the server at 200 by 150, halved on each side.
		assertArrayEquals(new int[] {200, 150}, new int[] {size.outWidth, size.outHeight});

		Intent camera = addWith(hub, R.id.imageView1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Stands in for the camera app: it writes the photo to the EXTRA_OUTPUT path the app
		// chose, and the result intent carries no data.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 640, 480);
		shadowOf(hub).receiveResult(camera, Activity.RESULT_OK, null);
		g = caption(hub, 2, "拍的照片");
		assertTrue(server.state().file(g.cFileUrl + g.cFileName).length() > 0);

		Intent video = addWith(hub, R.id.imageView4);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
		// 2048 zero bytes play the part of the recorded video; the server copy must keep that
		// exact length.
		write(new File(((Uri) video.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), new byte[2048]);
		shadowOf(hub).receiveResult(video, Activity.RESULT_OK, null);
		g = caption(hub, 4, "跳舞视频");
		assertEquals(2048, server.state().file(g.cFileUrl + g.cFileName).length());
		// the uploaded video, listed from the server, plays its downloaded file
		final PullToRefreshListView mine = myRecords(hub);
		pull(mine, true);
		waitUntil("the video's row", 10000, () -> contents(mine, 1).equals("跳舞视频|"));
		row(mine, "跳舞视频").findViewById(R.id.imageView1).performClick();
		Intent play = waitForStart(hub, 10000);
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		// The file handed to the player must be the full 2048-byte download.
		assertEquals(2048, new File(play.getStringExtra("filename")).length());

		Intent voice = addWith(hub, R.id.imageView3);
		assertEquals(SoundHandActivity.class.getName(), voice.getComponent().getClassName());
		// Robolectric does not launch started activities, so the recorder is built from the
		// captured intent.
		SoundHandActivity recorder = Robolectric.buildActivity(SoundHandActivity.class, voice).setup().get();
		recorder.findViewById(R.id.btnStart).performClick();
		Thread.sleep(300);
		recorder.findViewById(R.id.btnStop).performClick();
		Intent recorded = shadowOf(recorder).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		final File clip = new File(recorded.getStringExtra("path"));
		// The clip is written after stop returns, so the test waits until it holds more than 44
		// bytes.
		waitUntil("the recording", 5000, () -> clip.length() > 44);
		Thread.sleep(200);
		shadowOf(hub).receiveResult(voice, Activity.RESULT_OK, recorded);
		g = caption(hub, 3, "宝宝唱歌");
		assertTrue(server.state().file(g.cFileUrl + g.cFileName).length() > 44);

		// turning a photo a quarter turn gives a copy standing upright
		Intent turn = new Intent(hub, RotaingActivity.class).putExtra("path", picked.getPath());
		// The rotate screen is given the original 400 by 300 pick.
		RotaingActivity rotaing = Robolectric.buildActivity(RotaingActivity.class, turn).setup().get();
		rotaing.findViewById(R.id.btnRight).performClick();
		rotaing.findViewById(R.id.btnOk).performClick();
		assertTrue(rotaing.isFinishing());
		BitmapFactory.decodeFile(shadowOf(rotaing).getResultIntent().getStringExtra("path"), size);
		// One right turn swaps width and height, so 400 by 300 becomes 300 by 400.
		assertArrayEquals(new int[] {300, 400}, new int[] {size.outWidth, size.outHeight});
	}

	/** Opens the add dialog, taps one of its media buttons and returns the screen it asks for. */
	private static Intent addWith(IndexActivity hub, int button) throws Exception {
		// buttonRight opens the add dialog. The chosen media button is clicked on that dialog, and
		// the activity the dialog requests is the one returned.
		hub.findViewById(R.id.buttonRight).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
		return waitForStart(hub, 5000);
	}

	/** The caption screen for the captured media: writes the caption, saves, and waits for the upload. */
	private static SchoolState.Growth caption(IndexActivity hub, int type, final String text) throws Exception {
		// The hub starts the caption screen itself after it receives the media result.
		Intent intent = waitForStart(hub, 5000);
		assertEquals(MediaContentActivity.class.getName(), intent.getComponent().getClassName());
		// A missing mediaType reads as 0, so a missing extra fails this check.
		assertEquals(type, intent.getIntExtra("mediaType", 0));
		MediaContentActivity screen = Robolectric.buildActivity(MediaContentActivity.class, intent).setup().get();
		// Only photos must show a preview on the caption screen.
		if (type == 2)
			assertNotNull(((ImageView) screen.findViewById(R.id.iv_currentPhoto)).getDrawable());
		((EditText) screen.findViewById(R.id.editText1)).setText(text);
		screen.findViewById(R.id.button1).performClick();
		assertTrue(screen.isFinishing());
		// The caption screen's result is handed back to the hub, which starts the upload.
		shadowOf(hub).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Matching the caption makes sure lastGrowth is this upload and not an earlier record.
		waitUntil("the record on the server", 10000, () -> text.equals(lastGrowth().cContent));
		waitToast("成长历程发送成功，可下拉列表刷新查看！");
		assertEquals(type, lastGrowth().iType);
		return lastGrowth();
	}

	@Test
	public void fullSizeImageZoomsAndSaves() throws Exception {
		final IndexActivity hub = openGrowing(true);
		final PullToRefreshListView mine = myRecords(hub);
		final ImageView picture = row(mine, "周末去公园").findViewById(R.id.imageViewMediaImage);
		// The row first shows the loading placeholder, so the test waits until the real picture
		// replaces it.
		waitUntil("the record's picture", 10000, () -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.loading);
		picture.performClick();
		Intent intent = waitForStart(hub, 5000);
		// The image is cached locally before the viewer opens, so showImage must point at a
		// non-empty file.
		assertTrue(new File(intent.getStringExtra("showImage")).length() > 0);
		final ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
		waitUntil("the full image", 10000, () -> viewer.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
		ImageView image = viewer.findViewById(R.id.img_view);
		// The fitted scale is the baseline that the zoom is measured against.
		float fit = scale(image);

		// a double tap zooms in
		long t = SystemClock.uptimeMillis();
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
		// Two taps at the centre, 150 ms apart, make up a double tap.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		// A zoom counts once the scale is more than 1.5 times the fitted scale.
		waitUntil("the zoom", 5000, () -> scale(image) > fit * 1.5f);

		viewer.findViewById(R.id.btnDownload).performClick();
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved, saved.startsWith("图片已保存至" + Global.getADDataPath() + "/"));
		// The toast text after its prefix is the saved file's path, and that file must decode as a
		// bitmap.
		Bitmap copy = BitmapFactory.decodeFile(saved.substring("图片已保存至".length()));
		assertNotNull(copy);
	}

	@Test
	public void unpaidGrowthAndSharesAreRefused() throws Exception {
		// Logs in without marking the growth service as paid.
		final IndexActivity hub = openGrowing(false);
		TextView cover = hub.findViewById(R.id.tVGrowing);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals("您还没有开通此功能", cover.getText().toString());
		// Clears older dialogs so that the null check below proves the refused tap opened no
		// dialog.
		ShadowAlertDialog.reset();
		hub.findViewById(R.id.buttonRight).performClick();
		assertEquals("您没有成长历程权限", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		hub.findViewById(R.id.indexTabMyBaby).performClick();
		waitUntil("the baby page's shares", 10000, () -> hub.findViewById(R.id.gridView1) != null
				&& ((GridView) hub.findViewById(R.id.gridView1)).getChildCount() > 0);
		// Clears the toast so that the assertion below sees only the toast from this tap.
		ShadowToast.reset();
		((GridView) hub.findViewById(R.id.gridView1)).getChildAt(0).findViewById(R.id.imageViewSharePic).performClick();
		assertEquals("您还没有开通此功能", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		hub.findViewById(R.id.button7).performClick();
		assertEquals("您还没有开通此功能", ShadowToast.getTextOfLatestToast());
		// No refused tap may start another screen.
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void refusedCollectAndDeleteChangeNothing() throws Exception {
		IndexActivity hub = openGrowing(true);
		PullToRefreshListView shares = hub.findViewById(R.id.ptr_share_new);
		// Removing share 805 on the server makes the collect request fail, so the icon must keep
		// its not-collected look.
		server.state().shares.removeIf(s -> s.iSharedID == 805);
		row(shares, "午餐时间").findViewById(R.id.buttonCol).performClick();
		waitToast("收藏失败");
		assertEquals(R.drawable.e4_1_2, colIcon(row(shares, "午餐时间")));

		PullToRefreshListView mine = myRecords(hub);
		// Removing record 702 on the server makes the delete fail, and both rows must stay in the
		// list.
		server.state().growths.removeIf(g -> g.iGrowthID == 702);
		row(mine, "周末去公园").findViewById(R.id.buttonMore).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitToast("网络不给力");
		assertEquals("周末去公园|今天小明第一次自己穿好了衣服。|", contents(mine, count(mine)));
	}

	private static float scale(ImageView image) {
		float[] v = new float[9];
		image.getImageMatrix().getValues(v);
		// MSCALE_X of the view's image matrix is its horizontal zoom factor.
		return v[Matrix.MSCALE_X];
	}

	private static File jpeg(File f, int w, int h) throws Exception {
		// mkdirs creates the cache or output folder in case it does not exist yet.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Fills the bitmap with one solid colour and saves it as a JPEG at quality 90, so only its
		// size matters to the tests.
		b.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	private static void write(File f, byte[] data) throws Exception {
		// Writes the given bytes as they are, creating the parent folder first.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}
}
