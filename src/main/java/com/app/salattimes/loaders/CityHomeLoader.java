package com.app.salattimes.loaders;

import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.app.salattimes.activities.TodayFragment;
import com.app.salattimes.grabbers.CityGrabber;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;
import com.app.salattimes.util.Util;

/**
 * Async Task TodayFragment with loading
 * The class uses Generics in this way:
 * 1. For the class' constructor and run the "doInBackground" method
 * 2. To get progress update information
 * 3. To return information to the "onPostExecute" method
 */
    public class CityHomeLoader extends AsyncTask<Location, City, City> {

        private TodayFragment todayFragment;
        private Exception exc;

        /**
         * Default constructor
         * @param todayFragment the Today page
         */
        public CityHomeLoader(TodayFragment todayFragment) {
            this.todayFragment = todayFragment;
        }

        /**
         * Runs on main thread, before loading the city in background. Runs on UI thread: can change UI!
         */
        @Override
        protected void onPreExecute() {
            todayFragment.showProgressDialog();
        }

        @Override
        protected void onProgressUpdate(City... values) {
            super.onProgressUpdate(values);
            todayFragment.displayCity(values[0]);
        }

        /**
         * Function to load the task in the background. Runs on background thread: no UI changes!
         * @param params the current location
         * @return city data for the current location
         */
        @Override
        protected City doInBackground(Location... params) {
            City city = null;
            if (params.length > 0) {
                FragmentActivity context = todayFragment.getActivity();
                try {
                    GeoLocation location = CityGrabber.getCityFromLocation(context, params[0]);

                    if (location != null) {
                        city = Util.getCityFromCache(context, location.getLocationName(), location);

                        // Nothing in cache, try to retrieve locally
                        if (city == null) {
                            city = CityGrabber.getLocalCityData(context, location.getLocationName(), location);
                        }

                        // No city data... We want to give data request to remote service
                        if (city == null) {
                            city = CityGrabber.getCityData(context, location.getLocationName(), location);
                        }

                        publishProgress(city);

                        Util.saveCityInCache(context, city, location);
                        Util.storeLastKnownCity(context, location);
                    }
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
            todayFragment.hideProgressDialog();
            if (exc != null) {
                todayFragment.displayToastError(exc);
            }
        }

    }
