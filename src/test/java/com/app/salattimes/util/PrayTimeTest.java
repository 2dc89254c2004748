/*
 * Checks PrayTime for Paris (48.8566, 2.3522, UTC+2) on one June day. The long paris() helper
 * applies calculation method, Asr juristic, high-latitude adjustment, time format and tune
 * offsets, then asks for the day's seven times. The short form fixes the Asr juristic at 0, the
 * format at 0 ("HH:MM") and all offsets at zero. Times are compared as minutes since midnight,
 * with a 2-minute tolerance where exact values are not expected.
 */
package com.app.salattimes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * PrayTime tests, in Paris on 21 June 2025 (UTC+2)
 */
public class PrayTimeTest {

    private static ArrayList<String> paris(final int method, final int asr, final int adjust,
            final int format, final int[] offsets) {
        PrayTime prayTime = new PrayTime();
        prayTime.setCalcMethod(method);
        prayTime.setAsrJuristic(asr);
        prayTime.setAdjustHighLats(adjust);
        prayTime.setTimeFormat(format);
        prayTime.tune(offsets);
        // GregorianCalendar months start at 0, so 5 is June.
        return prayTime.getPrayerTimes(new GregorianCalendar(2025, 5, 21), 48.8566, 2.3522, 2.0);
    }

    private static ArrayList<String> paris(final int method, final int adjust) {
        return paris(method, 0, adjust, 0, new int[7]);
    }

    /** Minutes since midnight of a 24-hour "HH:MM" time */
    private static int min(final String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }

    private static void assertNear(final String expected, final String actual) {
        // For example, "05:47" against "05:49" passes and "05:50" fails; times on either side of
        // midnight are not treated as close.
        assertTrue(expected + " vs " + actual, Math.abs(min(expected) - min(actual)) <= 2);
    }

    @Test
    public void sunTimesInParis() {
        ArrayList<String> times = paris(0, 3);
        assertNear("05:47", times.get(1));
        assertNear("13:52", times.get(2));
        assertNear("21:58", times.get(4));
        // Index 4, the sunset time, must equal index 5 for this method.
        assertEquals(times.get(4), times.get(5));
    }

    @Test
    public void twilightDependsOnMethodAndHighLatitudeAdjustment() {
        ArrayList<String> uoif = paris(0, 3);
        ArrayList<String> mwl = paris(1, 3);
        assertNotEquals(uoif.get(0), mwl.get(0));
        assertNotEquals(uoif.get(6), mwl.get(6));
        assertNotEquals(PrayTime.InvalidTime, mwl.get(0));
        assertNotEquals(PrayTime.InvalidTime, mwl.get(6));
        // 18 degrees is never reached in Paris in June; 17 degrees just is
        assertEquals(PrayTime.InvalidTime, paris(1, 0).get(0));
        // Method 5 with no high-latitude adjustment leaves both the first and the last time
        // invalid.
        ArrayList<String> karachi = paris(5, 0);
        assertEquals(PrayTime.InvalidTime, karachi.get(0));
        assertEquals(PrayTime.InvalidTime, karachi.get(6));
    }

    @Test
    public void asrFormatUmmAlQuraAndTune() {
        int[] zero = new int[7];
        // Asr juristic 1 must give a later Asr than 0.
        assertTrue(min(paris(0, 1, 3, 0, zero).get(3)) > min(paris(0, 0, 3, 0, zero).get(3)));
        // Format 1 gives 12-hour times with a lowercase suffix, so 13:52 becomes "01:52 pm".
        assertEquals("01:52 pm", paris(0, 0, 3, 1, zero).get(2));
        ArrayList<String> umm = paris(4, 3);
        // For method 4, the last time is fixed at exactly 90 minutes after maghrib.
        assertEquals(90, min(umm.get(6)) - min(umm.get(5)));
        // The seven offsets apply by index: -5 to fajr, +5 to indices 2, 5 and 6, and 0 to
        // sunrise. A fajr of 03:30 would thus become 03:25.
        ArrayList<String> tuned = paris(0, 0, 3, 0, new int[] { -5, 0, 5, 0, 0, 5, 5 });
        ArrayList<String> plain = paris(0, 3);
        assertEquals(min(plain.get(0)) - 5, min(tuned.get(0)));
        assertEquals(min(plain.get(5)) + 5, min(tuned.get(5)));
        assertEquals(plain.get(1), tuned.get(1));
    }
}
