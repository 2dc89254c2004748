/*
 * Tests prayer alerts under Robolectric. check taps a prayer row in MainActivity and then a
 * checkbox row in the NotificationActivity it opens, which schedules a repeating alarm. clockFrom
 * moves the clock relative to that prayer's time in Paris. fire delivers the next scheduled alarm
 * and runs by hand the service the receiver starts. setUp waits for the city list, which Paris's
 * times need, and sets two static force flags. tearDown restores the default time zone and stops
 * any adhan so playback does not reach the next test.
 */
package com.app.salattimes;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.app.salattimes.activities.MainActivity;
import com.app.salattimes.activities.NotificationActivity;
import com.app.salattimes.locations.Locations;
import com.app.salattimes.model.City;
import com.app.salattimes.services.NotifPrayersReceiver;
import com.app.salattimes.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.TimeZone;

import static com.app.salattimes.TestUtil.clockAt;
import static com.app.salattimes.TestUtil.minuteOf;
import static com.app.salattimes.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A prayer's checkboxes set alarms whose broadcasts notify before the prayer or play the adhan.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final TimeZone timeZone = TimeZone.getDefault();
    private Application app;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !Locations.getLocations("Paris").isEmpty());
        // Static flags, set again before each test.
        NotifPrayersReceiver.FORCE_REFRESH_NOTIF = true;
        NotifPrayersReceiver.FORCE_REFRESH_ADHAN = true;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
        NotifPrayersReceiver.stopAdhan();
    }

    /**
     * Sets the device's clock at the given minutes from the prayer's time in the default city.
     */
    private void clockFrom(int prayer, int minutes) throws InterruptedException {
        // Waits out seconds 46 to 59, in 500 ms steps, so the steps that follow finish before the
        // minute rolls over.
        while (System.currentTimeMillis() / 1000 % 60 > 45) {
            Thread.sleep(500);
        }
        // The times are first read under the current clock; the second pass reads them again after
        // the clock was moved, so the final setting rests on times computed under the moved clock.
        for (int i = 0; i < 2; i++) {
            City paris = City.fromRawCity(Locations.getLocations("Paris").get(0), true);
            // For a Dhuhr of 13:45, minuteOf gives 825, and an offset of −5 sets the clock to
            // minute 820, 13:40.
            clockAt(minuteOf(Util.getPrayerTimes(app, paris).get(prayer)) + minutes);
        }
    }

    /**
     * Taps the prayer's row on the Today page, then the checkbox's row on the screen it opens.
     */
    private NotificationActivity check(int row, int layout) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(row).performClick();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Each click toggles the checkbox; a second click on the same row clears it and cancels
        // the alarm.
        screen.findViewById(layout).performClick();
        return screen;
    }

    /**
     * Fires the alarm as the host does, and runs the service that the receiver starts.
     */
    private void fire(Class<?> service) throws Exception {
        // Clears earlier notifications so the counts checked afterwards come from this firing
        // alone.
        notifications.cancelAll();
        // The alarm scheduled by check is the next one due, so firing it stands in for the
        // system's delivery.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // The shadow only records the started service, so it is created and given startCommand
        // (flags 0, start id 1) here.
        Robolectric.buildService(service.asSubclass(android.app.Service.class), started).create().startCommand(0, 1);
        // The sleep lets the service's background work finish; idling the main looper then runs
        // what it posted.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void notificationComesOnceFiveMinutesBeforeThePrayer() throws Exception {
        NotificationActivity screen = check(R.id.dhuhrLayout, R.id.notifLayout);
        // The notification alarm repeats every 30,000 ms, against 5,000 ms for the adhan alarm
        // below.
        assertEquals(30000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

        // Prayer index 2 is Dhuhr, the prayer whose row was checked and whose name the
        // notification text starts with.
        clockFrom(2, -5);
        fire(NotifPrayersReceiver.UpdateService.class);
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertTrue(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString()
                .startsWith("Dhuhr at "));
        // A second firing in the same minute must post nothing, so the notice comes once.
        fire(NotifPrayersReceiver.UpdateService.class);
        assertEquals(0, shadowOf(notifications).size());

        // Thirty minutes before is outside the notice window, so nothing is posted.
        clockFrom(2, -30);
        fire(NotifPrayersReceiver.UpdateService.class);
        assertEquals(0, shadowOf(notifications).size());

        screen.findViewById(R.id.notifLayout).performClick();
        // Unchecking removes the alarm, so none is left scheduled.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void adhanPlaysAtThePrayerAndIsStoppedFromTheApp() throws Exception {
        // Every media source reports 60,000 ms, so playback is still running when it is checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        check(R.id.asrLayout, R.id.adhanLayout);
        assertEquals(5000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

        // Index 3 is Asr, whose adhan row was checked; an offset of 0 sets the clock to the
        // prayer's minute.
        clockFrom(3, 0);
        fire(NotifPrayersReceiver.AdhanUpdateService.class);
        waitFor(NotifPrayersReceiver::isMediaPlaying);
        // The notification's content intent is what a tap opens; its saved intent starts the main
        // activity below.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        ShadowDialog.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Only the playing prayer's sound icon is visible; Fajr's is INVISIBLE, keeping its space.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.asrSound).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fajrSound).getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog must stop playback.
        ShadowLooper.idleMainLooper();
        assertFalse(NotifPrayersReceiver.isMediaPlaying());
    }
}
