package com.evvalio.alankar;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

class ChapterSwitchClickListener implements View.OnClickListener {
	
	final KahaniActivity activity;
	final Button previousChapterButton;
	final Button nextChapterButton;
	final KahaniActivity dialogOwner;
	
	ChapterSwitchClickListener(KahaniActivity activity, Button previousChapterButton, Button nextChapterButton, KahaniActivity dialogOwner) {
		this.activity = activity;
		this.previousChapterButton = previousChapterButton;
		this.nextChapterButton = nextChapterButton;
		this.dialogOwner = dialogOwner;
	}
	
	@Override
	public void onClick(View v) {
		// Neither button responds until the delayed work below completes, blocking overlapping
		// runs.
		previousChapterButton.setClickable(false);
		nextChapterButton.setClickable(false);
		final ProgressDialog progressDialog = new ProgressDialog(dialogOwner);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		// Deferred 50 ms on the UI thread, after this handler returns, giving the spinner a chance
		// to show before the work.
		previousChapterButton.postDelayed(new Runnable() {
			public void run() {
				activity.decreaseFont(activity.contentView);
				previousChapterButton.setClickable(true);
				nextChapterButton.setClickable(true);
				progressDialog.dismiss();
			}
		}, 50);
	}
}
