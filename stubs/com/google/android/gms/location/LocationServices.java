// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location); only what the app calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/** Entry point of the location API; the fused provider hands on to Android's LocationManager. */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        /**
         * Last known position of the best enabled provider of the client's context. Null when no
         * provider is enabled, none has a fix, or the location permission is missing.
         */
        @Override
        @SuppressWarnings("deprecation") // Criteria, deprecated in API 34, still works
        public Location getLastLocation(GoogleApiClient client) {
            Context context = client.getContext();
            LocationManager manager = context == null ? null
                    : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            try {
                String provider = manager.getBestProvider(new android.location.Criteria(), true);
                return provider == null ? null : manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return null;
            }
        }
    };

    private LocationServices() {
    }
}
