/*
 * Checks the two persistent mediation stores: ConfigCache, which keeps fetched config lists in
 * memory and in the ab_mediation_cfg preferences until an expiry, and EventStore, which keeps
 * tracked ad events, writes some to ab_mediation_evs and sends due ones to ApiClient in batches.
 * Tests set the server's answer and read its requests (config fetches) and batches (event
 * uploads). TestSupport.freshApp runs before each test and again inside some tests, to show what a
 * new start still finds in preferences.
 */
package com.appbrain.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.await;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.appbrain.AdSpec;
import com.appbrain.internal.ApiClient;
import com.appbrain.mediationproto.AdapterConfig;
import com.appbrain.mediationproto.ConfigList;
import com.appbrain.mediationproto.EventBatch;
import com.appbrain.mediationproto.TrackedAdProto;
import com.appbrain.protobuf.Info;
import com.appbrain.proto.AdRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private final ApiClient server = ApiClient.getInstance();

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/**
	 * Turns the callback into a return value: the array starts with the test itself, a value the
	 * callback can never pass, so even a null answer ends the wait.
	 */
	private ConfigList fetch(int spec) throws Exception {
		final Object[] result = {this};
		ConfigCache.getInstance().fetch(AdSpec.parse("" + spec), AdRequest.Type.INTERSTITIAL, r -> result[0] = r);
		await(() -> result[0] != this);
		return (ConfigList) result[0];
	}

	/**
	 * A one-adapter list whose timeout is the given seconds and whose info reads "list <seconds>",
	 * e.g. "list 1".
	 */
	private void answerWithTimeout(int seconds) {
		server.setConfigList(new ConfigList(new Info("list " + seconds), seconds).add(new AdapterConfig("a", new Info("a")), 1));
	}

	/**
	 * The stored value begins with the expiry in millis before the first underscore; e.g. 599,400
	 * ms left gives (599400 + 999) / 1000 = 600.
	 */
	private static long lifetime(int spec) {
		long left = Long.parseLong(prefs("ab_mediation_cfg").getString("INTERSTITIAL/" + spec, "").split("_")[0])
				- System.currentTimeMillis();
		// Rounded up to whole seconds, for the time the fetch took.
		return (left + 999) / 1000;
	}

	/**
	 * The second fetch returns the very same object from memory; after freshApp the list comes
	 * back from preferences, so no request is recorded.
	 */
	@Test
	public void aFetchedListIsServedAgainFromTheCacheAndFromPrefs() throws Exception {
		ConfigList first = fetch(5);
		assertTrue(prefs("ab_mediation_cfg").contains("INTERSTITIAL/5"));
		assertSame(first, fetch(5));
		TestSupport.freshApp();
		assertEquals("list", fetch(5).getInfo().toString());
		assertTrue(server.requests.isEmpty());
	}

	/**
	 * Lifetime is the server timeout capped at 86400 s, or at 30 s when debuggable: 600 stays 600,
	 * 200000 becomes 86400, and the same answer under the debuggable flag gives 30. A timeout of 0
	 * stores nothing, so both fetches of spec 4 reach the server: 3 + 2 = 5 requests.
	 */
	@Test
	public void lifetimeIsCappedByADayOrThirtySecondsWhenDebuggableAndByTheServer() throws Exception {
		answerWithTimeout(600);
		fetch(1);
		assertEquals(600, lifetime(1));
		answerWithTimeout(200000);
		fetch(2);
		assertEquals(86400, lifetime(2));
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		fetch(3);
		assertEquals(30, lifetime(3));
		answerWithTimeout(0);
		fetch(4);
		assertFalse(prefs("ab_mediation_cfg").contains("INTERSTITIAL/4"));
		fetch(4);
		assertEquals(5, server.requests.size());
	}

	/**
	 * A null server answer reaches the callback as null, and the config preferences stay empty.
	 */
	@Test
	public void aFailedFetchGivesNullAndStoresNothing() throws Exception {
		server.setConfigList(null);
		assertNull(fetch(5));
		assertTrue(prefs("ab_mediation_cfg").getAll().isEmpty());
	}

	/**
	 * After 1.1 s a one-second entry has expired, so the second fetch asks again and sends the old
	 * list's info; the first request had no earlier info.
	 */
	@Test
	public void aStaleEntrysInfoGoesWithTheNextRequest() throws Exception {
		answerWithTimeout(1);
		fetch(5);
		Thread.sleep(1100);
		fetch(5);
		assertEquals(2, server.requests.size());
		assertNull(server.requests.get(0).getPreviousInfo());
		assertEquals("list 1", server.requests.get(1).getPreviousInfo().toString());
	}

	/**
	 * Creates a tracked event for interstitial spec 5 and returns its id, the key used by the mark
	 * and send calls.
	 */
	private static String createEvent() {
		return EventStore.getInstance().createEvent(AdSpec.parse("5"), AdRequest.Type.INTERSTITIAL);
	}

	/** Moves the start of every event back, as if that much time had passed. */
	private static void age(Duration time) throws Exception {
		// Each stored event's private builder is reached by reflection and its start millis
		// lowered, which is what the expiry and due checks below react to.
		for (Object event : (List<?>) TestSupport.field(EventStore.class, EventStore.getInstance(), "events")) {
			TrackedAdProto.Builder builder = (TrackedAdProto.Builder) TestSupport.field(event.getClass(), event, "builder");
			builder.setStartMillis(builder.getStartMillis() - time.toMillis());
		}
	}

	/**
	 * Waits until the store's private sending flag is false, then lists the ad count of every
	 * batch received so far, in order; a reflection failure is rethrown as an AssertionError.
	 */
	private List<Integer> sentBatches() throws Exception {
		EventStore store = EventStore.getInstance();
		await(() -> {
			try {
				return !(Boolean) TestSupport.field(EventStore.class, store, "sending");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		List<Integer> sizes = new ArrayList<Integer>();
		for (EventBatch batch : server.batches) {
			sizes.add(batch.getAds().size());
		}
		return sizes;
	}

	/**
	 * 41 events marked send-soon are not sent at once; aged 61 minutes, one requestSend flushes
	 * all due events as 32 then 9, and the event preferences end empty.
	 */
	@Test
	public void dueEventsGoInBatchesOfAtMost32() throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int n = 0; n < 41; n++) {
			ids.add(createEvent());
			EventStore.getInstance().markSendSoon(ids.get(n));
		}
		assertEquals("[]", sentBatches().toString());
		age(Duration.ofMinutes(61));
		EventStore.getInstance().requestSend(ids.get(0));
		assertEquals("[32, 9]", sentBatches().toString());
		assertTrue(prefs("ab_mediation_evs").getAll().isEmpty());
	}

	/**
	 * A null server answer makes the upload fail, so the event stays in preferences; the next
	 * requestSend sends it with the new event, one batch of 2.
	 */
	@Test
	public void aFailedBatchStaysStoredAndGoesOutWithTheNextFlush() throws Exception {
		server.setConfigList(null);
		EventStore.getInstance().requestSend(createEvent());
		assertEquals("[]", sentBatches().toString());
		assertEquals(1, prefs("ab_mediation_evs").getAll().size());
		server.setConfigList(TestSupport.configs("a"));
		EventStore.getInstance().requestSend(createEvent());
		assertEquals("[2]", sentBatches().toString());
	}

	/**
	 * Only the markSendSoon event is written to preferences, so after freshApp it alone is
	 * restored and sent: one batch of 1.
	 */
	@Test
	public void onlyEventsMarkedForSendingAreStoredAndRestored() throws Exception {
		String loading = createEvent();
		String loaded = createEvent();
		EventStore.getInstance().markLoaded(loaded, new Info("list"));
		String soon = createEvent();
		EventStore.getInstance().markSendSoon(soon);
		assertEquals("[" + soon + "]", prefs("ab_mediation_evs").getAll().keySet().toString());
		TestSupport.freshApp();
		EventStore.getInstance().requestSend(loading);
		EventStore.getInstance().requestSend(loaded);
		EventStore.getInstance().requestSend(soon);
		assertEquals("[1]", sentBatches().toString());
	}

	/**
	 * After 61 minutes the loading event has expired, so sending it and the loaded event adds a
	 * batch with only the loaded one; a loaded event aged two days and a minute is dropped too, so
	 * requesting it adds no batch.
	 */
	@Test
	public void loadingExpiresAfterAnHourAndLoadedAfterTwoDays() throws Exception {
		String loading = createEvent();
		String loaded = createEvent();
		EventStore.getInstance().markLoaded(loaded, new Info("list"));
		age(Duration.ofMinutes(61));
		EventStore.getInstance().requestSend(createEvent());
		assertEquals("[1]", sentBatches().toString());
		EventStore.getInstance().requestSend(loading);
		EventStore.getInstance().requestSend(loaded);
		assertEquals("[1, 1]", sentBatches().toString());
		String later = createEvent();
		EventStore.getInstance().markLoaded(later, new Info("list"));
		age(Duration.ofDays(2).plusMinutes(1));
		EventStore.getInstance().requestSend(createEvent());
		assertEquals("[1, 1, 1]", sentBatches().toString());
		EventStore.getInstance().requestSend(later);
		assertEquals("[1, 1, 1]", sentBatches().toString());
	}

	/**
	 * The 257th event pushes out the oldest to keep 256, so of ids 0 and 1 only id 1 is sent, one
	 * batch of 1.
	 */
	@Test
	public void atMost256AreKeptTheOldestDroppedFirst() throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int n = 0; n < 257; n++) {
			ids.add(createEvent());
		}
		EventStore.getInstance().requestSend(ids.get(0));
		EventStore.getInstance().requestSend(ids.get(1));
		assertEquals("[1]", sentBatches().toString());
	}
}
