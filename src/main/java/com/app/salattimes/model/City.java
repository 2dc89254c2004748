/*
 * Models a chosen city. Name and country identify it, a GeoLocation holds its coordinates and time
 * zone, currentDate picks the day to use, and lastUpdate drives the staleness check. fromRawCity
 * builds a City from a parsed RawCity: it turns the dec column into a GMT offset and may add an
 * hour for daylight saving. Equality and hash code use only name and country, so copies with other
 * dates or ids compare equal.
 */
package com.app.salattimes.model;

import com.app.salattimes.locations.RawCity;
import com.app.salattimes.util.Util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class City implements Serializable{
	private static final long serialVersionUID = 2946843325554547794L;
	/**
	 * Process-wide counter. It is static, so it is not saved with a serialized City. Each
	 * constructor call takes its current value and then advances it.
	 */
	private static long NEXT_ID = 0;
	private long id;
	private String name;
	private String country;
	private GeoLocation location;
	private Date currentDate;
	private Date lastUpdate;
	
	public City(String name) {
		super();
		this.name = name;
		this.id = NEXT_ID++;
	}
	
	public long getId() {
		return id;
	}
	
	public void putIdToNext() {
		// Pre-increments, unlike the constructor: with NEXT_ID at 6, this sets both id and NEXT_ID
		// to 7.
		id = ++NEXT_ID;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getCountry() {
		return country;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
	
	public GeoLocation getLocation() {
		return location;
	}
	
	public void setLocation(GeoLocation location) {
		this.location = location;
	}
	
	public Date getCurrentDate() {
		// Without an explicit date, each call returns the current moment.
		return currentDate != null ? currentDate : new Date();
	}

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}
	
	public void setTimeZone(TimeZone timeZone) {
		if(location != null) {
			location.setTimeZone(timeZone);
		}
	}
	
	public TimeZone getTimeZone() {
		// Falls back to the device default zone when no location is set; setTimeZone does nothing
		// in that case.
		return location != null ? location.getTimeZone() : TimeZone.getDefault();
	}
	
	public boolean isLatAndLongPresent() {
		return location != null && location.isLatAndLongPresent();
	}
	
	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public boolean isOutOfDate() {
		// Stale when never updated, or when now is after lastUpdate plus Util.OUT_OF_DATE minutes.
		// For example, with a value of 60, an update at 10:00 is stale just after 11:00.
		Calendar cal1 = Calendar.getInstance(TimeZone.getDefault());
		boolean out = true;
		if(lastUpdate != null) {
			cal1.setTime(lastUpdate);
			cal1.add(Calendar.MINUTE, Util.OUT_OF_DATE);
			Calendar cal2 = Calendar.getInstance(TimeZone.getDefault());
			cal2.setTime(new Date());
			out = cal2.after(cal1);
		}
		return out;
	}
	
	public City copyWithNewDate(Date currentDate) {
		// Both copy methods share this GeoLocation object and give the copy a fresh id and a
		// lastUpdate of now. They differ only in whether currentDate is replaced.
		City city = new City(name);
		city.country = country;
		city.currentDate = currentDate;
		city.lastUpdate = new Date();
		city.location = location;
		return city;
	}
	
	public City copy() {
		City city = new City(name);
		city.country = country;
		city.currentDate = currentDate;
		city.lastUpdate = new Date();
		city.location = location;
		return city;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only country and name, matching equals, so id, dates and location never affect the
		// hash.
		result = prime * result + ((country == null) ? 0 : country.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		City other = (City) obj;
		if (country == null) {
			if (other.country != null)
				return false;
		} else if (!country.equals(other.country))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public static City fromRawCity(RawCity rawCity, boolean internetTime) {
		City city = null;
		TimeZone timezone = null;
		if(rawCity != null) {
			city = new City(rawCity.name);
			city.country = rawCity.country;
			
			// Requires lat and lng to be numeric text. A null value throws NullPointerException
			// and bad text throws NumberFormatException; both propagate to the caller.
			double lng = Double.parseDouble(rawCity.lng);
			double lat = Double.parseDouble(rawCity.lat);
			
			String dec = Util.formatGMT(rawCity.dec);
			// With internetTime, the offset gains an hour when Util.fixDst accepts the calendar
			// for this country and dst is not "0". Only then is realTimeZone set, to the fixed GMT
			// zone from before that hour was added; otherwise it stays null.
			if(internetTime) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.setTimeZone(TimeZone.getTimeZone("GMT" + dec));
				if(Util.fixDst(cal, rawCity.country) && !"0".equals(rawCity.dst)) {
					dec = Util.incHour(dec, 1);
					timezone = cal.getTimeZone();
				}
			}
			
			// "GMT" plus an offset is a fixed custom zone with no daylight-saving rules. An ID
			// that TimeZone cannot parse gives GMT itself.
			GeoLocation geoLocation = new GeoLocation(rawCity.name, lat, lng, TimeZone.getTimeZone("GMT" + dec));
			geoLocation.setRealTimeZone(timezone);
			geoLocation.setCountryCode(rawCity.country);
			city.setLocation(geoLocation);
			city.setLastUpdate(new Date());
		}
		return city;
	}
}
