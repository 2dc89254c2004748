/*
 * Holds the app-wide city data parsed from the raw locations resource. loadRaw fills three static
 * indexes together: RAW maps each country to its city lines, TRIE maps "name, country" to a
 * RawCity for prefix search, and GPS_CITIES maps a formatted "lat;lng" key to the cities at that
 * point. asyncLoadRaw starts the load once through LoadLocationsTask, whose completion calls
 * notifyListeners. Every query method returns an empty list or null while LOADING is set, so
 * callers wait for a LoadingListener callback or check isLoading before trusting an empty answer.
 */
package com.app.salattimes.locations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import com.app.salattimes.R;
import com.app.salattimes.services.NotifPrayersReceiver;
import com.app.salattimes.util.Util;
import com.app.salattimes.widgets.SalatWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

public class Locations {
	/**
	 * Insertion order follows the file, so getCountries lists countries in the order they first
	 * appear in the resource.
	 */
	public static final LinkedHashMap<String, ArrayList<String>> RAW = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * A later city with the same "name, country" key replaces the earlier entry.
	 */
	public static final PatriciaTrie<String,RawCity> TRIE = new PatriciaTrie<String, RawCity>(StringKeyAnalyzer.CHAR);
	public static final HashMap<String, ArrayList<RawCity>> GPS_CITIES = new HashMap<String, ArrayList<RawCity>>();
	public static final ArrayList<LoadingListener> LISTENERS = new ArrayList<LoadingListener>();
	
	/**
	 * Set while loadRaw runs. The query methods test it so they answer empty instead of reading
	 * half-filled indexes.
	 */
	private static boolean LOADING = false;
	
	public interface LoadingListener {
		void onEnd();
	}
	
