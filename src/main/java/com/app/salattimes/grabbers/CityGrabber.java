/*
 * Builds City and GeoLocation objects for the prayer-time loaders from three sources: an offline
 * coordinate-to-offset map, a remote XML time service parsed with EarthToolsHandler, and a remote
 * JSON reverse-geocoding service. getLocalCityData and getCityData both need a GeoLocation whose
 * latitude and longitude are present, which getCityFromLocation or LocationGrabber supplies. The
 * loaders call the offline path first and fall back on the remote one only when it yields null.
 * The network methods make blocking HTTP calls on the calling thread and check Util's connectivity
 * test, and getCityFromLocation also checks Util's coordinate cache, before any request.
 */
package com.app.salattimes.grabbers;

import android.content.Context;
import android.location.Location;

import com.app.salattimes.grabbers.handlers.EarthToolsHandler;
import com.app.salattimes.locations.TimezoneMapper;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;
import com.app.salattimes.util.Util;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CityGrabber {

    /**
     * Get city data
     * @param context application context
     * @param cityName the city name
     * @param location the location
     * @return the city data computed from the local time zone map
     */
    public static City getLocalCityData(final Context context, final String cityName, final GeoLocation location) {
        // A null name, a null location or missing coordinates yields null rather than a City, so
        // callers can move on to their next source.
        if (cityName != null && location != null && location.isLatAndLongPresent()) {
            String utcOffsetAsString = TimezoneMapper.latLngToTimezoneOffset(location.getLatitude(), location.getLongitude());
            // The map reports "uninhabited" or "unknown" when it has no offset for the point; both
            // fall through to null so the remote lookup can be tried instead.
            if (!"uninhabited".equals(utcOffsetAsString) && !"unknown".equals(utcOffsetAsString)) {
                City city = new City(cityName);
                city.setLocation(location);

                // The offset text is appended to "GMT" to form a custom zone ID, so a value such
                // as "+2" becomes "GMT+2"; Java's TimeZone returns plain GMT for any ID it cannot
                // read.
                TimeZone timeZone = TimeZone.getTimeZone("GMT" + utcOffsetAsString);
                // A Date holds only an instant, so the zone set on the calendar does not change
                // what getTime returns: the stored date is the present moment and the zone is
                // carried separately by setTimeZone.
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                calendar.setTimeZone(timeZone);

                city.setTimeZone(timeZone);
                city.setCurrentDate(calendar.getTime());

                return city;
            }
        }
        return null;
    }

    /**
     * Get city data
     * @param context application context
     * @param cityName the city name
     * @param location the location
     * @return the city data from remote API
     */
    public static City getCityData(final Context context, final String cityName, final GeoLocation location) {
        // Stays null when inputs are missing or the device is offline; once connected, a City is
        // returned even if every remote step fails.
        City city = null;
        if (cityName != null && location != null && location.isLatAndLongPresent()) {
            if (Util.isConnected(context)) {
                city = new City(cityName);
                city.setLocation(location);

                EarthToolsHandler handler;
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // The path is /timezone/<latitude>/<longitude> on Util.TIMEZONE_HOST; a port
                    // of -1 keeps the scheme's default.
                    URI uri = URIUtils.createURI("http", Util.TIMEZONE_HOST, -1, "/timezone/" + location.getLatitude() + "/" + location.getLongitude(), null, null);
                    HttpGet request = new HttpGet(uri);
                    // BasicResponseHandler returns the body as a string and throws for a non-2xx
                    // status, which lands in the catch below.
                    String dataAsString = httpClient.execute(request, new BasicResponseHandler());
                    httpClient.getConnectionManager().shutdown();
                    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                    saxParserFactory.setNamespaceAware(true);
                    SAXParser parser = saxParserFactory.newSAXParser();
                    handler = new EarthToolsHandler();
                    // The SAX parser walks the XML and leaves the localtime, utctime and dst text
                    // in the handler's public fields for the block below.
                    parser.parse(new ByteArrayInputStream(dataAsString.getBytes()), handler);
                } catch (Exception e) {
                    // Remote data unavailable: fall back on the default GMT
                    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                    // Any failure in the request or parsing gives the city Util.fixGMT as its zone
                    // and the device's current time, and clears handler so the parsing block is
                    // skipped.
                    city.setTimeZone(TimeZone.getTimeZone(Util.fixGMT()));
                    city.setCurrentDate(calendar.getTime());
                    handler = null;
                }

                if (handler != null) {
                    try {
                        String utcStringDateTime = handler.utctime;
                        String localStringDateTime = handler.localtime;
                        if (localStringDateTime != null  &&  utcStringDateTime != null) {
                            // Both times must be non-blank and not "NA"; otherwise the city keeps
                            // no time zone from the service and only gets its last-update stamp.
                            if (!"".equals(localStringDateTime.trim()) && !"NA".equals(localStringDateTime)  &&  !"".equals(utcStringDateTime.trim())  &&  !"NA".equals(utcStringDateTime)) {
                                // Parse dates
                                Date localDate = Util.EARTHTOOLS_API_DATE_FORMATTER.parse(localStringDateTime);
                                // The two strings use different formats: local time follows the
                                // service's own pattern and UTC time the ISO pattern, both held in
                                // Util.
                                Date utcDate = Util.ISOTIME_DATE_FORMATTER.parse(utcStringDateTime);

                                Calendar utcCalendar = Calendar.getInstance(TimeZone.getDefault());
                                utcCalendar.setTime(utcDate);

                                Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
                                localCalendar.setTime(localDate);

                                // Calculate GMT
                                String gmt = Util.calculateGMT(localCalendar, utcCalendar, handler.dst, location.getRealCountryCode());
                                // Util.calculateGMT receives both calendars, the service's dst
                                // text and the real country code, and returns the ID handed to
                                // TimeZone.getTimeZone.
                                city.setTimeZone(TimeZone.getTimeZone(gmt));

                                // Store city data
                                city.setCurrentDate(localCalendar.getTime());
                            }
                        }
                    } catch (Exception e) {
                        // Unparsable dates: keep the city without time zone data
                    }
                }
                // Set on every connected call, whether the remote data parsed or not.
                city.setLastUpdate(new Date());
            }
        }

        return city;
    }

    /**
     * Get city data with location
     * @param context application context
     * @param location Location
     * @return a city
     */
    public static GeoLocation getCityFromLocation(final Context context, final Location location) {
        GeoLocation geoLocation = null;
        if (location != null) {
            // Try from cache first
            geoLocation = Util.getCityCoordFromCache(context, location.getLatitude(), location.getLongitude());
            // The network is used only on a cache miss while connected; a cache hit is returned
            // without being stored again as last known city.
            if (geoLocation == null && Util.isConnected(context)) {
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();

                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // Reverse geocoding sends "lat,lng", for example "48.85,2.35", encoded as
                    // UTF-8 in the query string.
                    nameValuePairs.add(new BasicNameValuePair("latlng", location.getLatitude() + "," + location.getLongitude()));
                    nameValuePairs.add(new BasicNameValuePair("sensor", "true"));
                    URI uri = URIUtils.createURI("http", Util.GEOCODE_HOST, -1,"/maps/api/geocode/json", URLEncodedUtils.format(nameValuePairs, "UTF-8"), null);

                    HttpGet httpGet = new HttpGet(uri);
                    String dataAsString = httpClient.execute(httpGet, new BasicResponseHandler());
                    httpClient.getConnectionManager().shutdown();

                    // Retrieve location
                    JSONObject json = new JSONObject(dataAsString);
                    // Any status other than "OK" returns the last known city from preferences
                    // instead, and nothing is cached.
                    if ("OK".equals(json.getString("status"))) {
                        JSONArray results = json.getJSONArray("results");
                        // Only the first result is read; an empty results array throws, and the
                        // catch leaves geoLocation null.
                        JSONObject result = results.getJSONObject(0);
                        JSONArray addressComponents = result.getJSONArray("address_components");
                        String locality = null;
                        String countryCode = null;
                        int i = 0;
                        // Stops once both a locality and a country are found or the components run
                        // out; each component is judged by its first type only, so a type listed
                        // later is ignored.
                        while (i < addressComponents.length()  &&  (countryCode == null || locality == null)) {
                            JSONObject addressComponent = addressComponents.getJSONObject(i);
                            JSONArray types = addressComponent.getJSONArray("types");
                            if (types != null  &&  "locality".equals(types.get(0))) {
                                locality = addressComponent.getString("short_name");
                            }
                            if (types != null  &&  "country".equals(types.get(0))) {
                                countryCode = addressComponent.getString("short_name");
                            }
                            i++;
                        }

                        // Handle result as GeoLocation
                        geoLocation = new GeoLocation(locality, location.getLatitude(), location.getLongitude());
                        // The displayed code comes from Util.fixCountryCode on the locality and
                        // raw code, while the raw code is kept apart as the real country code that
                        // getCityData passes on.
                        geoLocation.setCountryCode(Util.fixCountryCode(locality, countryCode));
                        geoLocation.setRealCountryCode(countryCode);

                        // The result is cached under its coordinates and also saved as the last
                        // known city, which the non-OK branch and CurrentCityLoader fall back on.
                        Util.addCityCoordInCache(context, geoLocation);
                        Util.storeLastKnownCity(context, geoLocation);
                    } else {
                        return Util.getLastKnownCity(context);
                    }
                } catch (Exception e) {
                    // Keep whatever GeoLocation could be built
                }
            }
        }
        // Null if the location was null, if offline with nothing cached, or if the lookup failed
        // before the GeoLocation was built.
        return geoLocation;
    }

}
