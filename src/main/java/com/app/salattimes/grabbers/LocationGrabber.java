/*
 * Turns a city name into a GeoLocation with coordinates and country codes by forward geocoding,
 * checking Util's name-keyed cache first and adding each successful lookup to it. The request and
 * JSON parsing run on the calling thread and every exception is swallowed, so callers see only a
 * null or partly filled result.
 */
package com.app.salattimes.grabbers;

import android.content.Context;

import com.app.salattimes.model.GeoLocation;
import com.app.salattimes.util.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationGrabber {

    /**
     * Get city coordinates
     * @param city the city name
     * @return city coordinates
     */
    public static GeoLocation getLocationFromCity(final Context context, final String city) {
        GeoLocation geolocation = null;
        if (city != null) {
            // Try from cache first
            geolocation = Util.getCityCoordFromCache(context, city);
            if (geolocation == null && Util.isConnected(context)) {
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();

                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The name goes through Util.fixCityParam before being sent as the address
                    // parameter.
                    nameValuePairs.add(new BasicNameValuePair("address", Util.fixCityParam(city)));
                    nameValuePairs.add(new BasicNameValuePair("sensor", "true"));
                    URI uri = URIUtils.createURI("http", Util.GEOCODE_HOST, -1,"/maps/api/geocode/json", URLEncodedUtils.format(nameValuePairs, "UTF-8"), null);

                    HttpGet httpGet = new HttpGet(uri);
                    String dataAsString = httpClient.execute(httpGet, new BasicResponseHandler());
                    httpClient.getConnectionManager().shutdown();

                    // Retrieve location
                    JSONObject json = new JSONObject(dataAsString);
                    if ("OK".equals(json.getString("status"))) {
                        JSONArray results = json.getJSONArray("results");
                        // Only the first match is read; its geometry.location gives latitude and
                        // longitude, parsed from their string form.
                        JSONObject result = results.getJSONObject(0);
                        if (result != null) {
                            JSONObject geolocationObj = result.getJSONObject("geometry").getJSONObject("location");
                            if (geolocationObj != null) {
                                double lat = Double.parseDouble(geolocationObj.getString("lat"));
                                double lng = Double.parseDouble(geolocationObj.getString("lng"));
                                geolocation = new GeoLocation(city, lat, lng);
                            }
                        }

                        // Try to retrieve country code
                        if (geolocation != null) {
                            JSONArray addressComponents = result.getJSONArray("address_components");
                            String realCc = null;
                            String regionCc = null;
                            // The loop stops at the first "country" component; each component is
                            // judged only by its first type, and regionCc keeps the last
                            // first-level area seen before that point.
                            for (int i=0; i<addressComponents.length() && realCc == null; i++) {
                                JSONObject addressComponent = addressComponents.getJSONObject(i);
                                JSONArray types = addressComponent.getJSONArray("types");
                                if (types != null  &&  "country".equals(types.get(0))) {
                                    realCc = addressComponent.getString("short_name");
                                } else if (types != null  &&  "administrative_area_level_1".equals(types.get(0))) {
                                    regionCc = addressComponent.getString("short_name");
                                }
                            }
                            geolocation.setRealCountryCode(realCc);
                            // Outside the US the code comes from Util.fixCountryCode on the name
                            // and raw code; for the US, or when no country was found, the region's
                            // short name is used, so components locality,
                            // administrative_area_level_1 "CA", country "US" give real code "US"
                            // and country code "CA".
                            if (realCc != null  &&  !"US".equals(realCc)) {
                                geolocation.setCountryCode(Util.fixCountryCode(city, realCc));
                            } else {
                                geolocation.setCountryCode(regionCc);
                            }
                            // Only geocodes that produced coordinates reach the cache; a non-OK
                            // status caches nothing and returns null.
                            Util.addCityCoordInCache(context, geolocation);
                        }
                    }
                } catch (Exception e) {
                    // Keep whatever GeoLocation could be built
                }
            }
        }
        // Null when city is null, when offline without a cache hit, or when the lookup fails
        // before coordinates are read.
        return geolocation ;
    }

}
