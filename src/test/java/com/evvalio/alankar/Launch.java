/*
 * Boots the app the way the launcher would, against an AppServer started with "60": it prints the
 * splash version, each story title with its tick state and the middle banner height, and saves the
 * story list's screen as target/story-list.png. The first activity comes from the package's launch
 * intent, and the list is built from the intent the splash started within two seconds of
 * main-looper time.
 */
package com.evvalio.alankar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import appserver.AppServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would: the launcher activity, then the story list it opens.
 * Run with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		AppServer server = AppServer.start("60");
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.versionString)).getText());
		// Two seconds of looper time let the splash start the next activity, whose intent
		// getNextStartedActivity then returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity list = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		for (int i = 0; i < StoryCatalog.stories.size(); i++) {
			// Child i + 1 holds story i, since child 0 is not a story row; child 1 of a row is the
			// tick image, told apart by the drawable resource it was made from.
			ViewGroup row = (ViewGroup) list.listLayout.getChildAt(i + 1);
			ImageView tick = (ImageView) row.getChildAt(1);
			boolean read = shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.tick;
			System.out.println(((TextView) row.getChildAt(0)).getText() + (read ? "  [tick]" : "  [blank]"));
		}
		View screen = list.getWindow().getDecorView();
		// Native graphics lets the decor view draw into an ARGB_8888 bitmap of its own size, saved
		// as PNG at quality 100.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/story-list.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// midHeight starts at 50, so the printed value shows whether startup changed it.
		System.out.println("Screen: target/story-list.png; middle banner height " + shared.common.config.MidHeightSettings.midHeight);
		server.stop();
	}
}
