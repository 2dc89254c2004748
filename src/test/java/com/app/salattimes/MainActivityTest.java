/*
 * Tests the main screen under Robolectric. launch builds MainActivity from a launcher intent and
 * keeps its controller so a test can later pause and resume the same instance. It then waits until
 * the Isha time has text. The tests cover marking the next prayer, paging months, choosing a city
 * through ChooseCityActivity's result, the refresh progress bar, the settings, the Hijri date,
 * sharing, the rate dialog and the menu screens. The static cache flag is cleared before each test
 * and the JVM default time zone is restored after it, since both outlive a test.
 */
package com.app.salattimes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.salattimes.activities.ChooseCityActivity;
import com.app.salattimes.activities.HelpActivity;
import com.app.salattimes.activities.MainActivity;
import com.app.salattimes.activities.PreferencesActivity;
import com.app.salattimes.activities.QiblaActivity;
import com.app.salattimes.activities.SettingsActivity;
import com.app.salattimes.arabicfont.ArabicUtilities;
import com.app.salattimes.util.Util;
import com.app.salattimes.util.UtilAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static com.app.salattimes.TestUtil.clockAt;
import static com.app.salattimes.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Captured when the instance is built so tearDown can restore whatever zone the test started
     * with.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    /**
     * Replaced by every launch call; settingsChangeTheTimes drives pause and resume through it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // A static flag, so a value left by an earlier test would otherwise carry over.
        Util.FORCE_REFRESH_CACHE = false;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    private MainActivity launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        final MainActivity activity = controller.get();
        // The Isha label stays empty until the times are drawn, so the helper returns only after
        // they are shown.
        waitFor(() -> text(activity, R.id.isha).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails the test with both class names when the activity started is not the expected one.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void todayShowsDefaultCityWithNextPrayerMarked() throws Exception {
        // At 03:00 (3 × 60 = 180 minutes) Fajr is the next prayer, so only Fajr should carry the
        // primary_text colour and Isha a different one.
        clockAt(3 * 60);
        MainActivity activity = launch();
        assertEquals("Paris", text(activity, R.id.city));
        assertTrue(text(activity, R.id.fajr).matches("\\d\\d:\\d\\d"));
        int next = activity.getResources().getColor(R.color.primary_text);
        assertEquals(next, color(activity, R.id.fajr));
        assertNotEquals(next, color(activity, R.id.isha));
    }

    @Test
    public void monthPageMovesBetweenMonths() throws Exception {
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Paris", activity.getSupportActionBar().getTitle());
        Calendar cal = Calendar.getInstance();
        assertEquals(Util.capitalize(Util.MONTH_FORMATTER.format(cal.getTime())), text(activity, R.id.month));
        TableLayout table = (TableLayout) ((ScrollView) activity.findViewById(R.id.content)).getChildAt(0);
        // The table holds one row per day plus one more, e.g. 31 rows for a 30-day month.
        assertEquals(cal.getActualMaximum(Calendar.DAY_OF_MONTH) + 1, table.getChildCount());

        shadowOf(activity).clickMenuItem(R.id.next);
        // Moving to day 1 first makes the month arithmetic independent of today's day number.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, 1);
        assertEquals(Util.capitalize(Util.MONTH_FORMATTER.format(cal.getTime())), text(activity, R.id.month));
        shadowOf(activity).clickMenuItem(R.id.prev);
        shadowOf(activity).clickMenuItem(R.id.prev);
        // One step forward and two back lands one month before the current one, hence −2 from the
        // calendar already moved forward.
        cal.add(Calendar.MONTH, -2);
        assertEquals(Util.capitalize(Util.MONTH_FORMATTER.format(cal.getTime())), text(activity, R.id.month));
        // "current" is still this month after a visit to the Today page
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // After leaving and re-entering the month page, this item must still return to today's
        // month, not to the month last shown.
        shadowOf(activity).clickMenuItem(R.id.current_month);
        assertEquals(Util.capitalize(Util.MONTH_FORMATTER.format(new Date())), text(activity, R.id.month));
    }

    @Test
    public void chosenCityReplacesTheShownOneOnBothPages() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.cityLayout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class, started.intent).setup().get();
        ListView list = (ListView) choose.findViewById(android.R.id.list);
        EditText filter = (EditText) choose.findViewById(R.id.filterTv);
        // Six entries are listed before any filter; the title set after the first pick shows they
        // are countries.
        assertEquals(6, list.getAdapter().getCount());

        filter.setText("ca");
        // "ca" leaves one row; clicking it opens Canada's cities, two of them, and "ot" then
        // leaves Ottawa alone.
        assertEquals(1, list.getAdapter().getCount());
        // A null view is enough, since only the position selects the entry.
        list.performItemClick(null, 0, 0);
        assertEquals("Canada", choose.getSupportActionBar().getTitle());
        assertEquals(2, list.getAdapter().getCount());
        filter.setText("ot");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chooser was built as a separate activity, so its result is handed back to the main
        // activity by hand through its shadow.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("Ottawa", text(activity, R.id.city));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("Ottawa", activity.getSupportActionBar().getTitle());
        // and it is the city of the next start
        assertEquals("Ottawa", text(launch(), R.id.city));
    }

    @Test
    public void refreshShowsProgressWhileTheCityIsFresh() throws Exception {
        final MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.city);
        // Checked right after the click, before the background refresh ends; the wait below then
        // expects the bar to be gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void settingsChangeTheTimes() throws Exception {
        final MainActivity activity = launch();
        final String fajr = text(activity, R.id.fajr);
        shadowOf(activity).clickMenuItem(R.id.settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                nextStarted(activity, SettingsActivity.class)).setup().get();
        ((Spinner) settings.findViewById(R.id.calculationMethod)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.timeFormat)).setSelection(1);
        // Runs the spinners' queued selection callbacks so the new method and format are saved
        // before the resume.
        ShadowLooper.idleMainLooper();

        // Pausing and resuming makes the activity reload with the saved settings.
        controller.pause().resume();
        waitFor(() -> !fajr.equals(text(activity, R.id.fajr)));
        assertTrue(text(activity, R.id.fajr).matches("\\d\\d:\\d\\d am"));
        // minuteOf turns each time into minutes of the day, so the new method must give an earlier
        // Fajr than the default.
        assertTrue(TestUtil.minuteOf(text(activity, R.id.fajr)) < TestUtil.minuteOf(fajr));
        assertTrue(text(activity, R.id.asr).endsWith("pm"));
        // the change is taken by one reload: offline, the page keeps its city
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, this resume must start no other activity.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void hijriDatePreferenceShowsTheArabicDate() throws Exception {
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((CheckBoxPreference) prefs.findPreference("date_format")).setChecked(true);

        // at night, after the last prayer, the Hijri day has already begun
        for (int minute : new int[]{3 * 60, 23 * 60 + 30}) {
            // Two clock settings: 3 × 60 = 180 (03:00) and 23 × 60 + 30 = 1410 (23:30).
            clockAt(minute);
            MainActivity activity = launch();
            // Integer division gives 180 / 1380 = 0 and 1410 / 1380 = 1, so at 23:30 the expected
            // Hijri date is one day ahead.
            HijrahDate hijri = HijrahDate.now().plus(minute / (23 * 60), ChronoUnit.DAYS);
            // The month names array is zero-based while MONTH_OF_YEAR starts at 1, hence the −1.
            String month = activity.getResources().getStringArray(R.array.hijri_months)[hijri.get(ChronoField.MONTH_OF_YEAR) - 1];
            String expected = ArabicUtilities.reshape(hijri.get(ChronoField.DAY_OF_MONTH) + " " + month + ", "
                    + hijri.get(ChronoField.YEAR) + " " + activity.getString(R.string.anno_hegirae));
            assertEquals(expected, text(activity, R.id.date));
            // The expected text must contain a character from the Arabic presentation forms block,
            // which shows reshaping took effect.
            assertTrue(expected.contains("\uFEEB"));
        }
    }

    @Test
    public void shareSendsTheDayAsAnImage() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.share);
        // Sharing starts a chooser; the send intent itself sits in the chooser's EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Paris"));
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(Util.MARKET_URL));
        // The attached image file must exist and be non-empty.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void rateDialogComesOnTheFifthLaunchOrAfterThreeDays() throws Exception {
        // Five launches in a row: launches 1 to 4 show no rate dialog and launch 5 does.
        for (int i = 1; i <= 5; i++) {
            // Reset on every round so the latest dialog belongs to this launch only.
            ShadowDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(i == 5, ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        }
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button starts the market page through the application, not the activity, so
        // it is read from the application's shadow.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.app.salattimes", market.getDataString());

        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("AppRaterSalatTimes", 0);
        // Clearing the rater's store resets the launch count, and an install date 4 × 86,400,000
        // ms back makes the time rule alone bring the dialog on the next launch.
        rater.edit().clear().putLong("SalatTimes_install_date", System.currentTimeMillis() - 4 * 86400000L).commit();
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        MainActivity activity = launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Reads the counter before any screen is opened, so only the increase is checked.
        int ads = prefs.getInt(UtilAds.AD_COUNTER_KEY, 0);

        shadowOf(activity).clickMenuItem(R.id.qibla);
        QiblaActivity qibla = Robolectric.buildActivity(QiblaActivity.class, nextStarted(activity, QiblaActivity.class)).setup().get();
        assertEquals("Paris", text(qibla, R.id.qiblaCity));
        // 119° is the direction the Qibla screen computes for the default city.
        assertEquals("119° from true north", text(qibla, R.id.qiblaDirection));

        shadowOf(activity).clickMenuItem(R.id.help);
        Robolectric.buildActivity(HelpActivity.class, nextStarted(activity, HelpActivity.class)).setup();
        shadowOf(activity).clickMenuItem(R.id.prefs);
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class,
                nextStarted(activity, PreferencesActivity.class)).setup().get();
        assertTrue(preferences.findPreference("first_city") instanceof CheckBoxPreference);
        shadowOf(activity).clickMenuItem(R.id.settings);
        // The settings screen is only checked as started, not built.
        nextStarted(activity, SettingsActivity.class);
        // Each screen shown counts towards the interstitial ad
        assertEquals(ads + 3, prefs.getInt(UtilAds.AD_COUNTER_KEY, 0));
    }
}
