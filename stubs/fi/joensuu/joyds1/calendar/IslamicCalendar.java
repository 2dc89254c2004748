// Stand-in for fi.joensuu.joyds1.calendar.IslamicCalendar (the joyds1 calendar library); only what the app calls.
package fi.joensuu.joyds1.calendar;

import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

/**
 * A Hijri date, held as a java.time HijrahDate (the Umm al-Qura calendar of the JDK). The
 * constructor takes today's date in the default time zone.
 */
public class IslamicCalendar extends Calendar {

    private HijrahDate date;

    public IslamicCalendar() {
        date = HijrahDate.now();
    }

    @Override
    public int getDay() {
        return date.get(ChronoField.DAY_OF_MONTH);
    }

    @Override
    public int getMonth() {
        return date.get(ChronoField.MONTH_OF_YEAR);
    }

    @Override
    public int getYear() {
        return date.get(ChronoField.YEAR);
    }

    @Override
    public void addDays(int days) {
        date = date.plus(days, ChronoUnit.DAYS);
    }
}
