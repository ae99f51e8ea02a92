/*
 * Robolectric tests of the splash screen: it shows the version, then starts MainActivity and
 * finishes once two seconds have passed. It also fetches the middle-banner height from the app
 * server, and KahaniActivity later sizes its banners from the value stored in MidHeightSettings.
 * Each test starts from TestSupport.freshApp, and AppServer.start reroutes the app's HTTP calls to
 * a local server.
 */
package com.evvalio.alankar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ads.banner.view.BannerView;
import appserver.AppServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shared.common.config.MidHeightSettings;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	@Test
	public void showsVersionThenOpensStoryListAfterTwoSeconds() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("Version 2.220", ((TextView) splash.findViewById(R.id.versionString)).getText().toString());
		// The main looper's clock advances 1900 ms, so no activity may have started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// These 100 ms bring the total to exactly 2000 ms, when the launch must happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void middleBannersTakeTheHeightFromTheAppServer() throws Exception {
		AppServer server = AppServer.start("120");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The height is fetched off the main thread, so await polls the shared static while
		// running the main looper.
		await(() -> MidHeightSettings.midHeight == 120);
		// Stopping the server before opening the reader shows the banner size comes from the
		// stored value, not a second fetch.
		server.stop();
		KahaniActivity.currentStory = 1;
		KahaniActivity reader = Robolectric.buildActivity(KahaniActivity.class).setup().get();
		LinearLayout blocks = (LinearLayout) reader.findViewById(R.id.kahanilinear);
		float density = reader.getResources().getDisplayMetrics().density;
		View banner = blocks.getChildAt(1);
		assertTrue(banner instanceof BannerView);
		// The 120 from the server is read as dp and scaled by density, so a density of 1.5 gives
		// (int) 180.0 = 180 pixels.
		assertEquals((int) (120 * density), banner.getLayoutParams().height);
	}

	@Test
	public void aNonNumberOrNoServerGivesFifty() throws Exception {
		AppServer server = AppServer.start("tall");
		// Starting from 7 rather than freshApp's 50 means the wait only passes if the fetch itself
		// wrote 50.
		MidHeightSettings.midHeight = 7;
		Robolectric.buildActivity(SplashActivity.class).setup();
		await(() -> MidHeightSettings.midHeight == 50);
		server.stop();
		// The proxy properties still name the stopped server's port, so this second launch finds
		// nothing listening.
		MidHeightSettings.midHeight = 7;
		Robolectric.buildActivity(SplashActivity.class).setup();
		await(() -> MidHeightSettings.midHeight == 50);
	}
}
