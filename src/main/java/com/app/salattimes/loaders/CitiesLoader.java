package com.app.salattimes.loaders;

import android.content.Context;
import android.os.AsyncTask;

import com.app.salattimes.activities.PublishActivity;
import com.app.salattimes.grabbers.CityGrabber;
import com.app.salattimes.grabbers.LocationGrabber;
import com.app.salattimes.locations.Locations;
import com.app.salattimes.locations.RawCity;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;
import com.app.salattimes.util.Util;

import java.util.ArrayList;

public class CitiesLoader extends AsyncTask<RawCity, City, ArrayList<City>> {

    private PublishActivity<City> publishActivity;
    private Exception exc = null;

    /**
     * Default constructor
     * @param publishActivity the function for publish data (and also to retrieve current application context)
     */
    public CitiesLoader(PublishActivity<City> publishActivity) {
        this.publishActivity = publishActivity;
    }

    /**
     * Run on main thread, before loading data in background. Run on UI thread: change UI!
     */
    @Override
    protected void onPreExecute() {
        publishActivity.showProgressBar();
    }

    @Override
    protected void onProgressUpdate(City... values) {
        super.onProgressUpdate(values);
        publishActivity.publish(values);
    }

    /**
     * Returns a list of cities
     * @param params // The array of cities
     * @return the list of cities. If no data found, then the list will be empty not null
     */
    @Override
    protected ArrayList<City> doInBackground(RawCity... params) {
        ArrayList<City> cities = new ArrayList<City>();
        if (params.length > 0) {
            City city;
            GeoLocation geolocation;

            Context context = publishActivity.getAppContext();

            try {
                for (RawCity rawCity : params) {
                    city = null;
                    geolocation = null;
                    String cityName = rawCity.name;
                    ArrayList<RawCity> rawCities = Locations.getLocations(cityName + ", " + rawCity.country);
                    if (rawCities != null && !rawCities.isEmpty()) {
                        String autoDst = Util.getPreferenceValue("dst", "auto", publishActivity.getAppContext());
                        city = City.fromRawCity(rawCities.get(0), "auto".equals(autoDst) || "1".equals(autoDst));
                    }
                    if (city == null) {
                        geolocation = LocationGrabber.getLocationFromCity(context, cityName);
                        city = Util.getCityFromCache(context, cityName, geolocation);
                    }
                    if (city == null) { // There are no data. Handle
                        city = CityGrabber.getLocalCityData(publishActivity.getAppContext(), cityName, geolocation);
                        if (city != null) {
                            Util.saveCityInCache(context, city, geolocation);
                        }
                    }
                    if (city == null) { // Try getting city data from remote service
                        city = CityGrabber.getCityData(publishActivity.getAppContext(), cityName, geolocation);
                        if (city != null) {
                            cities.add(city);
                            publishProgress(city);
                            Util.saveCityInCache(context, city, geolocation);
                        }
                    } else {
                        publishProgress(city);
                    }
                }
            } catch (Exception e) {
                exc = e;
            }
        }
        return cities;
    }

    /**
     * Function call when task has finished loading. Run on main UI thread
     * @param result the loaded cities
     */
    @Override
    protected void onPostExecute(ArrayList<City> result) {
        publishActivity.hideProgressBar();
        if (exc != null) {
            publishActivity.error(exc);
        }
    }

}
