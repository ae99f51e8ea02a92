package com.appbrain.util;

import android.os.AsyncTask;

/**
 * Work done off the main thread, its result handed to onPostExecute on the main thread.
 */
public abstract class BackgroundTask {
    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    public final void execute(Void... params) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... unused) {
                return BackgroundTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                BackgroundTask.this.onPostExecute(result);
            }
        }.execute(params);
    }
}
