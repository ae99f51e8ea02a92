package com.evvalio.alankar;

import android.graphics.Color;
import android.view.View;

class ThemeToggleClickListener implements View.OnClickListener {
	
	final KahaniActivity activity;
	
	ThemeToggleClickListener(KahaniActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// applyColors runs before the flag flips, seeing the old mode.
		if (activity.nightMode) {
			activity.findViewById(R.id.nextprev).setBackgroundColor(Color.WHITE);
			activity.applyColors();
			activity.nightMode = false;
		} else {
			activity.applyColors();
			// Applied last, so it wins over any color applyColors sets.
			activity.contentView.setTextColor(0xFFDDDDDD);
			activity.nightMode = true;
		}
	}
}
