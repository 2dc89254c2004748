/*
 * Carries one city as strings taken from a resource line: country, name, latitude, longitude, dec
 * and dst. fromStr splits a "name|lat;lng;dec;dst" line into these fields. isComplete reports
 * whether every field is non-empty, and keyCoord turns the coordinates into the GPS_CITIES lookup
 * key used by Locations.
 */
package com.app.salattimes.locations;

import com.app.salattimes.util.Util;

import java.io.Serializable;

public class RawCity implements Serializable {
	public String country;
	public String name;
	public String lat;
	public String lng;
	public String dec;
	public String dst;
	
	public RawCity() {
		
	}
	
	public RawCity(String country, String name, String lat, String lng, String dec, String dst) {
		super();
		this.country = country;
		this.name = name;
		this.lat = lat;
		this.lng = lng;
		this.dec = dec;
		this.dst = dst;
	}

	public boolean isComplete() {
		return country != null && !"".equals(country)
			&& name != null && !"".equals(name)
			&& lat != null && !"".equals(lat)
			&& lng != null && !"".equals(lng)
			&& dec != null && !"".equals(dec)
			&& dst != null && !"".equals(dst);
	}

	public static RawCity fromStr(String country, String s) {
		RawCity rawCity = new RawCity();
		if(s != null) {
			// Humble|45.30000;-75.91667;-5.00;-4.00
			try {
				rawCity.country = country;
				// A malformed line does not throw; fields after the failing split stay null. For
				// example, "Humble" with no | sets country and name, leaves the other four fields
				// null, and isComplete then returns false.
				String[] cityAndRest = s.split("\\|");
				rawCity.name = cityAndRest[0];
				String[] coordAndDec = cityAndRest[1].split(";");
				rawCity.lat = coordAndDec[0];
				rawCity.lng = coordAndDec[1];
				rawCity.dec = coordAndDec[2];
				rawCity.dst = coordAndDec[3];
			}
			catch (Exception e) {}
		}
		return rawCity;
	}
	
	public static String keyCoord(RawCity rawCity) {
		if(rawCity != null) {
			try {
				// Returns null when either coordinate is missing or not a number.
				double lat = Double.parseDouble(rawCity.lat);
				double lng = Double.parseDouble(rawCity.lng);
				return Util.GPS_CACHE_FORMATTER.format(lat) + ";" + Util.GPS_CACHE_FORMATTER.format(lng);
			}
			catch (Exception e) {}
		}
		return null;
	}
}
