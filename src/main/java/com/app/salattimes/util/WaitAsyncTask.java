/*
 * Shows a progress bar for a fixed time: onPreExecute makes it visible on the UI thread,
 * doInBackground sleeps waitTime milliseconds off it, and onPostExecute hides it.
 */
package com.app.salattimes.util;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

public class WaitAsyncTask extends AsyncTask<Void, Void, Void> {

    private ProgressBar progressBar;
    private long waitTime;

    public WaitAsyncTask(ProgressBar progressBar, long waitTime) {
        super();
        this.progressBar = progressBar;
        this.waitTime = waitTime;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An interrupt ends the wait early; the bar is still hidden afterward.
            Thread.sleep(waitTime);
        } catch (InterruptedException e) {
            // Ignore
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }

}
