/*
 * Tests the hub's health tab and the help page against the school server held by the test base.
 * Each test opens a screen, reads the URL its WebView last loaded from the Robolectric shadow, and
 * fetches that URL directly to check what the server serves. openHealthTab is shared by both
 * health tests. Server state such as a paid service is set before the tab opens, because the cover
 * view is checked straight after.
 */
package com.evnevo.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evnevo.parent.fragment.HealthFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The health centre tab and the help page: web pages of the school server. */
@RunWith(RobolectricTestRunner.class)
public class HealthJobsTest extends AppTestBase {

	/** What the server answers for a page, as the web view would get it. */
	private static String fetch(String url) throws Exception {
		// Reads the page over a plain URL stream instead of through the WebView, so no script in
		// it runs. The "\\A" delimiter matches only the start of input, so next() returns the
		// whole body as one token. Try-with-resources closes both the scanner and the stream.
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			return s.useDelimiter("\\A").next();
		}
	}

	/**
	 * Clicking the tab does not swap the fragment at once, so it polls until the fragment in
	 * indexContent is a HealthFragment.
	 */
	private static IndexActivity openHealthTab() throws Exception {
		final IndexActivity hub = loginToHub();
		hub.findViewById(R.id.indexTabHealth).performClick();
		waitUntil("the health tab", 5000, () -> hub.getSupportFragmentManager()
				.findFragmentById(R.id.indexContent) instanceof HealthFragment);
		return hub;
	}

	@Test
	public void healthCentrePageTabsAndBack() throws Exception {
		server.state().markPaid(LOGIN, "m004");
		IndexActivity hub = openHealthTab();
		WebView web = (WebView) hub.findViewById(R.id.webViewHealth);
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		// Only the prefix is compared, so the value after T= is left unchecked.
		assertTrue(url, url.startsWith(Global.webAddr + "CI/Mobile/HealthCenter.aspx?uk=" + Global.sessionId + "&app=1&T="));
		assertEquals(View.GONE, hub.findViewById(R.id.tVHealth).getVisibility());
		String page = fetch(url);
		assertTrue(page, page.contains("<h2>健康中心</h2>") && page.contains("李小明"));

		// the second tab turns the pager to its page, the first turns it back
		ViewPager pager = (ViewPager) hub.findViewById(R.id.vpHealth);
		hub.findViewById(R.id.radioHealth1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(texts(hub).contains("健康咨询"));
		hub.findViewById(R.id.radioHealth0).performClick();
		assertEquals(0, pager.getCurrentItem());

		// after following a link in the page, BACK asks the page to go back
		shadow.pushEntryToHistory(url);
		shadow.pushEntryToHistory(url + "&article=1");
		shadow.performSuccessfulPageLoadClientCallbacks();
		hub.onBackPressed();
		assertEquals("javascript:clnGoBack()", shadow.getLastLoadedUrl());
		// Checks that the served page defines the function BACK calls, so the loaded javascript:
		// URL has a target.
		assertTrue(page, page.contains("function clnGoBack(){history.back();}"));
		assertFalse(hub.isFinishing());
		// a page that failed to load is left with the web view's own back
		shadow.getWebViewClient().onReceivedError(web, -2, "net error", url + "&article=1");
		hub.onBackPressed();
		assertEquals(1, shadow.getGoBackInvocations());
	}

	@Test
	public void healthCentreUnpaidIsCovered() throws Exception {
		IndexActivity hub = openHealthTab();
		TextView cover = (TextView) hub.findViewById(R.id.tVHealth);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals("您还没有开通此功能", cover.getText().toString());
	}

	@Test
	public void helpPageFromTheSideMenu() throws Exception {
		IndexActivity hub = loginToHub();
		Intent next = OrdersJobsTest.openFromMenu(hub, "使用帮助");
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric only records started intents, so the help screen is built by hand from the
		// intent the menu sent.
		WebActivity help = Robolectric.buildActivity(WebActivity.class, next).setup().get();
		assertEquals("使用帮助", ((TextView) help.findViewById(R.id.webTitle)).getText().toString());
		String url = shadowOf((WebView) help.findViewById(R.id.webPage)).getLastLoadedUrl();
		// The URL is compared exactly, so the case of its path matters.
		assertEquals(Global.webAddr + "ci/Help.html", url);
		assertTrue(fetch(url).contains("<h2>使用帮助</h2>"));
	}
}
