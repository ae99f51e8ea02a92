/*
 * Checks ViewAnimations on a TextView 100 px wide inside a LinearLayout: expand, collapse and
 * animateMargins each start a 200 ms animation, and running the main looper plays it to its end
 * state. setUp idles once so the view is laid out before any animation starts.
 */
package com.appbrain.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimationsTest {
	private final ViewAnimations animations = new ViewAnimations(null);
	private TextView view;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		view = new TextView(activity);
		view.setText("an animated label");
		layout.addView(view, new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
		activity.setContentView(layout);
		runFrames();
	}

	/**
	 * Runs what is queued on the main looper, which here carries each animation to its end.
	 */
	private static void runFrames() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A GONE view ends VISIBLE, its width WRAP_CONTENT instead of the 100 px it was added with.
	 */
	@Test
	public void expandEndsVisibleAtWrapContent() {
		view.setVisibility(View.GONE);
		animations.expand(view);
		assertEquals(200, view.getAnimation().getDuration());
		runFrames();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().width);
	}

	@Test
	public void collapseEndsGone() {
		animations.collapse(view);
		assertEquals(200, view.getAnimation().getDuration());
		runFrames();
		assertEquals(View.GONE, view.getVisibility());
	}

	/**
	 * Margins land exactly on 13, 7, 29 and 3 for left, top, right and bottom, with no rounding
	 * left over, and the listener passed in hears the end.
	 */
	@Test
	public void marginAnimationEndsExactlyOnItsTargets() {
		final boolean[] ended = new boolean[1];
		animations.animateMargins(view, 13, 7, 29, 3, new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				ended[0] = true;
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		assertEquals(200, view.getAnimation().getDuration());
		runFrames();
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		assertEquals("13 7 29 3", margins.leftMargin + " " + margins.topMargin + " " + margins.rightMargin + " " + margins.bottomMargin);
		assertTrue(ended[0]);
	}

	/**
	 * While expand runs, collapse and animateMargins leave the animation in place and have no
	 * effect: the view ends visible with its left margin still 0.
	 */
	@Test
	public void aCallDuringARunningAnimationDoesNothing() {
		animations.expand(view);
		Animation expand = view.getAnimation();
		animations.collapse(view);
		animations.animateMargins(view, 5, 5, 5, 5, null);
		assertSame(expand, view.getAnimation());
		runFrames();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(0, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
	}
}
