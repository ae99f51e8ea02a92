/*
 * Full-screen reader for one story, chosen by the static currentStory. onCreate reads the saved
 * font size and the story's saved scroll position, then sizes the views. onResume and
 * configuration changes measure the screen again, call layoutViews and then loadContent.
 * loadContent reads the story asset line by line, wraps each line to the screen width, and
 * renderText turns the wrapped lines into text blocks, each followed by a banner. saveProgress
 * writes the font size and scrollPosition whenever the activity pauses or Back is pressed.
 * Pressing Back at the end of the story can write a flag for each story to readStatusFile, which
 * MainActivity reads.
 */
package com.evvalio.alankar;

import ads.banner.view.BannerView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import shared.common.config.MidHeightSettings;

public class KahaniActivity extends Activity implements MediaPlayer.OnCompletionListener {

	private LinearLayout contentLayout;
	TextView contentView, percentView;
	ScrollView scrollView;
	List<String> sourceLines = new ArrayList<String>();
	/**
	 * Size in sp; the font methods keep it between 10 and 60, and saveProgress stores it in
	 * saveFile.
	 */
	private int fontSize = 28;
	private int estimatedLength;
	/**
	 * Index into StoryCatalog.stories, set by MainActivity.onClick before this activity is
	 * started.
	 */
	static int currentStory;
	private int screenHeight, screenWidth;
	/**
	 * The wrapped output of loadContent; every entry ends with a newline.
	 */
	List<String> wrappedLines = new ArrayList<String>();
	/**
	 * True while the mark-as-read dialog is open; it stops Back from closing the activity.
	 */
	boolean dialogShown = false;
	/**
	 * Pixel height of the scroll area, set in layoutViews; onBackPressed adds it to the scroll
	 * offset to find the bottom of the visible area.
	 */
	int listHeight;
	/**
	 * Read in onCreate from the story's position file and written back by saveProgress as float
	 * text.
	 */
	float scrollPosition = 0;
	private AlertDialog dialog;
	boolean nightMode;
	Paint paint = new Paint();
	Handler handler = new Handler();

