package com.drarara.android.tv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drarara.android.commons.fragments.SplashScreenFragment;
import com.drarara.android.tv.fragments.TVWelcomeFragment;
import com.drarara.android.tv.ouya.OUYAPlayerActivity;
import com.drarara.android.tv.ouya.OUYAStartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher shows the splash, then the welcome pages on a first start, or the player for a logged-in device. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends TVHarness {

	@Test
	public void firstStartShowsSplashThenWelcome() throws Exception {
		ActivityController<OUYAStartupActivity> c = Robolectric.buildActivity(OUYAStartupActivity.class).create();
		OUYAStartupActivity a = c.get();
		// the service connection is still queued: the splash shows
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag(SplashScreenFragment.TAG));
		c.start().resume().visible();
		awaitTrue("welcome", () -> a.getSupportFragmentManager().findFragmentByTag(TVWelcomeFragment.TAG) != null);
	}

	@Test
	public void loggedInDeviceGoesToThePlayer() throws Exception {
		signUp("ann@example.com");
		OUYAStartupActivity a = Robolectric.buildActivity(OUYAStartupActivity.class).setup().get();
		next(a, OUYAPlayerActivity.class);
		assertTrue(a.isFinishing());
		assertTrue(service.isInitialized());
	}
}
