/*
 * Runs Locations.loadRaw off the main thread, then calls Locations.notifyListeners on the main
 * thread once parsing ends.
 */
package com.app.salattimes.locations;

import android.content.Context;
import android.os.AsyncTask;

public class LoadLocationsTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	public LoadLocationsTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Locations.loadRaw(context);
		return null;
	}
	@Override
    protected void onPostExecute(Void result) {
		Locations.notifyListeners();
    }
}
