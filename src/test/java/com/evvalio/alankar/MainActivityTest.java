/*
 * Checks MainActivity, the story list: rows from StoryCatalog with alternating backgrounds and a
 * tick for each story marked read in readStatusFile, a tap that opens KahaniActivity, a last row
 * that opens the browser, and rereading the ticks after a configuration change. readStatusFile
 * holds NUL-separated entries in story order, where 1 marks a story read.
 */
package com.evvalio.alankar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity list;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	private void open() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		list = controller.get();
	}

	/**
	 * Child 0 is not a story row, so story n sits at n + 1; with the browser row last, the layout
	 * has stories + 2 children.
	 */
	private ViewGroup row(int story) {
		return (ViewGroup) list.listLayout.getChildAt(story + 1);
	}

	private int tick(int story) {
		return shadowOf(((ImageView) row(story).getChildAt(1)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Writes the raw bytes to the same file in the app's files directory that the reader's Yes
	 * button writes.
	 */
	static void writeReadStatus(String status) throws Exception {
		try (FileOutputStream out = new FileOutputStream(
				new File(RuntimeEnvironment.getApplication().getFilesDir(), "readStatusFile"))) {
			out.write(status.getBytes());
		}
	}

	/**
	 * Entries 0, 0, 1 mark only story 2 read, and stories past the file's entries show blank; even
	 * rows use border and odd rows border2.
	 */
	@Test
	public void listsTheStoriesWithTheirReadTicks() throws Exception {
		writeReadStatus("0\0000\0001\0");
		open();
		assertEquals(StoryCatalog.stories.size() + 2, list.listLayout.getChildCount());
		for (int story = 0; story < StoryCatalog.stories.size(); story++) {
			assertEquals(StoryCatalog.stories.get(story).title, ((TextView) row(story).getChildAt(0)).getText().toString());
			assertEquals(story == 2 ? R.drawable.tick : R.drawable.blank, tick(story));
			assertEquals(story % 2 == 0 ? R.drawable.border : R.drawable.border2,
					shadowOf(row(story).getBackground()).getCreatedFromResId());
		}
	}

	/**
	 * Tapping a title sets KahaniActivity.currentStory to the row's story before starting the
	 * reader.
	 */
	@Test
	public void tappingARowOpensThatStory() {
		open();
		row(3).getChildAt(0).performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(KahaniActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3, KahaniActivity.currentStory);
	}

	@Test
	public void theWebsiteRowOpensTheBrowser() {
		open();
		list.listLayout.getChildAt(list.listLayout.getChildCount() - 1).performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://www.storyteller.example", started.getDataString());
	}

	/**
	 * The file is written after the list was built, so only the configuration change can bring in
	 * story 1's tick.
	 */
	@Test
	public void aConfigurationChangeRereadsTheTicks() throws Exception {
		open();
		writeReadStatus("0\0001\0");
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(list.getResources().getConfiguration()));
		assertEquals(R.drawable.tick, tick(1));
		assertEquals(R.drawable.blank, tick(0));
	}
}
