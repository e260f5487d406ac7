/*
 * Drives the parent app's share screens under Robolectric against the school server state that
 * GrowthTestBase provides. Each test edits that state before the hub opens, clicks real views,
 * then waits with waitUntil for the asynchronous loads before checking both the screen and the
 * server. For the server side this means, for example, the account's collected share ids. The
 * first two tests page the newest and the collected share lists by pulling. The third follows each
 * kind of share item into the activity it starts and checks the intent extras. assertPlays and
 * pageImage are checks that several steps share.
 */
package com.evnevo.parent.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.evnevo.parent.Global;
import com.evnevo.parent.ImageViewActivity;
import com.evnevo.parent.IndexActivity;
import com.evnevo.parent.PhotoListActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.ShareImageActivity;
import com.evnevo.parent.TeacherShareActivity;
import com.evnevo.parent.VideoActivity;
import com.evnevo.parent.util.ShareMediaUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolState;

/** The class's shares on the growth tab, the baby page's share grid and the teacher's share page. */
@RunWith(RobolectricTestRunner.class)
public class SharesJobsTest extends GrowthTestBase {

	/**
	 * Appends a text share of type 1 for class 101, stamped with the current time. The id also
	 * ends its content, so share 809 reads 班级通知809 and its row can be found by that text. A share
	 * added after the hub opens only shows after a refresh, as the pull down for 814 shows.
	 */
	private static void addTextShare(int id) {
		SchoolState.Share s = new SchoolState.Share();
		s.iSharedID = id;
		s.iClassID = 101;
		s.iType = 1;
		s.cContent = "班级通知" + id;
		s.dCreationDt = SchoolState.now("yyyy-MM-dd HH:mm:ss");
		server.state().shares.add(s);
	}

	/**
	 * The second test adds to this list to mark shares collected before the app loads them.
	 */
	private static List<Integer> collected() {
		return server.state().account(LOGIN).collectedShares;
	}

