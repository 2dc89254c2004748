package com.app.salattimes;

import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Helpers for the tests: waiting for the app's background tasks, and setting the device's clock.
 */
public class TestUtil {

    /**
     * Runs the main looper until the condition holds, for 20 s at most.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Gives the device a time zone in which it is now the given minute of the day.
     */
    public static void clockAt(int minuteOfDay) {
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        int offset = (int) (((minuteOfDay - utcMinute) % 1440 + 1440 + 720) % 1440 - 720);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    public static int minuteOf(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }
}
