/*
 * Shows a full-screen splash with the app name in a font loaded from assets and the installed
 * version, starts the background mid-height fetch, then after two seconds opens MainActivity and
 * closes itself. Any error during setup skips the splash and opens MainActivity at once. The fetch
 * is not awaited, so the two-second delay runs alongside it.
 */
package com.evvalio.alankar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
		
			this.getWindow().setFlags(
		            WindowManager.LayoutParams.FLAG_FULLSCREEN,
		            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    // Android requires window features to be requested before setContentView, which comes
		    // next.
		    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.activity_splash);
			
			final TextView versionString = (TextView) findViewById(R.id.versionString);
			// Shown only if the package lookup below throws.
			String versionName = "2.220";
			
			Typeface storyFont = Typeface.createFromAsset(getAssets(), "fonts/k010.ttf");
			((TextView) findViewById(R.id.appNameString)).setTypeface(storyFont);
			((TextView) findViewById(R.id.appNameString2)).setTypeface(storyFont);
			
			try {
				PackageManager manager = getPackageManager();
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				versionName = info.versionName;
			} catch (Exception e) {}
			
			versionString.setText("Version " + versionName);
			
			// Runs without waiting; whatever it has stored by then is what later code sees.
			new FetchMidHeightTask(this).execute(null, null, null);
			new Handler().postDelayed(new Runnable() {
			
				@Override
				public void run() {
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					// Finishing removes the splash from the back stack, so Back does not return to
					// it.
					finish();
				}
				
			}, 2000);			
		} catch (Throwable t) {
			// Any failure above still moves the user on to the main screen.
			startActivity(new Intent(SplashActivity.this, MainActivity.class));
			finish();
		}
	}
	
}
