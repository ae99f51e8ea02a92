/*
 * On each scroll, stores how far down the content is as a float percentage in the activity's
 * shared scrollPosition and shows its whole part in percentView.
 */
package com.evvalio.alankar;

import android.view.ViewTreeObserver;

class ScrollProgressListener implements ViewTreeObserver.OnScrollChangedListener {
	
	final KahaniActivity activity;
	
	ScrollProgressListener(KahaniActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScrollChanged() {
		int currentScrollPosition = activity.scrollView.getScrollY();
		int height = activity.scrollView.getChildAt(0).getMeasuredHeight();
		// For example, scrollY 500 over a measured child height of 2000 gives 500*100/2000 = 25.0,
		// displayed as "25%".
		activity.scrollPosition = currentScrollPosition * 100 * 1.0f / height;
		int percentage = (int) activity.scrollPosition;
		activity.percentView.setText("" + percentage + "%");
	}
}
