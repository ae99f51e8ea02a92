/*
 * Test helpers that reset static app and ad state before each test, build weighted config lists,
 * and wait for background work. freshApp must run before a test creates activities, since it puts
 * the app context and a default config list in place. await runs the main looper while polling, so
 * callbacks posted by background threads get delivered.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appbrain.internal.ApiClient;
import com.appbrain.internal.RemoteFlags;
import com.appbrain.mediation.ConfigCache;
import com.appbrain.mediation.EventStore;
import com.appbrain.mediation.StandInNetwork;
import com.appbrain.mediationproto.AdapterConfig;
import com.appbrain.mediationproto.ConfigList;
import com.appbrain.protobuf.Info;
import com.appbrain.util.AppContext;
import com.evvalio.alankar.MainActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import shared.common.config.MidHeightSettings;

/**
 * Gives each test the state of a freshly started app, and waits for background work.
 */
public final class TestSupport {
	public static void freshApp() throws Exception {
		AppContext.set(RuntimeEnvironment.getApplication());
		// The singletons are nulled by reflection so that no test sees config or events cached by
		// an earlier one.
		setStatic(ConfigCache.class, "instance", null);
		setStatic(EventStore.class, "instance", null);
		((Map<?, ?>) field(RemoteFlags.class, null, "flags")).clear();
		ApiClient.getInstance().setConfigList(configs(StandInNetwork.class.getName()));
		ApiClient.getInstance().requests.clear();
		ApiClient.getInstance().batches.clear();
		Arrays.fill(MainActivity.readStatus, false);
		MidHeightSettings.midHeight = 50;
		// AppServer.start sets these two properties, so clearing them keeps a later test off a
		// stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * A config list naming the given adapter classes, each weighted far below the one before, so
	 * that they are picked in order.
	 */
	public static ConfigList configs(String... adapterClasses) {
		ConfigList list = new ConfigList(new Info("list"), 3600);
		for (int i = 0; i < adapterClasses.length; i++) {
			// With three adapters the weights are 1e30, 1e20 and 1e10, each 1e10 times the next.
			list.add(new AdapterConfig(adapterClasses[i], new Info("config" + i)), (float) Math.pow(1e10, 3 - i));
		}
		return list;
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		// There are at most 1000 rounds of a 10 ms sleep, about ten seconds, and each round runs
		// pending main-looper tasks.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more after the loop, so one met during the last round
		// still passes.
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/**
	 * When owner is null, the named static field is read.
	 */
	public static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
