/*
 * A TextView that also carries an integer position, starting at zero.
 */
package com.evvalio.alankar;

import android.content.Context;
import android.widget.TextView;

public class CustomTextView extends TextView {
	int position = 0;

	public CustomTextView(Context context) {
		super(context);
	}

}
