/*
 * Turns two alarm broadcasts into service starts that work on a cached city kept in static fields.
 * Each service reuses that city while it is fresher than OUT_OF_DATE minutes and not forced;
 * otherwise it asks CurrentCityLoader to load it again on a background thread. The notification
 * and adhan paths compute today's times and check each prayer's preference and timing before
 * posting a notification. The adhan path also plays a sound with the single shared MediaPlayer.
 */
package com.app.salattimes.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.app.salattimes.R;
import com.app.salattimes.activities.MainActivity;
import com.app.salattimes.loaders.CurrentCityLoader;
import com.app.salattimes.model.City;
import com.app.salattimes.util.PrayTime;
import com.app.salattimes.util.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * Receives the alarms that NotificationActivity sets: NOTIF_UPDATE starts UpdateService, which
 * notifies DELAY_BEFORE_NOTIF minutes before each chosen prayer, and ADHAN_NOTIF_UPDATE starts
 * AdhanUpdateService, which plays the adhan at each chosen prayer.
 */
public class NotifPrayersReceiver extends BroadcastReceiver {
    /**
     * Action strings compared in onReceive; broadcasts with any other action are ignored.
     */
    public static final String NOTIF_UPDATE = "com.app.salattimes.services.NotifPrayersReceiver.NOTIF_UPDATE";
    public static final String ADHAN_NOTIF_UPDATE = "com.app.salattimes.services.NotifPrayersReceiver.ADHAN_NOTIF_UPDATE";
    /**
     * Age in minutes after which the kept city is loaded again.
     */
    private static final int OUT_OF_DATE = 15;
    /**
     * Notification and PendingIntent id for the adhan, so each adhan notification replaces the
     * last one; prayer notifications use the prayer index instead.
     */
    private static final int ADHAN_NOTIF_ID = 100;

    /**
     * Setting either flag to true makes the next start of its service reload the city; the service
     * clears the flag before loading.
     */
    public static boolean FORCE_REFRESH_NOTIF = false;
    public static boolean FORCE_REFRESH_ADHAN = false;

    /**
     * Process-wide cache; a null city or a stale timestamp makes the next service start load the
     * city again.
     */
    private static City notifCity, adhanCity;
    private static Date notifUpdate, adhanUpdate, lastAdhan;
    /**
     * The prayer time last notified, per prayer index, so that one time is notified once.
     */
    private static String[] notifiedTimes = new String[Util.SALAT_IDS.length];
    private static MediaPlayer mediaPlayer;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NOTIF_UPDATE.equals(intent.getAction())) {
            context.startService(new Intent(context, UpdateService.class));
        } else if (ADHAN_NOTIF_UPDATE.equals(intent.getAction())) {
            context.startService(new Intent(context, AdhanUpdateService.class));
        }
    }

    public static class UpdateService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onStart(Intent intent, int startId) {
            // This service passes mode 1 to the loader, while AdhanUpdateService passes 2.
            if (notifCity == null || Util.isLastUpdateOutOfDate(notifUpdate, OUT_OF_DATE) || FORCE_REFRESH_NOTIF) {
                FORCE_REFRESH_NOTIF = false;
                loadCurrentCity(this, 1);
            } else {
                manageNotifForCity(this, notifCity);
            }
        }
    }

    public static class AdhanUpdateService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onStart(Intent intent, int startId) {
            if (adhanCity == null || Util.isLastUpdateOutOfDate(adhanUpdate, OUT_OF_DATE) || FORCE_REFRESH_ADHAN) {
                FORCE_REFRESH_ADHAN = false;
                loadCurrentCity(this, 2);
            } else {
                manageAdhanForCity(this, adhanCity);
            }
        }
    }

    private static void loadCurrentCity(Context context, int mode) {
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // waiting on the serial default executor.
        new CurrentCityLoader(context, mode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                Util.getCurrentLocation(context));
    }

    /**
     * Notifies each prayer whose "notifFor_" preference is on and that is DELAY_BEFORE_NOTIF
     * minutes away.
     */
    public static void manageNotifForCity(Context context, City city) {
        // A null city changes nothing, not even the cache or its timestamp.
        if (city != null) {
            notifCity = city;
            notifUpdate = new Date();
            ArrayList<String> times = getTodayTimes(context, city);
            // Times and SALAT_IDS are matched by index, so the list must not be longer than
            // SALAT_IDS.
            for (int i = 0; i < times.size(); i++) {
                String prayer = context.getString(Util.SALAT_IDS[i]);
                String time = times.get(i);
                if (isEnabledAndDue(context, Util.NOTIF_KEY_PREFIX + prayer, time, false)
                        && !time.equals(notifiedTimes[i])) {
                    notifiedTimes[i] = time;
                    notify(context, i, prayer, time, new Intent(context, MainActivity.class));
                }
            }
        }
    }

    /**
     * Plays the adhan for a prayer whose "adhanFor_" preference is on and whose time has come,
     * once within DELAY_MIN_BETWEEN_ADHAN minutes.
     */
    public static void manageAdhanForCity(Context context, City city) {
        if (city != null) {
            adhanCity = city;
            adhanUpdate = new Date();
            ArrayList<String> times = getTodayTimes(context, city);
            for (int i = 0; i < times.size(); i++) {
                String prayer = context.getString(Util.SALAT_IDS[i]);
                String time = times.get(i);
                if (isEnabledAndDue(context, Util.ADHAN_KEY_PREFIX + prayer, time, true)
                        && Util.isLastUpdateOutOfDate(lastAdhan, Util.DELAY_MIN_BETWEEN_ADHAN)) {
                    lastAdhan = new Date();
                    // Any earlier player is stopped and released first, so that only one player
                    // exists.
                    stopAdhan();
                    mediaPlayer = MediaPlayer.create(context, R.raw.adhan);
                    mediaPlayer.start();
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra(Util.ADHAN_PARAM, true);
                    notify(context, ADHAN_NOTIF_ID, prayer, time, intent);
                }
            }
        }
    }

    public static boolean isMediaPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public static void stopAdhan() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // Releasing the player and setting it to null make isMediaPlaying false and make a
            // second stopAdhan do nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private static ArrayList<String> getTodayTimes(Context context, City city) {
        // Resets the city's date to now, so each call gets the current day's times.
        city.setCurrentDate(new Date());
        return Util.getPrayerTimes(context, city);
    }

    private static boolean isEnabledAndDue(Context context, String key, String time, boolean atTime) {
        // The prefixed preference defaults to off; the InvalidTime string, which PrayTime returns
        // for a time it cannot compute, never counts as due; atTime is passed on inverted.
        return Util.getPreferenceValue(key, false, context) && !PrayTime.InvalidTime.equals(time)
                && Util.isNextPrayerNow(time, !atTime);
    }

    private static void notify(Context context, int id, String prayer, String time, Intent intent) {
        // CLEAR_TOP gives a running MainActivity this intent, so that it reads its extras
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the id as the request code keeps each notification's PendingIntent separate, and
        // FLAG_UPDATE_CURRENT puts the new extras into one that already exists.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.prayer_soon).replace(Util.PRAYER_PATTERN, prayer)
                        .replace("#time#", time))
                .setContentIntent(pending)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification.
        manager.notify(id, builder.build());
    }
}
