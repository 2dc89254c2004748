/*
 * Tests the rules the screens rest on, mostly by direct calls into Util, Locations,
 * TimezoneMapper, PrayTime and ArabicUtilities, under Robolectric for a Context. They cover
 * summer-time windows by country, offsets of listed cities and the GMT label, the coordinate cache
 * and its two country codes, the next-prayer checks, Hijri formatting, city-list lookups and
 * listeners, single loading, and Arabic joining forms. Tests that read the city list first wait
 * with waitFor for its background load. tearDown restores the JVM default time zone, which
 * clockAt-based tests depend on.
 */
package com.app.salattimes;

import android.content.Context;

import com.app.salattimes.arabicfont.ArabicUtilities;
import com.app.salattimes.locations.Locations;
import com.app.salattimes.locations.RawCity;
import com.app.salattimes.locations.TimezoneMapper;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;
import com.app.salattimes.util.PrayTime;
import com.app.salattimes.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import fi.joensuu.joyds1.calendar.IslamicCalendar;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static com.app.salattimes.TestUtil.clockAt;
import static com.app.salattimes.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the screens rest on: summer time, offsets, the next prayer, the city list and the
 * Arabic shaping.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Captured at construction so tearDown can restore the starting zone.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void summerTimeWindows() {
        // GregorianCalendar months start at 0, so 6 is July and 11 is December.
        assertTrue(Util.fixDst(new GregorianCalendar(2025, 6, 1), "France"));
        assertFalse(Util.fixDst(new GregorianCalendar(2025, 11, 1), "France"));
        // Southern windows run across the new year
        assertTrue(Util.fixDst(new GregorianCalendar(2025, 0, 15), "Australia"));
        assertTrue(Util.fixDst(new GregorianCalendar(2025, 10, 15), "Australia"));
        assertFalse(Util.fixDst(new GregorianCalendar(2025, 5, 15), "Australia"));
        // The same July date gives no summer time for India.
        assertFalse(Util.fixDst(new GregorianCalendar(2025, 6, 1), "India"));
    }

    @Test
    public void listedCitiesGetTheirOffsets() throws Exception {
        waitFor(() -> !Locations.getLocations("New Delhi").isEmpty());
        City delhi = City.fromRawCity(Locations.getLocations("New Delhi").get(0), true);
        // A delta of 0 demands the exact value, 5.5 hours.
        assertEquals(5.5, delhi.getLocation().getTimeZoneInHours(), 0);
        City montreal = City.fromRawCity(Locations.getLocations("Montreal").get(0), false);
        assertEquals(-5.0, montreal.getLocation().getTimeZoneInHours(), 0);
        // The offset comes back as a signed hours:minutes string.
        assertEquals("+5:30", TimezoneMapper.latLngToTimezoneOffset(19.0760, 72.8777));
        // 4 h 54 min behind rounds to 5 h
        Calendar utc = Calendar.getInstance();
        Calendar local = (Calendar) utc.clone();
        // The local time is set 294 minutes behind UTC.
        local.add(Calendar.MINUTE, -294);
        assertEquals("GMT-5", Util.calculateGMT(local, utc, "United States", "US"));
    }

    @Test
    public void cachedCoordinatesKeepBothCountryCodes() {
        Context app = RuntimeEnvironment.getApplication();
        GeoLocation newYork = new GeoLocation("New York", 40.713, -74.006);
        // New York gets two different codes, so the test can tell whether each survives the cache.
        newYork.setCountryCode("NY");
        newYork.setRealCountryCode("US");
        Util.addCityCoordInCache(app, newYork);
        GeoLocation boston = new GeoLocation("Boston", 42.360, -71.059);
        boston.setRealCountryCode("US");
        Util.addCityCoordInCache(app, boston);
        // Both lookups, by name and by coordinates, must return both codes.
        for (GeoLocation read : new GeoLocation[]{Util.getCityCoordFromCache(app, "New York"),
                Util.getCityCoordFromCache(app, 40.713, -74.006)}) {
            assertEquals("NY", read.getCountryCode());
            assertEquals("US", read.getRealCountryCode());
        }
        GeoLocation read = Util.getCityCoordFromCache(app, 42.360, -71.059);
        // Boston was stored without a country code, so it comes back null while the real code
        // survives.
        assertNull(read.getCountryCode());
        assertEquals("US", read.getRealCountryCode());
    }

    @Test
    public void earlyNotificationComesFiveMinutesBefore() {
        Calendar in5 = Calendar.getInstance();
        // The clock is moved DELAY_BEFORE_NOTIF minutes ahead, so this time counts as now only
        // when the early-notice flag is true.
        in5.add(Calendar.MINUTE, Util.DELAY_BEFORE_NOTIF);
        // The 24-hour HH:mm form is the format the check reads.
        String time = new SimpleDateFormat("HH:mm").format(in5.getTime());
        assertTrue(Util.isNextPrayerNow(time, true));
        assertFalse(Util.isNextPrayerNow(time, false));
    }

    @Test
    public void nextPrayerReadsTwelveHourTimesAndSkipsInvalidOnes() {
        // Clock at 13:00 (13 × 60 = 780 minutes).
        clockAt(13 * 60);
        // The invalid entry at index 0 is skipped, 11:00 am is past, and 01:30 pm (13:30) is the
        // first time after 13:00, so index 2.
        ArrayList<String> times = new ArrayList<>(Arrays.asList(PrayTime.InvalidTime, "11:00 am", "01:30 pm", "02:00 pm"));
        assertEquals(2, Util.getIndexNextPrayer(new City("x"), times));
        // 12:30 pm is 12:30, already past at 13:00, so the next is 02:00 pm at index 3.
        times.set(2, "12:30 pm");
        assertEquals(3, Util.getIndexNextPrayer(new City("x"), times));
        // half past midnight is not half past noon
        clockAt(12 * 60 + 30);
        assertFalse(Util.isNextPrayerNow("12:30 am"));
    }

    @Test
    public void hijriDateOfAKnownDay() {
        // 11 March 2024 was the first of Ramadan 1445
        IslamicCalendar date = new IslamicCalendar();
        // A new calendar stands at today; subtracting the days since 11 March 2024 moves it back
        // to that date.
        date.addDays((int) -ChronoUnit.DAYS.between(LocalDate.of(2024, 3, 11), LocalDate.now()));
        // The expected text is in base Arabic letters, not presentation forms.
        assertEquals("1 \u0631\u0645\u0636\u0627\u0646, 1445 \u0647\u0640",
                Util.hijriDateToString(date, RuntimeEnvironment.getApplication(), null, false));
    }

    @Test
    public void cityListIndexes() throws Exception {
        waitFor(() -> !Locations.getLocations("Paris").isEmpty());
        // Two listed cities lie near this point.
        assertEquals(2, Locations.getCitiesFromGPS(48.88, 2.37).size());
        // The prefix "U" matches one country in the list.
        assertEquals(Arrays.asList("United Kingdom"), Locations.getCountries("U"));
        RawCity lyon = Locations.getCities("France", "L").get(0);
        assertEquals("Lyon", lyon.name);
        // The summer-time offset is kept as the string "2.00", not a number.
        assertEquals("2.00", lyon.dst);
        // A listener that stops listening when told does not stop the others from being told
        final boolean[] told = new boolean[2];
        // An anonymous class is used so that this refers to the listener itself, which it removes.
        Locations.addListener(new Locations.LoadingListener() {
            public void onEnd() {
                told[0] = true;
                // The removal happens while notifyListeners is running.
                Locations.removeListener(this);
            }
        });
        Locations.addListener(() -> told[1] = true);
        Locations.notifyListeners();
        // Both flags must be set: removing the first listener mid-notification must not skip the
        // second.
        assertTrue(told[0] && told[1]);
    }

    @Test
    public void cityListLoadsOnceWhenAskedTwice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Waits for both the data and the end of loading, so no load is still running when the
        // lists are cleared.
        waitFor(() -> !Locations.getLocations("Paris").isEmpty() && !Locations.isLoading());
        // the app's own load has told its listeners
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Emptying both indexes makes the next asyncLoadRaw load again.
        Locations.RAW.clear();
        Locations.TRIE.clear();
        final int[] loads = new int[1];
        Locations.LoadingListener counter = () -> loads[0]++;
        Locations.addListener(counter);
        // The second call comes while the first load is still running; loading once gives a single
        // listener call.
        Locations.asyncLoadRaw(app);
        Locations.asyncLoadRaw(app);
        waitFor(() -> loads[0] > 0 && !Locations.isLoading());
        // The pause and idle let any second notification arrive before the count is checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Removed so the counter is not called in later tests.
        Locations.removeListener(counter);
        assertEquals(1, loads[0]);
        // The reload rebuilt the index, so the lookup finds the same two cities as before.
        assertEquals(2, Locations.getCitiesFromGPS(48.88, 2.37).size());
    }

    @Test
    public void arabicLettersTakeTheirJoiningForms() {
        // ra joins on one side only: jeem starts a new joined run, beh ends it
        assertEquals("1 \uFEAD\uFE9F\uFE90, 1448 \n", ArabicUtilities.reshape("1 \u0631\u062C\u0628, 1448"));
        // lam then alef with hamza above becomes their ligature
        assertTrue(ArabicUtilities.reshape("\u0627\u0644\u0623\u0648\u0644").contains("\uFEF7"));
    }
}
