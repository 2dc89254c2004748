package com.app.salattimes.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Prayer times calculator based on the sun's position (declination and equation of time from a
 * low-precision solar model, then the hour angle at which the sun reaches a given altitude).
 *
 * Settings are given as indexes in the application's setting arrays; an out-of-range index keeps
 * the current value.
 */
public class PrayTime {

    /** Returned in place of a time that cannot be computed */
    public static final String InvalidTime = "-----";

    /** Number of times returned: Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha */
    private static final int TIMES_COUNT = 7;

    private static final int FAJR = 0, SUNRISE = 1, DHUHR = 2, ASR = 3, SUNSET = 4, MAGHRIB = 5,
            ISHA = 6;

    /** High latitudes adjustment methods, same order as the high_adjustment array */
    private static final int NONE = 0, MIDNIGHT = 1, ONE_SEVENTH = 2, ANGLE_BASED = 3;

    /** Sun altitude below the horizon at sunrise and sunset, in degrees */
    private static final double SUNRISE_ANGLE = 0.833;

    /**
     * By calculation method index: Fajr angle, Isha angle (degrees) and Isha minutes after
     * Maghrib (0 when Isha uses the angle).
     */
    private static final double[][] METHOD_PARAMS = {
            { 12, 12, 0 },      // UOIF (France)
            { 18, 17, 0 },      // Muslim World League
            { 15, 15, 0 },      // Islamic Society of North America
            { 19.5, 17.5, 0 },  // Egyptian General Authority of Survey
            { 18.5, 0, 90 },    // Umm al-Qura, Makkah
            { 18, 18, 0 }       // University of Islamic Sciences, Karachi
    };

    /** First guesses of each time, in local hours */
    private static final double[] DEFAULT_TIMES = { 5, 6, 12, 13, 18, 18, 18 };

    private int timeFormat = 0;
    private int calcMethod = 0;
    private int asrJuristic = 0;
    private int adjustHighLats = ANGLE_BASED;
    private final int[] offsets = new int[TIMES_COUNT];

    /** Latitude of the current computation, in degrees */
    private double latitude;
    /** Julian day of the local mean midnight of the current computation */
    private double jDate;

    /**
     * Set the time format
     *
     * @param index 0 for 24-hour "HH:MM", 1 for 12-hour "hh:mm am/pm"
     */
    public void setTimeFormat(final int index) {
        timeFormat = inRange(index, 2) ? index : timeFormat;
    }

    /**
     * Set the calculation method
     *
     * @param index 0 UOIF, 1 MWL, 2 ISNA, 3 Egypt, 4 Umm al-Qura, 5 Karachi
     */
    public void setCalcMethod(final int index) {
        calcMethod = inRange(index, METHOD_PARAMS.length) ? index : calcMethod;
    }

    /**
     * Set the juristic method for Asr
     *
     * @param index 0 Shafii (shadow factor 1), 1 Hanafi (shadow factor 2)
     */
    public void setAsrJuristic(final int index) {
        asrJuristic = inRange(index, 2) ? index : asrJuristic;
    }

    /**
     * Set the adjustment method for higher latitudes
     *
     * @param index 0 none, 1 middle of the night, 2 one seventh, 3 angle based (the default)
     */
    public void setAdjustHighLats(final int index) {
        adjustHighLats = inRange(index, 4) ? index : adjustHighLats;
    }

    /**
     * Set the minute offsets added to each time before formatting
     *
     * @param minutes up to seven offsets in the order of getPrayerTimes; missing ones are 0
     */
    public void tune(final int[] minutes) {
        for (int i = 0; i < TIMES_COUNT; i++) {
            offsets[i] = minutes != null && i < minutes.length ? minutes[i] : 0;
        }
    }

