/*
 * Runs SalatWidget and the city suggestions under Robolectric. The widget test creates a widget
 * through the shadow manager. It then drives each started UpdateService by hand, waits for the
 * static LOADING flag to drop, and broadcasts SALAT_WIDGET_UPDATE. It repeats this until the isha
 * view has text, 20 rounds at most. The ProviderUpdates shadow makes provider-wide updates visible
 * through getViewFor. The suggestion test filters "ma" and checks the first and third of exactly
 * three results.
 */
package com.app.salattimes;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.app.salattimes.locations.CityAutoCompleteAdapter;
import com.app.salattimes.locations.Locations;
import com.app.salattimes.widgets.SalatWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import static com.app.salattimes.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget, and the city suggestions that Locations serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest {

    /**
     * The host's widget manager lacks the update by provider that SalatWidget uses: it is handed on
     * to the update by widget ids.
     */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Every widget id registered for the provider receives the same views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetShowsTheDayTimes() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Both tests first poll, through waitFor, for up to 20 s until Locations can answer for a
        // known city.
        waitFor(() -> !Locations.getLocations("Paris").isEmpty());
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SalatWidget.class, R.layout.salat_widget);
        // The provider's update, then the ticks of its alarm, each run UpdateService
        for (int i = 0; i < 20 && isha(app, id).length() == 0; i++) {
            // If no service was started, started is null, and the next line stops with a
            // NullPointerException instead of an assertion message.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(SalatWidget.UpdateService.class.getName(), started.getComponent().getClassName());
            // The service is created and given one start command, with flags 0 and start id 1, as
            // the system would do for the intent.
            Robolectric.buildService(SalatWidget.UpdateService.class, started).create().startCommand(0, 1);
            // LOADING is a static flag, so the test waits on it rather than on the views.
            waitFor(() -> !SalatWidget.LOADING);
            // The broadcast, then idling the main looper, lets the widget react, so the next round
            // can find the next started service.
            app.sendBroadcast(new Intent(SalatWidget.SALAT_WIDGET_UPDATE));
            ShadowLooper.idleMainLooper();
        }
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        // These are the same six time views StartApp checks; each must hold a "HH:MM" value.
        for (int time : new int[]{R.id.fajr, R.id.sunrise, R.id.dhuhr, R.id.asr, R.id.maghrib, R.id.isha}) {
            assertTrue(((TextView) widget.findViewById(time)).getText().toString().matches("\\d\\d:\\d\\d"));
        }
    }

    private static CharSequence isha(Application app, int id) {
        // The widget's view is looked up again on each call, so the loop sees each new update. It
        // stays empty until an update has filled it.
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.isha)).getText();
    }

    @Test
    public void suggestionsFollowTheTypedPrefix() throws Exception {
        waitFor(() -> !Locations.getLocations("Paris").isEmpty());
        final CityAutoCompleteAdapter adapter = new CityAutoCompleteAdapter(RuntimeEnvironment.getApplication(), R.layout.row_choose);
        // Filtering runs off the calling thread, so the count is polled instead of read at once.
        adapter.getFilter().filter("ma");
        waitFor(() -> adapter.getCount() == 3);
        assertEquals("Makkah, Saudi Arabia", adapter.getItem(0));
        assertEquals("Marseille, France", adapter.getItem(2));
    }
}
