// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services location); only what the app calls.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/** Gives the last known position. */
public interface FusedLocationProviderApi {

    /** The last known position, or null when there is none. */
    Location getLastLocation(GoogleApiClient client);
}
