/*
 * Drives KahaniActivity, the story reader, with native graphics so text is measured and wrapped
 * for real. open sets the static currentStory, builds the activity and idles 20 ms so posted work
 * runs; press clicks a button and idles 60 ms, past the 50 ms the font listeners wait before
 * rewrapping. Tests cover the split into text blocks and middle banners, font steps, night mode,
 * the restored position, the mark-as-read dialog and relayout on rotation.
 */
package com.evvalio.alankar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ads.banner.view.BannerView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KahaniActivityTest {
	private ActivityController<KahaniActivity> controller;
	private KahaniActivity reader;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	private void open(int story) {
		KahaniActivity.currentStory = story;
		controller = Robolectric.buildActivity(KahaniActivity.class).setup();
		reader = controller.get();
		idle(20);
	}

	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private LinearLayout blocks() {
		return (LinearLayout) reader.findViewById(R.id.kahanilinear);
	}

	private void press(int button) {
		reader.findViewById(button).performClick();
		idle(60);
	}

	private void scrollTo(int y) throws Exception {
		reader.scrollView.scrollTo(0, y);
		// Android tells scroll listeners when it draws the next frame, which Robolectric leaves out.
		Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
		// The method is not accessible from here, so it is opened before being invoked on the
		// scroll view's observer.
		dispatch.setAccessible(true);
		dispatch.invoke(reader.scrollView.getViewTreeObserver());
	}

	/**
	 * Text size in px over scaledDensity gives sp, e.g. 30 after one increase.
	 */
	private float textSizeSp() {
		return ((TextView) blocks().getChildAt(0)).getTextSize() / reader.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Story 1 wraps to more than 151 lines, the size of one block, so there are at least two block
	 * and banner pairs; each even child is text and each odd one a BannerView loading the middle
	 * URL with false, the day value.
	 */
	@Test
	public void longStoryIsSplitIntoBlocksEachFollowedByAMiddleBanner() throws Exception {
		open(1);
		assertTrue(reader.wrappedLines.size() > 151);
		assertTrue(blocks().getChildCount() >= 4);
		for (int i = 0; i < blocks().getChildCount(); i += 2) {
			assertTrue(blocks().getChildAt(i) instanceof TextView);
			BannerView banner = (BannerView) blocks().getChildAt(i + 1);
			assertEquals("http://www.storyteller.example/cgi-bin/middle.cgi?false", shadowOf(banner).getLastLoadedUrl());
		}
		// The first block holds exactly 151 wrapped lines.
		assertEquals(151, ((TextView) blocks().getChildAt(0)).getText().toString().split("\n").length);
		// (height + 3) / 4 is a quarter of the content height rounded up, shown as 25%.
		scrollTo((reader.scrollView.getChildAt(0).getMeasuredHeight() + 3) / 4);
		assertEquals("25%", reader.percentView.getText().toString());
	}

	/**
	 * Each press moves 2 sp: one increase gives 30, so the start is 28, and larger text wraps to
	 * more lines. Twenty more increases stop at 60, thirty decreases stop at 10.
	 */
	@Test
	public void fontButtonsStepByTwoWithinTenAndSixtyAndRewrap() {
		open(1);
		int lines = reader.wrappedLines.size();
		press(R.id.fontinc);
		assertEquals(30, textSizeSp(), 0.01);
		assertTrue(reader.wrappedLines.size() > lines);
		for (int i = 0; i < 20; i++) {
			press(R.id.fontinc);
		}
		assertEquals(60, textSizeSp(), 0.01);
		for (int i = 0; i < 30; i++) {
			press(R.id.fontdec);
		}
		assertEquals(10, textSizeSp(), 0.01);
	}

	/**
	 * The first press gives light grey on black, and the rebuild after fontinc loads banners with
	 * true. The second press brings back black on white; the block is fetched again after the
	 * rebuild.
	 */
	@Test
	public void nightModeSwitchesColoursAtTheFirstPressAndBackAtTheSecond() {
		open(2);
		TextView text = (TextView) blocks().getChildAt(0);
		press(R.id.dnselect);
		assertEquals(0xffdddddd, text.getCurrentTextColor());
		assertEquals(Color.BLACK, ((ColorDrawable) text.getBackground()).getColor());
		press(R.id.fontinc);
		assertEquals("http://www.storyteller.example/cgi-bin/middle.cgi?true",
				shadowOf((BannerView) blocks().getChildAt(1)).getLastLoadedUrl());
		press(R.id.dnselect);
		text = (TextView) blocks().getChildAt(0);
		assertEquals(Color.BLACK, text.getCurrentTextColor());
		assertEquals(Color.WHITE, ((ColorDrawable) text.getBackground()).getColor());
	}

	/**
	 * Size and scroll survive destroying and reopening the same story: left at half the height,
	 * the restored scroll is past two fifths.
	 */
	@Test
	public void fontSizeAndPositionAreRestoredWhenTheStoryIsOpenedAgain() throws Exception {
		open(1);
		press(R.id.fontinc);
		scrollTo(reader.scrollView.getChildAt(0).getMeasuredHeight() / 2);
		controller.pause().stop().destroy();
		open(1);
		assertEquals(30, textSizeSp(), 0.01);
		assertTrue(reader.scrollView.getScrollY() > reader.scrollView.getChildAt(0).getMeasuredHeight() * 2 / 5);
		// On its second line, returning to the reader steps back to the first, the top.
		scrollTo(reader.scrollView.getChildAt(0).getMeasuredHeight() * 3 / (2 * reader.wrappedLines.size()));
		// height * 3 / (2 * lines) is one and a half line heights, the middle of line two; pause
		// and resume then bring the scroll to 0.
		controller.pause().resume();
		idle(20);
		assertEquals(0, reader.scrollView.getScrollY());
	}

	/**
	 * Scrolling to the full content height puts the view at its end, the case in which Back asks
	 * about marking the story read.
	 */
	private void backAtTheEnd() throws Exception {
		scrollTo(reader.scrollView.getChildAt(0).getMeasuredHeight());
		reader.onBackPressed();
	}

	/**
	 * The list is paused and stopped first so its restart shows the new tick. Yes finishes the
	 * reader and writes NUL-separated entries with only the third, story 2, set to 1; child 3 of
	 * the list is story 2's row and shows the tick.
	 */
	@Test
	public void backAtTheEndMarksTheStoryReadOnYes() throws Exception {
		ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
		list.pause().stop();
		open(2);
		backAtTheEnd();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Mark Story as Read?", shadowOf(dialog).getTitle().toString());
		assertFalse(reader.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
		assertTrue(reader.isFinishing());
		assertEquals("0\0000\0001\0000\0000\0000\0", new String(Files.readAllBytes(
				new File(reader.getFilesDir(), "readStatusFile").toPath())));
		list.restart().resume();
		ImageView tick = (ImageView) ((LinearLayout) list.get().listLayout.getChildAt(3)).getChildAt(1);
		assertEquals(R.drawable.tick, shadowOf(tick.getDrawable()).getCreatedFromResId());
	}

	/**
	 * No finishes without creating readStatusFile, and from the top of the story Back finishes
	 * without a dialog.
	 */
	@Test
	public void noLeavesTheStoryUnreadAndBackElsewhereJustLeaves() throws Exception {
		open(1);
		backAtTheEnd();
		// Cancelling the dialog with Back leaves the next Back at the end to ask again.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle(1);
		ShadowAlertDialog.reset();
		reader.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(1);
		assertTrue(reader.isFinishing());
		assertFalse(new File(reader.getFilesDir(), "readStatusFile").exists());
		ShadowAlertDialog.reset();
		open(1);
		scrollTo(0);
		reader.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(reader.isFinishing());
	}

	/**
	 * Landscape resizes lessonlistwrap to the new full width, and the wider lines wrap to fewer.
	 */
	@Test
	public void rotationLaysTheReaderOutAgainForTheNewWidth() {
		open(1);
		int lines = reader.wrappedLines.size();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(reader.getResources().getConfiguration()));
		int width = reader.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, reader.findViewById(R.id.lessonlistwrap).getLayoutParams().width);
		assertTrue(reader.wrappedLines.size() < lines);
	}
}
