/*
 * Resolves a City for a device location in the background and hands it to a notification, adhan or
 * widget routine chosen by mode. The lookup tries the bundled Locations repository, then Util's
 * city cache, then the offline offset map, then the remote time service, stopping at the first
 * that gives a city. Mode 3 passes whatever remoteViews holds, so setRemoteViews belongs before
 * execute.
 */
package com.app.salattimes.loaders;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.app.salattimes.grabbers.CityGrabber;
import com.app.salattimes.locations.Locations;
import com.app.salattimes.locations.RawCity;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;
import com.app.salattimes.services.NotifPrayersReceiver;
import com.app.salattimes.util.Util;
import com.app.salattimes.widgets.SalatWidget;

import java.util.ArrayList;

public class CurrentCityLoader extends AsyncTask<Location, Void, City> {

    private Context context;
    private int mode;
    private RemoteViews remoteViews;

    public CurrentCityLoader(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public void setRemoteViews(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    @Override
    protected City doInBackground(Location... params) {
        City city = null;
        // Only the first location is used; a null one falls back on the last known city stored in
        // preferences.
        Location location = params[0];
        GeoLocation geolocation;
        if (location != null) {
            geolocation = CityGrabber.getCityFromLocation(context, location);
        } else {
            // Handle last known GeoLocation in preferences (default value)
            geolocation = Util.getLastKnownCity(context);

        }
        if (geolocation != null) {
            ArrayList<RawCity> rawCities = Locations.getLocations(geolocation.getLocationName());
            if (rawCities != null && !rawCities.isEmpty()) {
                String autoDst = Util.getPreferenceValue("dst", "auto", context);
                // The "dst" preference, defaulting to "auto", enables automatic daylight saving
                // when it is "auto" or "1"; only the first repository match is taken.
                city = City.fromRawCity(rawCities.get(0), "auto".equals(autoDst) || "1".equals(autoDst));
                if (city != null) {
                    Util.storeLastKnownCity(context, city.getLocation());
                }
            }
            if (city == null) { // It is not in the repository, maybe it is in cache?
                city = Util.getCityFromCache(context, geolocation.getLocationName(), geolocation);
            }
            if (city == null) { // Nothing in cache, try to retrieve it locally
                city = CityGrabber.getLocalCityData(context, geolocation.getLocationName(), geolocation);
                if (city != null) {
                    Util.saveCityInCache(context, city, geolocation);
                }
            }
            if (city == null) { // Nothing in local cache, we want to request the data from remote service
                city = CityGrabber.getCityData(context, geolocation.getLocationName(), geolocation);
                // Reached only when every earlier source gave null; getCityData itself returns
                // null when offline or when the GeoLocation lacks a name or coordinates.
                Util.saveCityInCache(context, city, geolocation);
            }
        }
        return city;
    }

    @Override
    protected void onPostExecute(City result) {
        // Mode 1: prayer notifications, 2: adhan, 3: widget update
        if (mode == 1) {
            // Each handler gets the result as returned, which is null when no source produced a
            // city; a mode other than 1, 2 or 3 does nothing.
            NotifPrayersReceiver.manageNotifForCity(context, result);
        } else if (mode == 2) {
            NotifPrayersReceiver.manageAdhanForCity(context, result);
        } else if (mode == 3) {
            SalatWidget.updateWidget(context, remoteViews, result);
        }
    }
}
