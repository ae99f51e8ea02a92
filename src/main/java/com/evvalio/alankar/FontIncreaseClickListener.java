/*
 * Grows the reading text from a button tap, mirroring the decrease listener. Both buttons are made
 * unclickable and a spinner dialog is shown, then 50 ms later increaseFont runs on the activity's
 * contentView, the buttons are re-enabled and the dialog closes.
 */
package com.evvalio.alankar;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

class FontIncreaseClickListener implements View.OnClickListener {
	
	final KahaniActivity activity;
	final Button fontDecreaseButton;
	final Button fontIncreaseButton;
	final KahaniActivity dialogOwner;
	
	FontIncreaseClickListener(KahaniActivity activity, Button fontDecreaseButton, Button fontIncreaseButton, KahaniActivity dialogOwner) {
		this.activity = activity;
		this.fontDecreaseButton = fontDecreaseButton;
		this.fontIncreaseButton = fontIncreaseButton;
		this.dialogOwner = dialogOwner;
	}
	
	@Override
	public void onClick(View v) {
		// Locking both buttons keeps a decrease or a repeat increase from overlapping this pending
		// change.
		fontDecreaseButton.setClickable(false);
		fontIncreaseButton.setClickable(false);
		final ProgressDialog progressDialog = new ProgressDialog(dialogOwner);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		// The delay lets the spinner draw before the resize runs on the UI thread that both use.
		fontIncreaseButton.postDelayed(new Runnable() {
			public void run() {
				activity.increaseFont(activity.contentView);
				fontDecreaseButton.setClickable(true);
				fontIncreaseButton.setClickable(true);
				progressDialog.dismiss();
			}
		}, 50);
	}
}
