/*
 * Tests finding the city from a device position, run under Robolectric. launchAt starts the main
 * activity and waits for the default city. It then plants a last-known GPS fix on the shadowed
 * location manager, clears recorded dialogs and clicks the location menu item. The tests check the
 * chooser dialog, the first-city preference, the fallback to a local geocode server and the
 * time-zone lookup. Util's host fields are static and two tests point them at a local server, so
 * they are saved when the instance is built and restored after each test, together with stopping
 * that server.
 */
package com.app.salattimes;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.salattimes.activities.ChooseCityActivity;
import com.app.salattimes.activities.MainActivity;
import com.app.salattimes.grabbers.CityGrabber;
import com.app.salattimes.locations.Locations;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;
import com.app.salattimes.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import geoserver.GeoServer;

import static com.app.salattimes.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "location" menu item finds the city from the position that the device reports.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Read when the test instance is constructed, before any test body rewrites the static field,
     * so tearDown can put the earlier value back.
     */
    private final String geocodeHost = Util.GEOCODE_HOST;
    private final String timezoneHost = Util.TIMEZONE_HOST;
    private HttpServer server;

    @After
    public void tearDown() {
        Util.GEOCODE_HOST = geocodeHost;
        Util.TIMEZONE_HOST = timezoneHost;
        // server stays null in tests that start no local server.
        if (server != null) {
            // A delay of 0 seconds stops the server at once, freeing its port before the next
            // test.
            server.stop(0);
        }
    }

    private MainActivity launchAt(double lat, double lng) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // "Paris" is what the screen shows before any position is used, so waiting for it keeps
        // the location click from racing the first load.
        waitFor(() -> city(activity).equals("Paris"));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Clears dialogs recorded earlier so getLatestDialog afterwards can only return one opened
        // by this click.
        ShadowDialog.reset();
        shadowOf(activity).clickMenuItem(R.id.location);
        return activity;
    }

    private static String city(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.city)).getText().toString();
    }

    @Test
    public void withNoPositionTheUserChoosesTheCity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The city list loads in the background; Lyon must be present before it is stored as the
        // last city.
        waitFor(() -> !Locations.getLocations("Lyon").isEmpty());
        // A stored city without coordinates, and no location provider
        Util.storeLastKnownCity(app, new GeoLocation("Lyon"));
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every provider is disabled, so the activity has no position to use at start.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, false);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // With neither coordinates nor a provider, starting the main activity must launch the city
        // chooser for a result.
        assertEquals(ChooseCityActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The sleep lets background work finish, and idleMainLooper then runs what it posted; with
        // no city chosen the label still reads the in-progress string.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.in_progress), city(activity));
    }

    @Test
    public void severalMatchesAreOfferedInAList() throws Exception {
        // This point matches two listed cities, so a list dialog is offered instead of a direct
        // pick.
        MainActivity activity = launchAt(48.9362, 2.3574);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second entry, which the next assertion expects to be Saint-Denis.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("Saint-Denis", city(activity));
    }

    @Test
    public void firstCityPreferenceTakesTheFirstMatch() throws Exception {
        // commit() writes synchronously, so the activity launched next already reads first_city as
        // true.
        PreferenceManager.getDefaultSharedPreferences(Robolectric.setupActivity(MainActivity.class))
                .edit().putBoolean("first_city", true).commit();
        MainActivity activity = launchAt(48.9362, 2.3574);
        // No dialog means the first of the two matches was taken directly.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Paris", city(activity));
    }

    @Test
    public void positionAwayFromTheListIsFoundThroughTheGeocoder() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line.
        server = GeoServer.start(0, new File("src/main/res/raw/locations"));
        Util.GEOCODE_HOST = "127.0.0.1:" + server.getAddress().getPort();
        // Tokyo: the nearest listed city, with Tokyo's own offset
        final MainActivity activity = launchAt(35.6762, 139.6503);
        // Waits until the label has left the default city and holds no slash, the state the
        // assertions below expect.
        waitFor(() -> !city(activity).equals("Paris") && !city(activity).contains("/"));
        assertEquals("Kolkata", city(activity));
        // 9 × 3,600,000 ms = 32,400,000 ms, a raw offset of UTC+9, even though the shown name is
        // Kolkata.
        assertEquals(9 * 3600000, activity.getCity().getLocation().getTimeZone().getRawOffset());
    }

    @Test
    public void timeZoneServiceGivesTheOffsetOfAPosition() throws Exception {
        server = GeoServer.start(0, new File("src/main/res/raw/locations"));
        // Only the time-zone host is redirected here; the geocode host keeps its value.
        Util.TIMEZONE_HOST = "127.0.0.1:" + server.getAddress().getPort();
        City city = CityGrabber.getCityData(RuntimeEnvironment.getApplication(), "Delhi",
                new GeoLocation("Delhi", 28.6, 77.2));
        // 19,800,000 ms = 5 h 30 min (5 × 3,600,000 + 30 × 60,000).
        assertEquals(19800000, city.getTimeZone().getRawOffset());
    }
}
