/*
 * Logs in through the test base's loginToHub and checks the hub's content area: first the child
 * page showing the child's name, then, after a tap on the school tab, the school fragment.
 */
package com.evnevo.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.evnevo.parent.fragment.BabyFragment;
import com.evnevo.parent.fragment.SchoolFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login leads to the hub, which shows the child's page and swaps the tabs' fragments. */
@RunWith(RobolectricTestRunner.class)
public class HubTest extends AppTestBase {

	@Test
	public void loginOpensHubWithChildAndTabs() throws Exception {
		final IndexActivity hub = loginToHub();
		assertNotNull(hub.getSupportFragmentManager().findFragmentById(R.id.indexContent));
		assertEquals(BabyFragment.class, hub.getSupportFragmentManager().findFragmentById(R.id.indexContent).getClass());
		assertEquals("李小明", ((TextView) hub.findViewById(R.id.textViewBabyName)).getText().toString());

		hub.findViewById(R.id.indexTabSchool).performClick();
		// The fragment swap is polled for rather than assumed. The later null for lvMenu shows
		// that the child page's views left the hierarchy and were not merely hidden.
		waitUntil("school tab", 5000, () -> hub.getSupportFragmentManager().findFragmentById(R.id.indexContent) instanceof SchoolFragment);
		assertNotNull(hub.findViewById(R.id.gvSch));
		assertNull(hub.findViewById(R.id.lvMenu));
	}
}
