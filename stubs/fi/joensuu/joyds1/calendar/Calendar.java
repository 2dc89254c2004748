// Stand-in for fi.joensuu.joyds1.calendar.Calendar (the joyds1 calendar library); only what the app calls.
package fi.joensuu.joyds1.calendar;

/** A date in some calendar. */
public abstract class Calendar {

    /** Day of the month, from 1. */
    public abstract int getDay();

    /** Month of the year, from 1. */
    public abstract int getMonth();

    public abstract int getYear();

    /** Moves the date by the given number of days, back when negative. */
    public abstract void addDays(int days);
}
