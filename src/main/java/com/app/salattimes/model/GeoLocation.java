/*
 * Holds a place's name, coordinates and two time zones: timeZone, the main one, which
 * getTimeZoneInHours reports in hours, and realTimeZone, an optional alternate set from outside,
 * alongside realCountryCode. Missing coordinates are stored as NaN, which isLatAndLongPresent
 * checks. copyWithRealTz builds a new instance whose zone is a clone of realTimeZone when present,
 * else of timeZone.
 */
package com.app.salattimes.model;

import java.io.Serializable;
import java.util.TimeZone;

public class GeoLocation implements Serializable {
	private static final long serialVersionUID = -7402708089817421755L;
	private String locationName;
	private double latitude;
	private double longitude;
	private String countryCode;
	private String realCountryCode;
	private TimeZone timeZone;
	private TimeZone realTimeZone;

	public GeoLocation(String locationName) {
		this(locationName, Double.NaN, Double.NaN);
	}

	public GeoLocation(String locationName, double latitude, double longitude) {
		this(locationName, latitude, longitude, TimeZone.getDefault());
	}

	public GeoLocation(String locationName, double latitude, double longitude, TimeZone timeZone) {
		super();
		this.timeZone = TimeZone.getDefault();
		setLocationName(locationName);
		setLatitude(latitude);
		setLongitude(longitude);
		setTimeZone(timeZone);
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public double getTimeZoneInHours() {
		// Uses the raw offset only, so daylight saving is ignored. For example, GMT-05:00 gives
		// -18000000 / 3600000 = -5.0, GMT+05:30 gives 5.5, and a null zone gives 0.
		return timeZone != null ? timeZone.getRawOffset() / 3600000.0d : 0.0d;
	}

	public boolean isLatAndLongPresent() {
		// The one-argument constructor stores NaN for both coordinates, so it reports false until
		// both are set.
		return !Double.isNaN(latitude) && !Double.isNaN(longitude);
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getRealCountryCode() {
		return realCountryCode;
	}

	public void setRealCountryCode(String realCountryCode) {
		this.realCountryCode = realCountryCode;
	}

	public TimeZone getRealTimeZone() {
		return realTimeZone;
	}
	public void setRealTimeZone(TimeZone realTimeZone) {
		this.realTimeZone = realTimeZone;
	}
	
	public GeoLocation copyWithRealTz() {
		// Cloning keeps the copy's zone separate from this instance's zone object. The copy drops
		// both country codes and realTimeZone, and its zone is null when both zones here are null.
		return new GeoLocation(locationName, latitude, longitude, 
				realTimeZone != null ? (TimeZone) realTimeZone.clone() 
						: (timeZone != null) ? (TimeZone) timeZone.clone() 
								: timeZone);
	}
}
