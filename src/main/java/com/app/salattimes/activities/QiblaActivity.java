/*
 * Qibla screen: it reads the last known city, shows its name, and shows the bearing that
 * qiblaDirection computes from the city's coordinates to the Kaaba.
 */
package com.app.salattimes.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.app.salattimes.R;
import com.app.salattimes.model.GeoLocation;
import com.app.salattimes.util.ScreenNames;
import com.app.salattimes.util.Util;

/**
 * Shows the direction of the Qibla from the last known city.
 */
public class QiblaActivity extends AdActivity {

    /** The Kaaba, in degrees */
    private static final double KAABA_LATITUDE = 21.4225;
    private static final double KAABA_LONGITUDE = 39.8262;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qibla);
        configureInterstitialAd();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        GeoLocation city = Util.getLastKnownCity(this);
        ((TextView) findViewById(R.id.qiblaCity)).setText(city.getLocationName());
        ((TextView) findViewById(R.id.qiblaDirection)).setText(getString(R.string.qibla_direction,
                qiblaDirection(city.getLatitude(), city.getLongitude())));
    }

    /**
     * Initial great-circle bearing from the position to the Kaaba, in degrees from true north
     * (0 to 360, clockwise).
     */
    public static double qiblaDirection(double latitude, double longitude) {
        double lat = Math.toRadians(latitude);
        double kaabaLat = Math.toRadians(KAABA_LATITUDE);
        // The longitude difference is taken toward the Kaaba, so a position east of it gives a
        // negative value.
        double deltaLng = Math.toRadians(KAABA_LONGITUDE - longitude);
        // Example: directly south of the Kaaba on its longitude, deltaLng is 0, so the first
        // argument is 0 and the second reduces to sin(kaabaLat - lat), which is positive; the
        // bearing is therefore 0, due north.
        double bearing = Math.atan2(Math.sin(deltaLng) * Math.cos(kaabaLat),
                Math.cos(lat) * Math.sin(kaabaLat) - Math.sin(lat) * Math.cos(kaabaLat) * Math.cos(deltaLng));
        // atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps, for example,
        // -90 to 270.
        return (Math.toDegrees(bearing) + 360) % 360;
    }

    @Override
    protected void onResume() {
        super.onResume();
        manageInterstitialAd();
        sendScreenView(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getScreenName() {
        return ScreenNames.QIBLA;
    }
}
