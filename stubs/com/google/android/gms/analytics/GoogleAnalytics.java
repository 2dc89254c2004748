// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android); only what the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

/** Hands out trackers that send nothing. */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
