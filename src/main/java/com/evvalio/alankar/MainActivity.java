/*
 * Story list screen. onCreate builds one row per catalog story, each a CustomTextView title and a
 * tick or blank image, with alternating backgrounds. An ad banner comes before the rows and a
 * website link after them. Tapping a title stores its index in KahaniActivity.currentStory and
 * starts the reader. Read flags live in the static readStatus array, loaded from readStatusFile in
 * onCreate, onResume and on configuration change; refreshTicks then shows each story's image. Back
 * first gives the exit interstitial a chance to show, and closing it finishes this activity.
 */
package com.evvalio.alankar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

public class MainActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Entry i is the title for story i, and its position field holds i.
	 */
	CustomTextView[] topicButtons;
	/**
	 * Sized once to the catalog size and shared with KahaniActivity, which reads and updates it.
	 */
	public static final boolean[] readStatus = new boolean[StoryCatalog.stories.size()];
	private int screenHeight, screenWidth;
	public static Typeface typeface;
	/**
	 * Parallel to topicButtons; refreshTicks switches each image between tick and blank.
	 */
	private ImageView[] tickImages;
	private com.appbrain.ExitInterstitial adController;
	LinearLayout listLayout;

	@Override
	public void onBackPressed() {
		// The default back handling runs only when adController.show(this) returns false.
		if (!adController.show(this)) {
			super.onBackPressed();
		}
	}

	/**
	 * Reads up to 4096 bytes in one read and splits them on NUL; only "1" counts as read. For
	 * example, "1\0" "0\0" "1\0" gives true, false, true. Extra entries past the array are
	 * ignored, and a missing file leaves every flag as it was.
	 */
	static void loadReadStatus(Activity context) {
		File loadFile = new File(context.getFilesDir(), "readStatusFile");
		try {
			FileInputStream fis = new FileInputStream(loadFile);
			byte[] readstatusdata = new byte[4096];
			int readstatuslen = fis.read(readstatusdata);
			fis.close();
			String readStatusString = new String(readstatusdata, 0,
					readstatuslen);
			String[] readStatusArray = readStatusString.split("\0");
			for (int i = 0; i < readStatusArray.length; ++i) {
				if (i < readStatus.length) {
					readStatus[i] = "1".equals(readStatusArray[i]);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		// Only the row titles register this activity as their click listener, so the cast holds.
		KahaniActivity.currentStory = ((CustomTextView) view).position;
		Intent kahaniIntent = new Intent(this, KahaniActivity.class);
		startActivity(kahaniIntent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		// The flags are reloaded, and the ticks redrawn, without building the rows again.
		loadReadStatus(this);
		refreshTicks();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_kahani_list);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		MainActivity.typeface = Typeface.createFromAsset(getAssets(),
				"fonts/k010.ttf");

		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		listLayout = (LinearLayout) findViewById(R.id.lessonlist);
		loadReadStatus(this);
		TextView topicTitle = (TextView) findViewById(R.id.topictitle);
		topicTitle.setTypeface(MainActivity.typeface);
		topicTitle.setGravity(Gravity.CENTER);
		topicTitle.setText("vgadkj");
		LinearLayout.LayoutParams titleBarLayoutParams = (LinearLayout.LayoutParams) topicTitle
				.getLayoutParams();
		titleBarLayoutParams.height = (int) (50 * density);
		topicTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		topicTitle.setBackgroundColor(0xff8c1717);
		topicTitle.setTextColor(Color.WHITE);
		com.appbrain.AdBanner banner = new com.appbrain.AdBanner(this);
		listLayout.addView(banner);
		// When the interstitial is closed, the runnable finishes this activity.
		adController = com.appbrain.ExitInterstitial.getInstance();
		adController.setAdSpec(com.appbrain.AdIds.EXIT);
		adController.setOnClosed(new Runnable() {
			public void run() {
				MainActivity.this.finish();
			}
		});
		adController.load(this);
		topicButtons = new CustomTextView[StoryCatalog.stories.size()];
		tickImages = new ImageView[StoryCatalog.stories.size()];
		if (topicButtons[0] == null) {
			for (int i = 0; i < StoryCatalog.stories.size(); ++i) {
				LinearLayout itemLayout = new LinearLayout(this);
				LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ImageView tickImage = new ImageView(this);
				LinearLayout.LayoutParams tickImageParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (readStatus[i]) {
					tickImage.setImageResource(R.drawable.tick);
				} else {
					tickImage.setImageResource(R.drawable.blank);
				}
				// The tick takes screenHeight / 15 + 10 px and the title the rest; a 1920 by 1080
				// screen gives a 138 px tick and a 942 px title.
				tickImageParams.width = screenHeight / 15 + 10;
				tickImageParams.height = (int) (40 * density);
				itemLayoutParams.width = screenWidth;
				itemLayoutParams.height = (int) (50 * density);
				topicButtons[i] = new CustomTextView(this);
				LinearLayout.LayoutParams topicButtonsParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				topicButtonsParams.width = screenWidth - screenHeight / 15 - 10;
				topicButtonsParams.height = (int) (50 * density);
				topicButtons[i].setTypeface(MainActivity.typeface);
				topicButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
				topicButtons[i].setGravity(Gravity.CENTER_VERTICAL);
				topicButtons[i].setText(StoryCatalog.stories.get(i).title);
				topicButtons[i].setPadding(screenWidth / 10, 0, 10, 0);
				topicButtons[i].setOnClickListener(this);
				topicButtons[i].setOnTouchListener(this);
				topicButtons[i].setMaxLines(1);
				topicButtons[i].position = i;
				tickImages[i] = tickImage;
				itemLayout.addView(topicButtons[i], topicButtonsParams);
				itemLayout.addView(tickImage, tickImageParams);
				listLayout.addView(itemLayout, itemLayoutParams);

				// Even rows use border and odd rows border2.
				if (i % 2 == 0) {
					itemLayout.setBackgroundResource(R.drawable.border);
				} else {
					itemLayout.setBackgroundResource(R.drawable.border2);
				}
			}
		}
		TextView adsLink = new TextView(this);
		adsLink.setText("Visit Our WebSite");
		adsLink.setMaxLines(1);
		adsLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		LinearLayout.LayoutParams adsLinkParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		adsLinkParams.width = screenWidth;
		adsLinkParams.height = (int) (50 * density);
		adsLink.setPadding(screenWidth / 10, 0, 10, 0);
		adsLink.setGravity(Gravity.CENTER_VERTICAL);
		adsLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Throwable is caught, so a device with nothing to open the link leaves the screen
				// as it is.
				try {
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.storyteller.example"));
					startActivity(i);
				} catch (Throwable t) {
				}
			}
		});
		// Continue the alternating row backgrounds
		if (StoryCatalog.stories.size() % 2 == 0) {
			adsLink.setBackgroundResource(R.drawable.border);
		} else {
			adsLink.setBackgroundResource(R.drawable.border2);
		}
		listLayout.addView(adsLink, adsLinkParams);
		refreshTicks();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		// Reloading on return from the reader means a story just marked as read shows its tick.
		loadReadStatus(this);
		refreshTicks();
	}

	/**
	 * Needs tickImages filled for every story, which onCreate does.
	 */
	void refreshTicks() {
		for (int i = 0; i < StoryCatalog.stories.size(); ++i) {
			if (readStatus[i]) {
				tickImages[i].setImageResource(R.drawable.tick);
			} else {
				tickImages[i].setImageResource(R.drawable.blank);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the click listener still fires.
		return false;
	}
}
