/*
 * Starts MainActivity with a launcher intent through Robolectric's full setup, then polls until
 * the isha time view has text, for about 15 s at most. It then prints the action bar title, the
 * city, the date and one row per prayer. A row is marked "<- next" when its time's text colour
 * equals R.color.primary_text. Each time must read as two-digit "HH:MM".
 */
package com.app.salattimes;

import android.content.Intent;
import android.widget.TextView;

import com.app.salattimes.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app in its host, as the launcher does, and prints what the Today page shows.
 * Run it alone with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * NAMES and TIMES are parallel: index i pairs a label with its time view, so both need the
     * same order and length.
     */
    private static final int[] NAMES = {R.id.fajrLbl, R.id.sunriseLbl, R.id.dhuhrLbl, R.id.asrLbl, R.id.maghribLbl, R.id.ishaLbl};
    private static final int[] TIMES = {R.id.fajr, R.id.sunrise, R.id.dhuhr, R.id.asr, R.id.maghrib, R.id.isha};

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        TextView isha = (TextView) activity.findViewById(R.id.isha);
        // This waits up to 300 rounds of 50 ms, each followed by idling the main looper. If isha
        // never fills, the loop just ends and the assertion below fails on the empty text.
        for (int i = 0; i < 300 && isha.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The "next" row is found only by text colour, so it depends on the activity colouring
        // exactly that row with this resource.
        int next = activity.getResources().getColor(R.color.primary_text);
        System.out.println(activity.getSupportActionBar().getTitle());
        System.out.println(text(activity, R.id.city));
        System.out.println(text(activity, R.id.date));
        for (int i = 0; i < TIMES.length; i++) {
            TextView time = (TextView) activity.findViewById(TIMES[i]);
            System.out.println(String.format("%-8s %s%s", text(activity, NAMES[i]), time.getText(),
                    time.getCurrentTextColor() == next ? "  <- next" : ""));
            // A 12-hour value such as "01:52 pm", or a single-digit hour, fails this pattern.
            assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
