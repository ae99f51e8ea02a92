/*
 * Shrinks the reading text from a button tap while showing a spinner. Both font buttons are locked
 * and an indeterminate dialog is shown, then a runnable posted 50 ms later calls the activity's
 * decreaseFont on its contentView, unlocks both buttons and dismisses the dialog.
 */
package com.evvalio.alankar;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

class FontDecreaseClickListener implements View.OnClickListener {
	
	final KahaniActivity activity;
	final Button fontDecreaseButton;
	final Button fontIncreaseButton;
	final KahaniActivity dialogOwner;
	
	FontDecreaseClickListener(KahaniActivity activity, Button fontDecreaseButton, Button fontIncreaseButton, KahaniActivity dialogOwner) {
		this.activity = activity;
		this.fontDecreaseButton = fontDecreaseButton;
		this.fontIncreaseButton = fontIncreaseButton;
		this.dialogOwner = dialogOwner;
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons lock, not just this one, so no increase or second decrease can be queued
		// while this change is pending.
		fontDecreaseButton.setClickable(false);
		fontIncreaseButton.setClickable(false);
		final ProgressDialog progressDialog = new ProgressDialog(dialogOwner);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		// Posting returns control to the UI thread first, so the dialog can be drawn before
		// decreaseFont runs on that same thread.
		fontDecreaseButton.postDelayed(new Runnable() {
			public void run() {
				activity.decreaseFont(activity.contentView);
				fontDecreaseButton.setClickable(true);
				fontIncreaseButton.setClickable(true);
				progressDialog.dismiss();
			}
		}, 50);
	}
}
