package com.evvalio.alankar;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

class ChapterLoadClickListener implements View.OnClickListener {
	
	final KahaniActivity activity;
	final Button previousChapterButton;
	final Button nextChapterButton;
	final KahaniActivity dialogOwner;
	
	ChapterLoadClickListener(KahaniActivity activity, Button previousChapterButton, Button nextChapterButton, KahaniActivity dialogOwner) {
		this.activity = activity;
		this.previousChapterButton = previousChapterButton;
		this.nextChapterButton = nextChapterButton;
		this.dialogOwner = dialogOwner;
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons stay unclickable until the delayed work finishes, so a second click cannot
		// start another run meanwhile.
		previousChapterButton.setClickable(false);
		nextChapterButton.setClickable(false);
		final ProgressDialog progressDialog = new ProgressDialog(dialogOwner);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		// The work runs 50 ms later on the UI thread, after this handler returns, so the spinner
		// can appear first.
		nextChapterButton.postDelayed(new Runnable() {
			public void run() {
				activity.increaseFont(activity.contentView);
				previousChapterButton.setClickable(true);
				nextChapterButton.setClickable(true);
				progressDialog.dismiss();
			}
		}, 50);
	}
}
