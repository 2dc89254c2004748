package com.app.salattimes.loaders;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.app.salattimes.activities.TodayFragment;
import com.app.salattimes.grabbers.CityGrabber;
import com.app.salattimes.locations.Locations;
import com.app.salattimes.locations.RawCity;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;
import com.app.salattimes.util.Util;

import java.util.ArrayList;

/**
 * Async Task TodayFragment with loading
 * The class uses Generics in this way:
 * 1. For the class' constructor and run the "doInBackground" method
 * 2. To get progress update information
 * 3. To return information to the "onPostExecute" method
 */
public class CityLoader extends AsyncTask<GeoLocation, City, City> {

    private TodayFragment todayFragment;
    private Exception exc = null;

    /**
     * Default constructor
     * @param todayFragment the Today page
     */
    public CityLoader(TodayFragment todayFragment) {
        this.todayFragment = todayFragment;
    }

    /**
     * Runs on main thread, before loading the city in background. Runs on UI thread: can change UI!
     */
    @Override
    protected void onPreExecute() {
        todayFragment.showProgressBar();
    }

    @Override
    protected void onProgressUpdate(City... values) {
        super.onProgressUpdate(values);
        todayFragment.displayCity(values[0]);
    }

    /**
     * Function to load the task in the background. Runs on background thread: no UI changes!
     * @param params GeoLocation of the city
     * @return city data after fetching from remote service
     */
    @Override
    protected City doInBackground(GeoLocation... params) {
        City city = null;
        GeoLocation location = null;
        if (params.length > 0) {
            FragmentActivity context = todayFragment.getActivity();
            try {
                String locationName = params[0].getLocationName();
                ArrayList<RawCity> rawCities = Locations.getLocations(locationName);
                if (rawCities != null && !rawCities.isEmpty()) {
                    String autoDst = Util.getPreferenceValue("dst", "auto", context);
                    city = City.fromRawCity(rawCities.get(0), "auto".equals(autoDst) || "1".equals(autoDst));
                    if (city != null) {
                        Util.storeLastKnownCity(context, city.getLocation());
                    }
                } else {
                    city = null;
                }
                if (city == null) {
                    location = params[0];
                    city = Util.getCityFromCache(context, locationName, location, Util.FORCE_REFRESH_CACHE);
                }
                // Nothing in cache, try to retrieve locally
                if (city == null) {
                    location = params[0];
                    city = CityGrabber.getLocalCityData(context, locationName, location);
                    if (city != null) {
                        Util.saveCityInCache(context, city, location);
                    }
                }
                // No city data... We want to give data request to remote service
                if (city == null) {
                    city = CityGrabber.getCityData(context, locationName, location);
                    Util.saveCityInCache(context, city, location);
                }
                publishProgress(city);
            } catch (Exception e) {
                exc = e;
            }
        }
        return city;
    }

    /**
     * Function called when task has finished loading. Runs on main UI thread
     * @param result the city
     */
    @Override
    protected void onPostExecute(City result) {
        todayFragment.hideProgressBar();
        if (exc != null) {
            todayFragment.displayToastError(exc);
        }
    }

}
