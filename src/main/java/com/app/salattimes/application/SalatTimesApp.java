/*
 * Application subclass that starts loading location data in the background when the process
 * starts. It also hands out analytics trackers, creating each one on first request and caching it
 * per TrackerName.
 */
package com.app.salattimes.application;

import android.app.Application;

import com.app.salattimes.locations.Locations;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class SalatTimesApp extends Application {

    public static int GENERAL_TRACKER = 0;

    private static final String PROPERTY_ID = "UA-00000000-0";

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created and is given the application context rather than an
        // activity.
        Locations.asyncLoadRaw(getApplicationContext());
    }

    /**
     * Synchronized so two threads asking for the same name at once cannot both create a tracker;
     * later calls return the cached instance.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(PROPERTY_ID);
            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
}
