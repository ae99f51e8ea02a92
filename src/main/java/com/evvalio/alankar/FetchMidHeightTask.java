/*
 * Reads a single integer over HTTP on a background thread and stores it in the shared static
 * MidHeightSettings.midHeight, which other code reads instead of a task result. A non-200
 * response, an unparsable body or any thrown error sets the same fallback of 50. The constructor
 * ignores the activity, the returned string is always empty and onPostExecute does nothing.
 */
package com.evvalio.alankar;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import shared.common.config.MidHeightSettings;

class FetchMidHeightTask extends AsyncTask<Void, Void, String> {
	
	FetchMidHeightTask(SplashActivity activity) {
	}
	
	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection con = null ;
		try {
			con = (HttpURLConnection) (  new URL("http://www.app-server.example/cgi-bin/getmidheight.cgi") )
					.openConnection();
			try {
				if (con.getResponseCode() == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					StringBuffer buffer = new StringBuffer();
					String line = "";
					try {
						while ((line = reader.readLine()) != null) {
							buffer.append(line);
						}
					} finally {
						reader.close();
					}
					// readLine drops line breaks, so the lines join with no separator before
					// parsing: a body of "4\n2" becomes "42", and a blank body throws and lands in
					// the catch that sets 50.
					MidHeightSettings.midHeight = Integer.parseInt(buffer.toString());
				} else {
					MidHeightSettings.midHeight = 50;
				}
			} catch(Throwable t1) {MidHeightSettings.midHeight = 50;}
			
		} catch (Throwable t) {MidHeightSettings.midHeight = 50;}
		
		return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
	}
}
