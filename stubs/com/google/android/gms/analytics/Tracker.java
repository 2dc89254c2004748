// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android); only what the app calls.
package com.google.android.gms.analytics;

import java.util.Map;

/** A tracker that sends nothing. */
public final class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