	/**
	 * Reads which drawable resource the row's collect icon was built from, through its Robolectric
	 * shadow. The first test expects e4_1_1 once collected and e4_1_2 once uncollected.
	 */
	private static int colIcon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.imageViewMediaCol)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void sharesPageByPullAndCollect() throws Exception {
		// The added shares 806 to 813 fill the top of the first page of ten, newest first, so 813
		// and 812 must lead the row contents.
		for (int id = 806; id <= 813; id++)
			addTextShare(id);
		IndexActivity hub = openGrowing(true);
		final PullToRefreshListView ptr = hub.findViewById(R.id.ptr_share_new);

		// ten a page, newest first; pulling up brings the older ones
		assertEquals(10, count(ptr));
		assertTrue(contents(ptr, 10).startsWith("班级通知813|班级通知812|"));
		pull(ptr, false);
		// A pull up appends the next page rather than replacing the list: the ten rows must grow
		// to 13.
		waitUntil("the next page", 10000, () -> count(ptr) == 13);
		assertNotNull(row(ptr, "今天小朋友们学习了洗手六步法。"));

		// pulling down shows a share the teacher just posted
		addTextShare(814);
		pull(ptr, true);
		// A pull down reloads from the newest, so the count drops back to 10 and share 814 comes
		// first instead of joining the 13.
		waitUntil("the new share", 10000, () -> count(ptr) == 10 && contents(ptr, 1).equals("班级通知814|"));

		// The 午餐时间 row is share 805, the id whose photo URL the third test checks. Collecting it
		// must add 805 to the server list and swap the icon.
		row(ptr, "午餐时间").findViewById(R.id.buttonCol).performClick();
		waitToast("收藏成功");
		assertTrue(collected().contains(805));
		assertEquals(R.drawable.e4_1_1, colIcon(row(ptr, "午餐时间")));

		// Uncollecting goes through the more menu, whose first item reads 取消收藏 while the share is
		// collected. Clicking it must remove 805 and restore the e4_1_2 icon.
		row(ptr, "午餐时间").findViewById(R.id.buttonMore).performClick();
		ShadowAlertDialog more = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("取消收藏", more.getItems()[0].toString());
		more.clickOnItem(0);
		waitToast("取消收藏成功");
		assertFalse(collected().contains(805));
		assertEquals(R.drawable.e4_1_2, colIcon(row(ptr, "午餐时间")));

		// a pull down when the class has no shares left still ends
		server.state().shares.clear();
		pull(ptr, true);
		// isRefreshing is checked right after the pull, so the later wait proves that the refresh
		// ended, not that it never started.
		assertTrue(ptr.isRefreshing());
		waitUntil("the refresh ended", 10000, () -> !ptr.isRefreshing());
		assertEquals(0, count(ptr));
	}

	@Test
	public void collectedSharesPageByTheirOwnLastRow() throws Exception {
		for (int id = 806; id <= 813; id++)
			addTextShare(id);
		// Every share, the state's own and the added ones, is marked collected, so the collected
		// list pages like the newest one does: 10, then 13. The first growth record is flagged
		// collected so the records tab has exactly one row.
		for (SchoolState.Share s : server.state().shares)
			collected().add(s.iSharedID);
		server.state().growths.get(0).bCollection = true;
		IndexActivity hub = openGrowing(true);
		// radio2 opens the collected section, whose shares tab shows first. settle lets the switch
		// finish before the list is looked up.
		hub.findViewById(R.id.radio2).performClick();
		settle();
		final PullToRefreshListView shares = hub.findViewById(R.id.ptr_share_col);
		waitUntil("ten collected shares", 10000, () -> count(shares) == 10);

		// the collected records load in between
		hub.findViewById(R.id.col_radio1).performClick();
		settle();
		// The records list is loaded by its own pull down while the shares list keeps its first
		// page.
		final PullToRefreshListView records = hub.findViewById(R.id.ptr_col);
		pull(records, true);
		waitUntil("the collected record", 10000, () -> count(records) == 1 && !records.isRefreshing());

		hub.findViewById(R.id.col_radio0).performClick();
		settle();
		// Back on the shares tab, the pull up must continue from the shares list's own tenth row
		// even though the records loaded in between. It must reach 13 rather than restart.
		pull(shares, false);
		waitUntil("the older collected shares", 10000, () -> count(shares) == 13);
	}

	@Test
	public void sharesOpenPhotoVoiceVideoAndAlbum() throws Exception {
		server.state().markPaid(LOGIN, "m006");
		IndexActivity hub = openGrowing(true);
		PullToRefreshListView ptr = hub.findViewById(R.id.ptr_share_new);

		// Tapping the photo of share 805 starts the image viewer on its remote URL with type http
		// and a showImage path under IMAGE_PATH_H(). The viewer built from that intent counts as
		// loaded once its download button shows and its progress bar is hidden.
		row(ptr, "午餐时间").findViewById(R.id.imageViewMediaImage).performClick();
		Intent photo = waitForStart(hub, 5000);
		assertEquals(ImageViewActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(Global.mediaAddr + "share/101/805.jpg", photo.getStringExtra("image"));
		assertEquals("http", photo.getStringExtra("type"));
		assertTrue(photo.getStringExtra("showImage").startsWith(ShareMediaUtil.IMAGE_PATH_H()));
		final ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, photo).setup().get();
		waitUntil("the photo", 10000, () -> viewer.findViewById(R.id.btnDownload).getVisibility() == View.VISIBLE
				&& viewer.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
		assertNotNull(((ImageView) viewer.findViewById(R.id.img_view)).getDrawable());

		// The voice share and the video share both start the player through imageView1.
		// assertPlays gets ten seconds because the intent must name a file that has already been
		// downloaded.
		row(ptr, "小朋友们唱《小星星》").findViewById(R.id.imageView1).performClick();
		assertPlays(waitForStart(hub, 10000));
		row(ptr, "户外活动视频").findViewById(R.id.imageView1).performClick();
		assertPlays(waitForStart(hub, 10000));

		// a share of three photos: its grid opens the album at the photo tapped
		final GridView grid = row(ptr, "手工课作品展示").findViewById(R.id.photoGridview);
		// The grid builds its three cells asynchronously. Tapping the middle one, index 1, must
		// open the album on page 1, not 0.
		waitUntil("the photo grid", 5000, () -> grid.getChildCount() == 3);
		grid.getChildAt(1).findViewById(R.id.imageView1).performClick();
		Intent album = waitForStart(hub, 5000);
		assertEquals(PhotoListActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(Arrays.asList("802-1.jpg", "802-2.jpg", "802-3.jpg"), album.getStringArrayListExtra("name"));
		PhotoListActivity list = Robolectric.buildActivity(PhotoListActivity.class, album).setup().get();
		assertEquals("点击图片可放大查看", ShadowToast.getTextOfLatestToast());
		ViewFlow flow = list.findViewById(R.id.viewflow);
		assertEquals(1, flow.getCurrentItem());
		// Fakes a drag to the left by 80% of the flow's width so it moves on to the next page,
		// from 1 to 2, once settle runs the scroll.
		flow.beginFakeDrag();
		flow.fakeDragBy(-flow.getWidth() * 0.8f);
		flow.endFakeDrag();
		settle();
		assertEquals(2, flow.getCurrentItem());
		// Album pages carry the 500 size in their image tag, while tapping one must open the 1280
		// size of the same file.
		pageImage(flow, "802-3.jpg").performClick();
		Intent big = waitForStart(list, 5000);
		assertEquals(Global.mediaAddr + "share/101/1280/802-3.jpg", big.getStringExtra("image"));

		// sharing the share's photos: a grid of them, each with a share button
		row(ptr, "手工课作品展示").findViewById(R.id.buttonShare).performClick();
		Intent share = waitForStart(hub, 5000);
		assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
		final ShareImageActivity sharing = Robolectric.buildActivity(ShareImageActivity.class, share).setup().get();
		final GridView images = sharing.findViewById(R.id.gvImages);
		// The share screen must get all three photos. Its grid is awaited until the last cell has
		// a drawable, and then the first photo's own share button is tapped.
		assertEquals(3, images.getAdapter().getCount());
		waitUntil("the photos to share", 10000, () -> images.getChildCount() == 3
				&& ((ImageView) images.getChildAt(2).findViewById(R.id.imgView)).getDrawable() != null);
		images.getChildAt(0).findViewById(R.id.btnShare).performClick();

		// the baby page's share grid and the teacher's share page open the same items
		hub.findViewById(R.id.indexTabMyBaby).performClick();
		// The baby tab loads its grid asynchronously, so the wait first checks that gridView1
		// exists at all. Cell 0 is photo share 805 and cell 1 is a playable clip.
		waitUntil("the baby page's shares", 10000, () -> hub.findViewById(R.id.gridView1) != null
				&& ((GridView) hub.findViewById(R.id.gridView1)).getChildCount() >= 2);
		GridView babyGrid = hub.findViewById(R.id.gridView1);
		babyGrid.getChildAt(0).findViewById(R.id.imageViewSharePic).performClick();
		assertEquals(Global.mediaAddr + "share/101/805.jpg", waitForStart(hub, 5000).getStringExtra("image"));
		babyGrid.getChildAt(1).findViewById(R.id.imageViewSharePic).performClick();
		assertPlays(waitForStart(hub, 10000));

		// button7 on the baby page opens the teacher's share page. Its grid of three must open the
		// same photo and a clip as the baby tab's grid.
		hub.findViewById(R.id.button7).performClick();
		Intent teacher = waitForStart(hub, 5000);
		assertEquals(TeacherShareActivity.class.getName(), teacher.getComponent().getClassName());
		final TeacherShareActivity page = Robolectric.buildActivity(TeacherShareActivity.class, teacher).setup().get();
		waitUntil("the teacher's shares", 10000, () -> ((GridView) page.findViewById(R.id.shareGrid)).getChildCount() == 3);
		GridView teacherGrid = page.findViewById(R.id.shareGrid);
		teacherGrid.getChildAt(0).findViewById(R.id.imageView1).performClick();
		assertEquals(Global.mediaAddr + "share/101/805.jpg", waitForStart(page, 5000).getStringExtra("image"));
		teacherGrid.getChildAt(1).findViewById(R.id.imageView1).performClick();
		assertPlays(waitForStart(page, 10000));
	}

	/** The player is opened on the downloaded file and plays it. */
	private static void assertPlays(Intent intent) {
		// Checks that the intent names VideoActivity and a non-empty file, then builds the player
		// from it. The player must not finish itself on creation, and its VideoView must point at
		// that same path.
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		File file = new File(intent.getStringExtra("filename"));
		assertTrue(file + " downloaded", file.length() > 0);
		VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		assertFalse(player.isFinishing());
		assertEquals(file.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoPlayer)).getVideoPath());
	}

	/**
	 * Walks the ViewFlow's laid-out pages for the one whose image tag ends in 500/ plus the name.
	 * String.valueOf turns a missing tag into "null", which never matches. No match fails the test
	 * and names the photo.
	 */
	private static View pageImage(ViewFlow flow, String name) {
		for (int i = 0; i < flow.getChildCount(); i++) {
			View image = flow.getChildAt(i).findViewById(R.id.img_view);
			if (String.valueOf(image.getTag()).endsWith("500/" + name))
				return image;
		}
		throw new AssertionError("no page " + name);
	}
}
