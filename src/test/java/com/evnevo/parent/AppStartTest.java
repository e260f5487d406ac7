package com.evnevo.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the app the way a user does: the launcher Activity with permissions granted. It syncs the
 * time and logs the device in at the stand-in server, then, with no saved account, goes to the
 * login screen. Run alone (README) it prints each screen and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

	@Test
	public void launcherShowsSplashThenLogin() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evnevo.parent");
		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class, launch).setup();
		assertNotNull(init.get().findViewById(R.id.gifImageView));
		System.out.println("screen: InitActivity " + texts(init.get()));

		Intent next = waitForStart(init.get(), 15000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		System.out.println("screen: LoginActivity " + texts(login));
	}
}
