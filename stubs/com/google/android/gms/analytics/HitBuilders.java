// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics for Android); only what the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders of hits, given to Tracker.send. */
public final class HitBuilders {

    private HitBuilders() {
    }

    /** Builds a screen-view hit: an empty parameter map. */
    public static class AppViewBuilder {

        public AppViewBuilder() {
        }

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