	@SuppressLint("NewApi")
	public static void asyncLoadRaw(Context context) {
		// Loads only when nothing is loaded and no load is running. Once the indexes hold data,
		// further calls do nothing, so a reload has to call loadRaw directly.
		if(!LOADING && RAW.isEmpty() && TRIE.isEmpty()) {
			// Set before the task starts, so that a second call made meanwhile starts no other load
			LOADING = true;
			LoadLocationsTask loadLocationsTask = new LoadLocationsTask(context);
			// From Honeycomb on, plain execute runs tasks one at a time on a single thread. The
			// pool executor keeps this long parse from delaying other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				loadLocationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				loadLocationsTask.execute();
			}
		}
	}
	
	/**
	 * Synchronized with getLocations, so a trie lookup never overlaps a reload; the other readers
	 * rely on LOADING alone. All three indexes are cleared first, so each load rebuilds them from
	 * scratch.
	 */
	public static synchronized void loadRaw(Context context) {
		LOADING = true;
		try {
			RAW.clear();
			TRIE.clear();
			GPS_CITIES.clear();
			ArrayList<String> raw = UtilLocations.readRawTextFile(context, R.raw.locations);
			String country = null;
			// A line starting with # sets the country for the ~ lines after it. Each ~ line holds
			// one city in the form RawCity.fromStr parses. Other lines are skipped. A ~ line
			// before any # line is filed under a null country.
			for(String line : raw) {
				if(line.startsWith("#")) {
					country = line.substring(1);
				}
				else if(line.startsWith("~")) {
					String city = line.substring(1);
					ArrayList<String> countryCities = RAW.get(country);
					if(countryCities == null) {
						countryCities = new ArrayList<String>();
					}
					countryCities.add(city);
					RAW.put(country, countryCities);
					RawCity rawCity = RawCity.fromStr(country, city);
					TRIE.put(rawCity.name + ", " + country, rawCity);
					
					// Cities whose coordinates do not parse get no key and are left out of
					// GPS_CITIES, but they are still in RAW and TRIE.
					String keyCoord = RawCity.keyCoord(rawCity);
					if(keyCoord != null) {
						ArrayList<RawCity> cities = GPS_CITIES.get(keyCoord);
						if(cities == null) {
							cities = new ArrayList<RawCity>();
						}
						cities.add(rawCity);
						GPS_CITIES.put(keyCoord, cities);
					}
				}
			}
		}
		catch (Exception e) {}
		// Reached after success or after any exception. An exception ends parsing early and keeps
		// whatever was indexed before it.
		LOADING = false;
	}
	
	public static ArrayList<String> getCountries() {
		ArrayList<String> countries = new ArrayList<String>();
		if(!LOADING) {
			for(Map.Entry<String, ArrayList<String>> e : RAW.entrySet()) {
				countries.add(e.getKey());
			}
		}
		return countries;
	}
	
	public static ArrayList<String> getCountries(String prefix) {
		ArrayList<String> countries = new ArrayList<String>();
		if(!LOADING) {
			for(Map.Entry<String, ArrayList<String>> e : RAW.entrySet()) {
				String country = e.getKey();
				if(country.startsWith(prefix)) {
					countries.add(country);
				}
			}
		}
		return countries;
	}
	
	public static ArrayList<RawCity> getCities(String country) {
		ArrayList<RawCity> cities = new ArrayList<RawCity>();
		if(!LOADING) {
			// Builds new RawCity objects from the stored lines on each call. getLocations instead
			// returns the instances held in the trie.
			ArrayList<String> countryCities = RAW.get(country);
			if(countryCities != null && !countryCities.isEmpty()){
				for(String c : countryCities) {
					cities.add(RawCity.fromStr(country, c));
				}
			}
		}
		return cities;
	}
	
	public static ArrayList<RawCity> getCities(String country, String prefix) {
		ArrayList<RawCity> cities = new ArrayList<RawCity>();
		if(!LOADING) {
			ArrayList<String> countryCities = RAW.get(country);
			if(countryCities != null && !countryCities.isEmpty()){
				for(String c : countryCities) {
					if(c.startsWith(prefix)) {
						cities.add(RawCity.fromStr(country, c));
					}
				}
			}
		}
		return cities;
	}
	
	public static synchronized ArrayList<RawCity> getLocations(String prefix) {
		ArrayList<RawCity> locations = new ArrayList<RawCity>();
		if(!LOADING) {
			// Returns the entries whose keys start with prefix, in sorted key order; e.g. "Hu"
			// matches "Humble, C".
			SortedMap<String, RawCity> subLocations = TRIE.prefixMap(prefix);
			for(RawCity cl : subLocations.values()) {
				locations.add(cl);
			}
		}
		return locations;
	}
	
	public static ArrayList<RawCity> getCitiesFromGPS(double lat, double lng) {
		if(!LOADING) {
			// Builds the key the same way RawCity.keyCoord does, so a position matches only when
			// both coordinates format to a stored city's text. Returns null, not an empty list,
			// when nothing matches.
			String keyCoord = Util.GPS_CACHE_FORMATTER.format(lat) + ";" + Util.GPS_CACHE_FORMATTER.format(lng);
			return GPS_CITIES.get(keyCoord);
		}
		return null;
	}
	
	public static ArrayList<RawCity> getCitiesFromGPS(Location location) {
		if(location != null && !LOADING) {
			return getCitiesFromGPS(location.getLatitude(), location.getLongitude());
		}
		return null;
	}
	
	public static void addListener(LoadingListener loadingListener) {
		if(loadingListener != null) {
			LISTENERS.add(loadingListener);
		}
	}
	
	public static void removeListener(LoadingListener loadingListener) {
		if(loadingListener != null) {
			LISTENERS.remove(loadingListener);
		}
	}
	
	public static void removeAllListeners() {
		LISTENERS.clear();
	}
	
	public static void notifyListeners() {
		// A copy, since a listener may remove itself in onEnd
		for(LoadingListener ll : new ArrayList<LoadingListener>(LISTENERS)) {
			ll.onEnd();
		}
		// These flags are raised after the listeners run, on every completed load.
		SalatWidget.FORCE_REFRESH = true;
		NotifPrayersReceiver.FORCE_REFRESH_ADHAN = true;
		NotifPrayersReceiver.FORCE_REFRESH_NOTIF = true;
	}
	
	public static boolean isLoading() {
		return LOADING;
	}
}
