/*
 * Exercises interstitial mediation under Robolectric: a controller loads a config list of adapter
 * class names, tries the adapters in order, reports to an InterstitialListener, and its events
 * reach ApiClient in batches. NoFill fails at once, and Slow keeps its listener in the static
 * pending field so a test decides when it loads. The static heard and fallbacks lists record
 * listener calls and the fallback flag each load received. The adapters are named to the
 * controller only by class, so they reach the test only through these statics, which setUp resets
 * before each test.
 */
package com.appbrain.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.configs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.appbrain.AdSpec;
import com.appbrain.InterstitialListener;
import com.appbrain.ExitInterstitial;
import com.appbrain.internal.ApiClient;
import com.appbrain.internal.RemoteFlags;
import com.appbrain.mediationproto.ConfigList;
import com.evvalio.alankar.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	/**
	 * Each entry is one listener call as text, e.g. "failed NO_FILL", so a test compares the whole
	 * sequence as one string.
	 */
	static final List<String> heard = new ArrayList<String>();
	/**
	 * The fallback argument of every NoFill or Slow load, in call order.
	 */
	static final List<Boolean> fallbacks = new ArrayList<Boolean>();
	/**
	 * Listener held back by the latest Slow.load; a test calls onLoaded on it to make the slow
	 * network ready.
	 */
	static AdapterLookup.Adapter.Listener pending;

	/** A network with no ad. */
	public static class NoFill implements AdapterLookup.Adapter {
		/**
		 * Reports NO_FILL inside load itself, so the controller can move to the next config
		 * without waiting.
		 */
		public void load(Activity activity, boolean fallback, Listener listener) {
			fallbacks.add(fallback);
			listener.onFailed(AdError.NO_FILL);
		}

		public boolean show() {
			return false;
		}
	}

	/** A network that answers only when the test says so. */
	public static class Slow extends NoFill {
		/**
		 * Answers nothing; unless the test later calls pending.onLoaded, the controller's wait
		 * runs out.
		 */
		public void load(Activity activity, boolean fallback, Listener listener) {
			fallbacks.add(fallback);
			pending = listener;
		}

		/**
		 * Reports a successful show, so tryShow returns true once Slow has become ready.
		 */
		public boolean show() {
			return true;
		}
	}

	/**
	 * Turns each callback into one line in heard; onClosed adds whether the ad had been shown.
	 */
	private final InterstitialListener listener = new InterstitialListener() {
		public void onNotLoaded() {
			heard.add("not loaded");
		}

		public void onFailed(Result result) {
			heard.add("failed " + result);
		}

		public void onShown() {
			heard.add("shown");
		}

		public void onClosed(boolean wasShown) {
			heard.add("closed " + wasShown);
		}
	};

	/**
	 * The statics outlive a test instance; a pending left over from an earlier test would end the
	 * next test's await at once.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		heard.clear();
		fallbacks.clear();
		pending = null;
	}

	/**
	 * Installs the configs as the server's answer before the controller exists, then starts
	 * loading; the spec string, e.g. "5", goes through AdSpec.parse.
	 */
	private InterstitialController load(String spec, ConfigList configs) {
		ApiClient.getInstance().setConfigList(configs);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		InterstitialController controller = InterstitialController.create(activity, AdSpec.parse(spec), listener);
		controller.load();
		return controller;
	}

	/**
	 * Waits for exactly one event batch and returns the serialized bytes of its first ad as a
	 * string, so tests can search it for names such as NO_FILL or "closed".
	 */
	private static String sentEvents() throws InterruptedException {
		await(() -> ApiClient.getInstance().batches.size() == 1);
		return new String(ApiClient.getInstance().batches.get(0).getAds().get(0).toByteArray());
	}

	/**
	 * The exit interstitial's controller is read from ExitInterstitial's private field; once it
	 * has a ready ad, Back shows the dialog instead of finishing, and clicking the second child of
	 * its content closes it, finishes the list and sends a "closed" event.
	 */
	@Test
	public void backOnTheStoryListShowsTheInterstitialAndClosingItLeaves() throws Exception {
		MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
		InterstitialController controller = (InterstitialController) TestSupport.field(ExitInterstitial.class, ExitInterstitial.getInstance(), "controller");
		await(() -> controller.queue.hasReady());
		list.onBackPressed();
		assertFalse(list.isFinishing());
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ViewGroup content = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		content.getChildAt(1).performClick();
		await(() -> list.isFinishing());
		assertTrue(sentEvents().contains("\"closed\""));
	}

	/**
	 * With no config list from the server the controller ends closed, and Back then finishes at
	 * once with no dialog.
	 */
	@Test
	public void withNoAnswerFromTheAdServerBackLeavesAtOnce() throws Exception {
		ApiClient.getInstance().setConfigList(null);
		MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
		InterstitialController controller = (InterstitialController) TestSupport.field(ExitInterstitial.class, ExitInterstitial.getInstance(), "controller");
		await(() -> controller.closed);
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}

	/**
	 * The missing class yields ADAPTER_NOT_FOUND, NoFill yields NO_FILL, and the third config
	 * becomes ready; both failures go into the event batch, while the listener hears only shown
	 * and, after the dismiss, closed true.
	 */
	@Test
	public void missingAndFailingAdaptersFallThroughToAWorkingOne() throws Exception {
		InterstitialController controller = load("5", configs("com.appbrain.mediation.Missing",
				NoFill.class.getName(), StandInNetwork.class.getName()));
		await(() -> controller.queue.hasReady());
		assertTrue(controller.tryShow());
		assertEquals("[shown]", heard.toString());
		ShadowDialog.getLatestDialog().dismiss();
		String events = sentEvents();
		assertTrue(events, events.contains("ADAPTER_NOT_FOUND") && events.contains("NO_FILL"));
		assertEquals("[shown, closed true]", heard.toString());
	}

	/**
	 * When every config fails the listener gets a single onFailed with NO_FILL, and nothing can be
	 * shown.
	 */
	@Test
	public void allFailingGivesNoFill() throws Exception {
		InterstitialController controller = load("5", configs(NoFill.class.getName(), "com.appbrain.mediation.Missing"));
		await(() -> controller.closed);
		assertEquals("[failed NO_FILL]", heard.toString());
		assertFalse(controller.tryShow());
	}

	@Test
	public void aSlowAdapterGetsTheWaitThenNoFillUnlessItBecameReady() throws Exception {
		RemoteFlags.set("medinwati", "500");
		InterstitialController controller = load("5", configs(Slow.class.getName(), NoFill.class.getName()));
		await(() -> pending != null && fallbacks.size() == 1);
		// With medinwati at 500, Slow still silent after 500 ms makes the controller start NoFill,
		// also with fallback true.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("[true, true]", fallbacks.toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals("[]", heard.toString());
		// NoFill failed at 500 ms, yet failure is reported only at 1000 ms: silent at 999, NO_FILL
		// after 1 ms more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("[failed NO_FILL]", heard.toString());

		heard.clear();
		pending = null;
		controller = load("5", configs(Slow.class.getName(), NoFill.class.getName()));
		await(() -> pending != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Slow answers at 600 ms, after NoFill failed but before 1000 ms, so no failure is
		// reported and tryShow uses Slow.
		pending.onLoaded();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("[]", heard.toString());
		assertTrue(controller.tryShow());
	}

	/**
	 * Here NoFill fails before Slow starts, so Slow gets false; in the previous test NoFill
	 * started while Slow was still waiting and got true.
	 */
	@Test
	public void afterNoFillLaterAdaptersStartWithFallbackOff() throws Exception {
		load("5", configs(NoFill.class.getName(), Slow.class.getName()));
		await(() -> pending != null);
		assertEquals("[true, false]", fallbacks.toString());
	}

	/**
	 * "7 x 9" blocks specs 7 and 9 but not 8: spec 9 ends in onNotLoaded without any request,
	 * buildRequest gives null for 7 and a request with spec id 8 for 8.
	 */
	@Test
	public void aBlockedSpecGetsNoRequest() throws Exception {
		RemoteFlags.set("medadids", "7 x 9");
		load("9", configs(StandInNetwork.class.getName()));
		await(() -> !heard.isEmpty());
		assertEquals("[not loaded]", heard.toString());
		assertTrue(ApiClient.getInstance().requests.isEmpty());
		assertNull(AdapterLookup.buildRequest(AdSpec.parse("7"), com.appbrain.proto.AdRequest.Type.INTERSTITIAL));
		assertEquals(8, AdapterLookup.buildRequest(AdSpec.parse("8"), com.appbrain.proto.AdRequest.Type.INTERSTITIAL).getSpecId());
		// The set is rebuilt only when the flags' server time changes.
		((java.util.Map<String, String>) TestSupport.field(RemoteFlags.class, null, "flags")).put("medadids", "8");
		assertTrue(BlockedAdIds.getInstance().isBlocked(AdSpec.parse("9")));
		// Going through RemoteFlags.set, unlike the direct map write above, makes BlockedAdIds
		// take up "8", so 9 is no longer blocked.
		RemoteFlags.set("medadids", "8");
		assertFalse(BlockedAdIds.getInstance().isBlocked(AdSpec.parse("9")));
	}

	/**
	 * For the three configs from TestSupport.configs the picks come in listed order, each once,
	 * and a fourth pick gives null.
	 */
	@Test
	public void theWeightedPickerReturnsEachConfigOnceThenNull() {
		WeightedPicker picker = new WeightedPicker();
		picker.load(configs("a", "b", "c"));
		List<String> picked = new ArrayList<String>();
		for (int n = 0; n < 3; n++) {
			picked.add(picker.pick().getAdapterClass());
		}
		assertEquals("[a, b, c]", picked.toString());
		assertNull(picker.pick());
	}
}
