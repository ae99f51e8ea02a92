/*
 * Switches the reading screen between day and night colors by flipping the activity's nightMode
 * flag and calling its applyColors.
 */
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
		// The flag flips first, so applyColors paints the new mode.
		if (activity.nightMode) {
			// The nextprev background turns white before the flag flips and applyColors runs.
			activity.findViewById(R.id.nextprev).setBackgroundColor(Color.WHITE);
			activity.nightMode = false;
			activity.applyColors();
		} else {
			activity.nightMode = true;
			activity.applyColors();
			// Set after applyColors, so this light grey overrides any text color it chose for
			// night mode.
			activity.contentView.setTextColor(0xFFDDDDDD);
		}
	}
}
