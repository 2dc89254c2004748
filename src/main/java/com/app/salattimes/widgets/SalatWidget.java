/*
 * Drives a home-screen widget showing today's prayer times for the current city. Enabling the
 * widget sets a repeating alarm that broadcasts SALAT_WIDGET_UPDATE; onReceive and onUpdate then
 * start UpdateService, which builds the views and pushes them to every widget instance.
 * buildUpdate reuses a city cached in static fields, or starts a background CurrentCityLoader when
 * the cache is missing, stale or a refresh is requested. The static LOADING flag keeps loads from
 * overlapping and updateWidget clears it; updateWidget also refills the cache.
 */
package com.app.salattimes.widgets;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.app.salattimes.R;
import com.app.salattimes.activities.MainActivity;
import com.app.salattimes.loaders.CurrentCityLoader;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;
import com.app.salattimes.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SalatWidget extends AppWidgetProvider {
    /**
     * The same string builds the alarm's broadcast and matches it in onReceive.
     */
    public static final String SALAT_WIDGET_UPDATE = "com.app.salattimes.widgets.SalatWidget.SALAT_WIDGET_UPDATE";
    private static final int OUT_OF_DATE = 15; // 15 minutes
    /**
     * Cache shared by every widget update; static, so it lasts only as long as the process.
     */
    private static City lastCity;
    private static Date lastUpdate;
    /**
     * Index i of each array matches index i of the list from Util.getPrayerTimes, fajr through
     * isha.
     */
    private static int[] prayersId = {R.id.fajr, R.id.sunrise, R.id.dhuhr, R.id.asr, R.id.maghrib, R.id.isha};
    private static int[] prayersLblId = {R.id.fajrLbl, R.id.sunriseLbl, R.id.dhuhrLbl, R.id.asrLbl, R.id.maghribLbl,
            R.id.ishaLbl};
    public static boolean FORCE_REFRESH = false;

    /**
     * Same action and request code 0 each time, so onDisabled gets a PendingIntent matching the
     * one the alarm holds and can cancel it; FLAG_UPDATE_CURRENT reuses that entry.
     */
    private PendingIntent createUpdateIntent(Context context) {
        Intent intent = new Intent(SALAT_WIDGET_UPDATE);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createUpdateIntent(context);
        manager.cancel(pendingIntent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createUpdateIntent(context);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 1);

        // Fires every 1000 ms starting one second ahead; RTC does not wake a sleeping device, so
        // ticks wait until it wakes.
        manager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 1000, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Other actions, including the system's widget update broadcast, are handled by super,
        // which calls onUpdate.
        if (SALAT_WIDGET_UPDATE.equals(action)) {
            // Force update
            Intent updateIntent = new Intent(context, UpdateService.class);
            context.startService(updateIntent);
        }
    }

    public static class UpdateService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onStart(Intent intent, int startId) {
            // Every tick rebuilds the full view set, so the click target is set again each time.
            RemoteViews updateViews = buildUpdate(this);
            Intent intentToLaunch = new Intent(this, MainActivity.class);
            PendingIntent pending = PendingIntent.getActivity(this, 0, intentToLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.salatTimesWidget, pending);
            // Targeting the provider's ComponentName updates all placed instances with the same
            // views.
            ComponentName thisWidget = new ComponentName(this, SalatWidget.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            manager.updateAppWidget(thisWidget, updateViews);
        }

        private RemoteViews buildUpdate(Context context) {
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.salat_widget);

            // Reloads when no city is cached, the cache is older than OUT_OF_DATE, or a refresh
            // was requested. FORCE_REFRESH is cleared when a load can start, so one request
            // triggers one reload, even when it comes while another load runs.
            if (lastCity == null || Util.isLastUpdateOutOfDate(lastUpdate, OUT_OF_DATE) || FORCE_REFRESH) {
                if (!LOADING) {
                    FORCE_REFRESH = false;
                }
                // The views go to the loader in mode 3 (widget); until it ends, the cached city's
                // times are shown.
                loadCurrentCity(context, updateViews, 3);
                if (lastCity != null) {
                    updateWidget(context, updateViews, lastCity);
                }
            } else {
                updateWidget(context, updateViews, lastCity);
            }

            return updateViews;
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, UpdateService.class);
        context.startService(intent);
    }

    public static void updateWidget(Context context, RemoteViews contentView, City city) {
        // Cleared on every call, including the one buildUpdate makes right after starting a load.
        LOADING = false;
        if (city != null) {
            lastUpdate = new Date();
            lastCity = city;
            // Now is stamped on the city so the date line and the times below are for today.
            city.setCurrentDate(new Date());
            contentView.setTextViewText(R.id.date, Util.formatDate(city.getCurrentDate()));

            // Fix DST:
            Calendar cal = Calendar.getInstance();
            cal.setTime(city.getCurrentDate());
            // The city's location is swapped for a copy with the real time zone just long enough
            // to fix DST and compute the times, then restored below so the cached city keeps its
            // stored location.
            GeoLocation origLocation = city.getLocation();
            GeoLocation realTzLocation = origLocation != null ? origLocation.copyWithRealTz() : null;
            if (realTzLocation != null) {
                city.setLocation(realTzLocation);
                Util.fixDstForCity(context, city, cal);
            }

            ArrayList<String> prayerTimes = Util.getPrayerTimes(context, city);
            Util.getIndexNextPrayer(city, prayerTimes);

            // Reset original tz field
            if (origLocation != null) {
                city.setLocation(origLocation);
            }

            // A density of 1 or less (mdpi or lower) gets 12 dp text on both times and labels.
            float logicalDensity = context.getResources().getDisplayMetrics().density;

            // Assumes the list holds at least six times; fewer would throw at get(i).
            for (int i = 0; i < prayersId.length; i++) {
                contentView.setTextViewText(prayersId[i], prayerTimes.get(i));

                // Small device screen, decrease font sizes
                if (logicalDensity <= 1f) {
                    contentView.setFloat(prayersId[i], "setTextSize", Util.dpiToPixels(context, 12f));
                    contentView.setFloat(prayersLblId[i], "setTextSize", Util.dpiToPixels(context, 12f));
                }
            }
        }
    }

    /**
     * True from the moment a load starts until updateWidget runs; loadCurrentCity does nothing
     * while it is set.
     */
    public static boolean LOADING = false;

    @SuppressLint("NewApi")
    private static void loadCurrentCity(Context context, RemoteViews updateViews, int mode) {
        if (!LOADING) {
            // Load current position, then update the city in the background
            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // May yield no provider or no last fix; the loader then receives null.
            String locationProvider = Util.getBestProviderForLocation(mLocationManager, criteria, true);
            Location lastKnownLocation = locationProvider != null ? mLocationManager.getLastKnownLocation(locationProvider)
                    : null;
            LOADING = true;
            CurrentCityLoader currentCityLoader = new CurrentCityLoader(context, mode);
            currentCityLoader.setRemoteViews(updateViews);
            // From Honeycomb on, execute runs tasks one at a time on a shared serial executor, so
            // the thread pool is picked to avoid waiting behind other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                currentCityLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastKnownLocation);
            } else {
                currentCityLoader.execute(lastKnownLocation);
            }
        }
    }

}