    /**
     * Compute the prayer times of a day
     *
     * @param date the date (only YEAR, MONTH and DAY_OF_MONTH are read)
     * @param latitude the latitude in degrees, north positive
     * @param longitude the longitude in degrees, east positive
     * @param timezoneHours the offset from UTC in hours
     *
     * @return Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib and Isha, formatted, or InvalidTime
     */
    public ArrayList<String> getPrayerTimes(final Calendar date, final double latitude,
            final double longitude, final double timezoneHours) {
        this.latitude = latitude;
        jDate = julianDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH)) - longitude / 360.0;

        // Second pass refines with the sun's position at the first estimates
        double[] times = computeTimes(DEFAULT_TIMES);
        times = computeTimes(times);
        adjustHighLatitudes(times);

        ArrayList<String> result = new ArrayList<String>(TIMES_COUNT);
        for (int i = 0; i < TIMES_COUNT; i++) {
            // Local mean time to clock time
            result.add(formatTime(times[i] + timezoneHours - longitude / 15.0, offsets[i]));
        }
        return result;
    }

    /**
     * Compute all times, in local mean hours, with the sun's position at the guessed times
     */
    private double[] computeTimes(final double[] guess) {
        double[] params = METHOD_PARAMS[calcMethod];
        double[] t = new double[TIMES_COUNT];
        t[FAJR] = sunAngleTime(params[0], guess[FAJR], true);
        t[SUNRISE] = sunAngleTime(SUNRISE_ANGLE, guess[SUNRISE], true);
        t[DHUHR] = midDay(guess[DHUHR]);
        t[ASR] = asrTime(asrJuristic + 1, guess[ASR]);
        t[SUNSET] = sunAngleTime(SUNRISE_ANGLE, guess[SUNSET], false);
        t[MAGHRIB] = t[SUNSET];
        t[ISHA] = params[2] > 0 ? t[MAGHRIB] + params[2] / 60.0
                : sunAngleTime(params[1], guess[ISHA], false);
        return t;
    }

    /**
     * Move Fajr and Isha into their portion of the night when not computable or outside it
     */
    private void adjustHighLatitudes(final double[] t) {
        if (adjustHighLats == NONE) {
            return;
        }
        double[] params = METHOD_PARAMS[calcMethod];
        // Night from sunset to the next day's sunrise
        double nextSunrise = sunAngleTime(SUNRISE_ANGLE, t[SUNRISE] + 24, true);
        double night = 24 + nextSunrise - t[SUNSET];

        double fajrPortion = nightPortion(params[0]) * night;
        if (Double.isNaN(t[FAJR]) || t[SUNRISE] - t[FAJR] > fajrPortion) {
            t[FAJR] = t[SUNRISE] - fajrPortion;
        }
        if (params[2] == 0) {
            double ishaPortion = nightPortion(params[1]) * night;
            if (Double.isNaN(t[ISHA]) || t[ISHA] - t[MAGHRIB] > ishaPortion) {
                t[ISHA] = t[MAGHRIB] + ishaPortion;
            }
        }
    }

    /**
     * Part of the night allowed for a twilight angle, with the current adjustment method
     */
    private double nightPortion(final double angle) {
        double portion = angle / 60.0;
        if (adjustHighLats == MIDNIGHT) {
            portion = 1 / 2.0;
        } else if (adjustHighLats == ONE_SEVENTH) {
            portion = 1 / 7.0;
        }
        return portion;
    }

    /**
     * Solar transit, in local mean hours
     */
    private double midDay(final double time) {
        return fixHour(12 - sunPosition(jDate + time / 24)[1]);
    }

    /**
     * Time at which the sun is the given angle below the horizon, before or after transit
     *
     * @return the time in local mean hours, NaN if the sun never reaches that altitude
     */
    private double sunAngleTime(final double angle, final double time, final boolean beforeNoon) {
        double decl = sunPosition(jDate + time / 24)[0];
        double cosH = (-dsin(angle) - dsin(decl) * dsin(latitude)) / (dcos(decl) * dcos(latitude));
        if (Double.isNaN(cosH) || cosH < -1 || cosH > 1) {
            return Double.NaN;
        }
        double hours = Math.toDegrees(Math.acos(cosH)) / 15.0;
        double noon = midDay(time);
        return beforeNoon ? noon - hours : noon + hours;
    }

    /**
     * Asr: shadow length = factor x object length + shadow length at noon
     */
    private double asrTime(final int factor, final double time) {
        double decl = sunPosition(jDate + time / 24)[0];
        double altitude = Math.toDegrees(Math.atan(1 / (factor
                + Math.tan(Math.toRadians(Math.abs(latitude - decl))))));
        return sunAngleTime(-altitude, time, false);
    }

    /**
     * Sun declination (degrees) and equation of time (hours) at a Julian day
     */
    private static double[] sunPosition(final double jd) {
        double d = jd - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);
        double q = fixAngle(280.459 + 0.98564736 * d);
        double l = fixAngle(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g));
        double e = 23.439 - 0.00000036 * d;

        double decl = Math.toDegrees(Math.asin(dsin(e) * dsin(l)));
        double ra = fixHour(Math.toDegrees(Math.atan2(dcos(e) * dsin(l), dcos(l))) / 15.0);
        double eqt = q / 15.0 - ra;
        // Keep the equation of time near zero when q and ra wrap differently
        eqt = eqt > 12 ? eqt - 24 : (eqt < -12 ? eqt + 24 : eqt);
        return new double[] { decl, eqt };
    }

    /**
     * Julian day at 0h UT of a Gregorian date
     */
    private static double julianDay(int year, int month, final int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b
                - 1524.5;
    }

    /**
     * Format a time in hours with a minute offset, rounded to the minute and put into 0..24h
     */
    private String formatTime(final double time, final int offset) {
        if (Double.isNaN(time)) {
            return InvalidTime;
        }
        int minutes = (int) Math.round(time * 60 + offset);
        minutes = ((minutes % 1440) + 1440) % 1440;
        int hour = minutes / 60;
        int minute = minutes % 60;
        if (timeFormat == 1) {
            int hour12 = hour % 12 == 0 ? 12 : hour % 12;
            return String.format(Locale.US, "%02d:%02d %s", hour12, minute, hour < 12 ? "am" : "pm");
        }
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    private static boolean inRange(final int index, final int size) {
        return index >= 0 && index < size;
    }

    private static double dsin(final double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double dcos(final double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    private static double fixAngle(final double angle) {
        double a = angle % 360;
        return a < 0 ? a + 360 : a;
    }

    private static double fixHour(final double hour) {
        double h = hour % 24;
        return h < 0 ? h + 24 : h;
    }
}