	@Override
	public void onBackPressed() {
		try {
			// offy + listHeight is the bottom edge of the visible area, compared below with the
			// full content height.
			final int offy = scrollView.getScrollY();
			final int height = scrollView.getChildAt(0).getMeasuredHeight();
			// Integer division, so the value is a whole percent. For example, height 10000 with
			// offy + listHeight = 9950 gives 100*50/10000 = 0.
			float percentXY = 100 * Math.abs(offy + listHeight
					- height) / height;
			// At the end of the story: offer to mark it as read
			if (percentXY < 0.5) {
				// Reloading the flags from disk first means the check and the rewrite below both
				// start from the stored state.
				MainActivity.loadReadStatus(this);
				// dialogShown stops a second dialog while one is open. Both buttons finish the
				// activity.
				if (!MainActivity.readStatus[currentStory]
						&& !this.dialogShown) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							this);
					alertDialogBuilder.setTitle("Mark Story as Read?");
					final Activity activity = this;
					alertDialogBuilder.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									MainActivity.readStatus[currentStory] = true;
									StringBuffer readdata = new StringBuffer(
											1024);
									// Each story becomes "1" or "0" followed by a NUL; read,
									// unread, read is written as "1\0" "0\0" "1\0", which
									// loadReadStatus splits on NUL.
									for (int x = 0; x < MainActivity.readStatus.length; ++x) {
										if (MainActivity.readStatus[x]) {
											readdata.append("1");
										} else {
											readdata.append("0");
										}
										readdata.append("\0");
									}
									File saveFile = new File(
											activity.getFilesDir(),
											"readStatusFile");
									try {
										FileOutputStream fos = new FileOutputStream(
												saveFile);
										fos.write(readdata.toString().getBytes());
										fos.flush();
										fos.close();
									} catch (Exception e) {
									}
									KahaniActivity.this.finish();
								}
							});
					alertDialogBuilder.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									KahaniActivity.this.finish();
								}
							});
					// Cancelled with Back or an outside tap, the next Back at the end asks again.
					alertDialogBuilder.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									dialogShown = false;
								}
							});
					this.dialog = alertDialogBuilder.create();
					this.dialog.show();
					dialogShown = true;
				}
			}
		} catch (Exception e) {
		}
		// Progress is saved on every Back, even when the dialog has just been shown.
		saveProgress();
		if (!dialogShown) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// After rotation the width and height change, so layoutViews sizes the bars again and
		// loadContent wraps the text to the new width.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		layoutViews();
		loadContent();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_kahani);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		// The shared static typeface is set here too, since layoutViews, addTextBlock and the
		// paint all use it.
		MainActivity.typeface = Typeface.createFromAsset(getAssets(),
				"fonts/k010.ttf");

		// saveFile holds only the font size as decimal text; a stored 0 keeps the default 28, and
		// a missing, empty or unparsable file is caught and changes nothing.
		File saveFile = new File(this.getFilesDir(), "saveFile");
		try {
			FileInputStream fis = new FileInputStream(saveFile);
			byte[] inputdata = new byte[64];
			int readlen = fis.read(inputdata);
			String fontsizestring = new String(inputdata, 0, readlen);
			if (Integer.parseInt(fontsizestring) != 0) {
				fontSize = Integer.parseInt(fontsizestring);
			}
			fis.close();
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		} catch (Exception e) {
		}
		// The position file sits under the files dir at the story's asset path, as written by
		// saveProgress; without it scrollPosition stays 0.
		try {
			String positionFile = getFilesDir() + "/"
					+ StoryCatalog.stories.get(KahaniActivity.currentStory).assetPath;
			FileInputStream fis = new FileInputStream(positionFile);
			byte[] inputdata = new byte[64];
			int readlen = fis.read(inputdata);
			String positionstring = new String(inputdata, 0, readlen);
			scrollPosition = Float.parseFloat(positionstring);
			fis.close();
		} catch (Exception e) {
		}
		// Only the views are sized here; the text itself is loaded by onResume, which runs after
		// onCreate.
		layoutViews();
		paint.setTypeface(MainActivity.typeface);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public void onPause() {
		// Saving before the pause keeps font size and position when the user leaves the activity.
		saveProgress();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		layoutViews();
		loadContent();
	}

	/**
	 * Adds 2 sp, capped at 60, so 58 becomes 60 and stays 60; loadContent then wraps again,
	 * because wrapText measures with contentView's paint, whose size was just set.
	 */
	void increaseFont(TextView contentView) {
		fontSize += 2;
		if (fontSize > 60) {
			fontSize = 60;
		}
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		loadContent();

	}

	/**
	 * Every child of contentLayout, text block or banner, gets the background colour; only
	 * TextViews also get the text colour and the current font size.
	 */
	void applyColors() {
		for (int i = 0; i < contentLayout.getChildCount(); i++) {
			View current = contentLayout.getChildAt(i);
			if (nightMode) {
				current.setBackgroundColor(Color.BLACK);
				if (current instanceof TextView) {
					((TextView) current).setTextColor(0xffdddddd);
					((TextView) current).setTextSize(
							TypedValue.COMPLEX_UNIT_SP, fontSize);
				}
			} else {
				current.setBackgroundColor(Color.WHITE);
				if (current instanceof TextView) {
					((TextView) current).setTextColor(Color.BLACK);
					((TextView) current).setTextSize(
							TypedValue.COMPLEX_UNIT_SP, fontSize);
				}
			}
		}
	}

	/**
	 * Both lists are cleared before reading, so a reload replaces the text instead of appending to
	 * it; if the asset cannot be opened, the views on screen stay as they were.
	 */
	void loadContent() {
		try {
			String assetpath = StoryCatalog.stories.get(currentStory).assetPath;
			sourceLines.clear();
			wrappedLines.clear();
			InputStream is = this.getAssets().open(assetpath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			// available() is the count of bytes readable without blocking; 2 percent is then taken
			// off, so 10000 becomes 10000 - 200 = 9800.
			estimatedLength = is.available();
			estimatedLength = estimatedLength - 2 * estimatedLength / 100;
			String line = readNextLine(reader);
			// At the end of the stream readNextLine returns null, which ends this loop.
			while (line != null) {
				sourceLines.add(line);
				List<String> wrappedStrings = wrapText(line, contentView);
				for (String string : wrappedStrings) {
					wrappedLines.add(string);
				}
				line = readNextLine(reader);
			}
			reader.close();
			is.close();
			renderText();
			handler.postDelayed(new ScrollToPageRunnable(this), 10);
		} catch (Exception e) {
		}
	}

	void renderText() {
		// Old blocks are removed first, so each call rebuilds the whole text.
		contentLayout.removeAllViews();
		final int maxlength = 150;
		StringBuffer text = new StringBuffer(64000);
		int bufferlength = 0;
		for (int i = 0; i < wrappedLines.size(); i++) {
			text.append(wrappedLines.get(i));
			// The block is added after its 151st line, so 400 lines give blocks of 151, 151 and 98
			// lines.
			if (++bufferlength > maxlength) {
				addTextBlock(text.toString());
				text = new StringBuffer(64000);
				bufferlength = 0;
			}
		}
		// The last block is always added, so exactly 151 lines give an empty final block with its
		// own banner.
		addTextBlock(text.toString());
		applyColors();
	}

	/**
	 * Greedy word wrap: prefix is the current line plus the next word, measured in pixels, and
	 * wrappedString is the current line's text without that word. When prefix is wider than
	 * screenWidth - 60 (1020 px on a 1080 px screen), the current line is emitted and a new one
	 * starts with that word. A blank input line comes out as one "\n".
	 */
	private List<String> wrapText(String originalString, TextView textView) {
		List<String> wrappedStrings = new ArrayList<String>();
		String[] words = originalString.split(" ");
		String wrappedString = "";
		String prefix = "";
		for (int idx = 0; idx < words.length; ++idx) {
			prefix += words[idx];
			Paint paint = textView.getPaint();
			int length = (int) paint.measureText(prefix);
			if (length > screenWidth - 60) {
				wrappedStrings.add(wrappedString.trim() + "\n");
				prefix = words[idx];
				if (words.length > idx + 1) {
					prefix += " ";
				}
				wrappedString = "";
			} else {
				if (words.length > idx + 1) {
					prefix += " ";
				}
			}
			wrappedString += words[idx];
			if (words.length > idx + 1) {
				wrappedString += " ";
			}
		}
		wrappedString = wrappedString.trim();
		boolean isblank = true;
		for (int i = 0; i < wrappedString.length(); i++) {
			if (wrappedString.charAt(i) != ' '
					&& wrappedString.charAt(i) != ' ') {
				isblank = false;
				break;
			}
		}
		if (!"".equals(wrappedString) || !isblank) {
			// Reached only when text remains, so originalString is not empty here; a trailing
			// space on the source line is kept.
			if (originalString.charAt(originalString.length() - 1) == ' ') {
				wrappedString += " ";
			}
			wrappedString += "\n";
			wrappedStrings.add(wrappedString);
		}
		// An empty or blank source line still yields one line, so blank lines between paragraphs
		// survive.
		if (wrappedStrings.size() == 0) {
			wrappedString = "\n";
			wrappedStrings.add(wrappedString);
		}
		return wrappedStrings;
	}

	void layoutViews() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;

		int padding = 0;

		int buttonheight = screenHeight / 15;

		int titleTop = padding;

		TextView kahaniTitle = (TextView) findViewById(R.id.kahanititle);
		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) kahaniTitle
				.getLayoutParams();
		// The top bars are 40 dp high; at density 2 that is 80 px.
		titleParams.height = (int) (40 * density);
		// The title takes 80% of the width and the percent view fills the last 20%; on a 1080 px
		// screen that is 864 and 216 px.
		titleParams.width = screenWidth * 8 / 10;
		titleParams.topMargin = titleTop;
		kahaniTitle.setTypeface(MainActivity.typeface);
		kahaniTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		kahaniTitle.setBackgroundColor(0xff8c1717);
		kahaniTitle.setTextColor(Color.WHITE);
		kahaniTitle
				.setText(StoryCatalog.stories.get(KahaniActivity.currentStory).title);

		percentView = (TextView) findViewById(R.id.percread);
		RelativeLayout.LayoutParams percentParms = (RelativeLayout.LayoutParams) percentView
				.getLayoutParams();
		percentParms.height = titleParams.height;
		percentParms.width = 2 * screenWidth / 10;
		percentParms.topMargin = padding;
		percentParms.leftMargin = 8 * screenWidth / 10;
		percentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		percentView.setText("0%");
		percentView.setBackgroundColor(0xff8c1717);
		percentView.setTextColor(Color.WHITE);

		// The screen height minus the two 40 dp bars; 1920 px at density 2 leaves 1760 px.
		listHeight = (int) (screenHeight - (80 * density) - padding);
		View listWrap = findViewById(R.id.lessonlistwrap);
		RelativeLayout.LayoutParams listWrapParams = (RelativeLayout.LayoutParams) listWrap
				.getLayoutParams();
		listWrapParams.width = screenWidth;
		listWrapParams.height = listHeight;
		listWrapParams.topMargin = titleParams.height + padding;
		contentLayout = (LinearLayout) findViewById(R.id.kahanilinear);
		// A new TextView is made on each call and is not added to the layout here; its paint sets
		// the wrap width in wrapText.
		contentView = new TextView(this);
		contentView.setTypeface(MainActivity.typeface);
		contentView.setTextColor(Color.BLACK);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		contentView.setPadding(30, 20, 25, 0);
		scrollView = (ScrollView) findViewById(R.id.lessonlistwrap);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ScrollProgressListener(this));
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.nextprev);
		RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		// A top margin of screen height minus 40 dp places the bottom bar against the bottom edge.
		bottomLayoutParams.topMargin = (int) (screenHeight - 40 * density);
		bottomLayoutParams.width = screenWidth;
		bottomLayoutParams.height = (int) (40 * density);
		bottomLayoutParams.leftMargin = 0;
		Button fontIncreaseButton = (Button) findViewById(R.id.fontinc);
		final Button fontDecreaseButton = (Button) findViewById(R.id.fontdec);
		final Button darkModeButton = (Button) findViewById(R.id.dnselect);
		// Three square buttons, evenly spaced across the bottom bar
		int joinerWidth = (screenWidth - titleParams.height * 3) / 4;
		// For example, a width of 1080 with 80 px buttons gives (1080 - 240) / 4 = 210 px before
		// each button, with the fourth gap left at the right.
		LinearLayout.LayoutParams fontIncParams = (LinearLayout.LayoutParams) fontIncreaseButton
				.getLayoutParams();
		fontIncParams.leftMargin = joinerWidth;
		fontIncParams.topMargin = 0;
		fontIncParams.width = titleParams.height;
		fontIncParams.height = titleParams.height;
		fontIncreaseButton.setOnClickListener(new FontIncreaseClickListener(
				this, fontDecreaseButton, fontIncreaseButton, this));
		fontDecreaseButton.setOnClickListener(new FontDecreaseClickListener(
				this, fontDecreaseButton, fontIncreaseButton, this));
		LinearLayout.LayoutParams darkModeParams = (LinearLayout.LayoutParams) darkModeButton
				.getLayoutParams();
		darkModeParams.leftMargin = joinerWidth;
		darkModeParams.topMargin = 0;
		darkModeParams.width = titleParams.height;
		darkModeParams.height = titleParams.height;
		darkModeButton.setOnClickListener(new ThemeToggleClickListener(this));
		LinearLayout.LayoutParams fontDecParams = (LinearLayout.LayoutParams) fontDecreaseButton
				.getLayoutParams();
		fontDecParams.leftMargin = joinerWidth;
		fontDecParams.topMargin = 0;
		fontDecParams.width = titleParams.height;
		fontDecParams.height = titleParams.height;
	}

	/**
	 * Subtracts 2 sp with a floor of 10, then wraps the text again like increaseFont.
	 */
	void decreaseFont(TextView contentView) {
		fontSize -= 2;
		if (fontSize < 10) {
			fontSize = 10;
		}
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		loadContent();
	}

	/**
	 * Turns runs of spaces into one and removes a single space in front of 'A', a backslash, '!'
	 * and '&', so "a  b !" becomes "a b!". At the end of the stream readLine gives null, the
	 * replace throws, the exception is caught and null is returned.
	 */
	String readNextLine(BufferedReader reader) {
		if (reader == null) {
			return null;
		}
		String line = null;
		try {
			line = reader.readLine();
			line = line.replaceAll(" +", " ");
			line = line.replace(" A", "A");
			line = line.replace(" \\", "\\");
			line = line.replace(" !", "!");
			line = line.replace(" &", "&");
		} catch (Exception e) {
		}
		return line;
	}

	void addTextBlock(String text) {
		TextView lineView = new TextView(this);
		lineView.setTypeface(MainActivity.typeface);
		lineView.setTextColor(Color.BLACK);
		lineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		lineView.setPadding(30, 20, 25, 0);
		// Trimming removes the newlines at the ends of the block.
		lineView.setText(text.trim());
		contentLayout.addView(lineView);

		BannerView banner = new BannerView(this);
		// The query ends in the nightMode value, "true" or "false".
		banner.load("http://www.storyteller.example/cgi-bin/middle.cgi?" + nightMode, "");

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;

		// dp to pixels: for example, a midHeight of 50 at density 2 gives 100.
		lp.height = (int) (MidHeightSettings.midHeight * density);

		contentLayout.addView(banner, lp);
	}

	void saveProgress() {
		File saveFile = new File(this.getFilesDir(), "saveFile");
		try {
			FileOutputStream fos = new FileOutputStream(saveFile);
			// The file is overwritten each time, so it only ever holds the latest font size.
			fos.write(Integer.toString(fontSize).getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {
		}
		try {
			// Builds the folder from the files dir and the asset path: for a path a/b/c it creates
			// a/b, then writes c inside it, the same file onCreate reads.
			String[] streams = StoryCatalog.stories.get(KahaniActivity.currentStory).assetPath.split("/");
			String location = this.getFilesDir() + "/" + streams[0] + "/" + streams[1];
			File folder = new File(location);
			folder.mkdirs();
			location = this.getFilesDir() + "/"
					+ StoryCatalog.stories.get(KahaniActivity.currentStory).assetPath;
			File positionFile = new File(location);
			FileOutputStream fos = new FileOutputStream(positionFile);
			// Float.toString writes a value such as 0.5 as "0.5", which Float.parseFloat reads
			// back in onCreate.
			fos.write(Float.toString(scrollPosition).getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {
		}

	}


}
