package com.app.salattimes.locations;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Optional;

/**
 * Maps a position to the UTC offset in force there now, using the time zone polygons of timeshape.
 */
public final class TimezoneMapper {

    /** Returned when no time zone covers the position, as on the open sea. */
    public static final String UNINHABITED = "uninhabited";

    /** Returned when the offset cannot be told: bad coordinates or no time zone data. */
    public static final String UNKNOWN = "unknown";

    /** Built on first use; loading the polygons takes seconds and a lot of memory. */
    private static TimeZoneEngine engine;

    /** Set when building the engine failed, so later calls answer at once instead of retrying. */
    private static boolean engineFailed;

    private TimezoneMapper() {
    }

    /** The shared engine, or null if it could not be built. */
    private static synchronized TimeZoneEngine engine() {
        if (engine == null && !engineFailed) {
            try {
                engine = TimeZoneEngine.initialize();
            } catch (RuntimeException | LinkageError e) {
                // Time zone data or the native zstd decompressor could not be loaded.
                engineFailed = true;
            }
        }
        return engine;
    }

    /**
     * The UTC offset in force now at the position, written so that "GMT" followed by it is a
     * java.util.TimeZone id: "+1", "+5:30", "-3", "+0". Returns {@link #UNINHABITED} where no time
     * zone covers the position and {@link #UNKNOWN} where it cannot be told.
     */
    public static String latLngToTimezoneOffset(double lat, double lng) {
        if (Double.isNaN(lat) || Double.isNaN(lng) || lat < -90 || lat > 90 || lng < -180 || lng > 180) {
            return UNKNOWN;
        }
        TimeZoneEngine timeZoneEngine = engine();
        if (timeZoneEngine == null) {
            return UNKNOWN;
        }
        Optional<ZoneId> zone = timeZoneEngine.query(lat, lng);
        if (!zone.isPresent()) {
            return UNINHABITED;
        }
        int seconds = zone.get().getRules().getOffset(Instant.now()).getTotalSeconds();
        return formatOffset(seconds);
    }

    /** "+H" or "+H:MM" (sign always written), from an offset in seconds; seconds are dropped. */
    static String formatOffset(int totalSeconds) {
        int minutes = Math.abs(totalSeconds) / 60;
        StringBuilder offset = new StringBuilder(totalSeconds < 0 ? "-" : "+").append(minutes / 60);
        if (minutes % 60 != 0) {
            offset.append(':');
            if (minutes % 60 < 10) {
                offset.append('0');
            }
            offset.append(minutes % 60);
        }
        return offset.toString();
    }
}
