/*
 * Formats and classifies epoch-millisecond times for display and reads contact event dates. The
 * instance methods are reached through a lazily created singleton but keep no state, so every call
 * reads the current clock, default time zone and locale afresh. getDateRange sorts a time against
 * local midnight, the format methods turn a time into locale text, and parseEventDate turns a
 * stored event string into a time plus a flag for whether it had a year.
 */
package net.bravidor.utils;

import android.text.format.DateUtils;
import android.util.Pair;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times of calls and contact events. Times are epoch milliseconds in the default time
 * zone, call durations seconds. Contact event dates are stored as "yyyy-MM-dd", or "--MM-dd"
 * when the year is not known.
 */
public class TimeUtils {

    /** How far back a date lies: today, within the last year, or earlier. */
    public enum DateRange {
        TODAY, LAST_YEAR, OLDER
    }

    /** Date styles, as the java.text.DateFormat styles of the same names. */
    public enum DateStyle {
        SHORT, MEDIUM
    }

    private static TimeUtils instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances; the instance is
     * never reset.
     */
    public static synchronized TimeUtils getInstance() {
        if (instance == null) {
            instance = new TimeUtils();
        }
        return instance;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * "MM:SS", or "H:MM:SS" from one hour on.
     */
    public static String formatDuration(long seconds) {
        // formatElapsedTime takes seconds, not milliseconds: 65 gives 01:05 and 3725 gives
        // 1:02:05.
        return DateUtils.formatElapsedTime(seconds);
    }

    public DateRange getDateRange(long date) {
        // Truncates now to local midnight; TODAY covers any time from then on, including future
        // times.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (date >= c.getTimeInMillis()) {
            return DateRange.TODAY;
        }
        // Moves the boundary to the same midnight one year back, so a time 300 days ago is
        // LAST_YEAR and one 400 days ago is OLDER.
        c.add(Calendar.YEAR, -1);
        return date >= c.getTimeInMillis() ? DateRange.LAST_YEAR : DateRange.OLDER;
    }

    public boolean isRecent(DateRange range) {
        return range == DateRange.TODAY;
    }

    /**
     * The time of day, "HH:mm" or "h:mm a".
     */
    public String formatDate(long date, boolean is24Hour) {
        // A fresh formatter per call shares no state between calls; 14:05 stays 14:05 with
        // is24Hour and becomes 2:05 PM without, the marker text following the default locale.
        return new SimpleDateFormat(is24Hour ? "HH:mm" : "h:mm a", Locale.getDefault()).format(new Date(date));
    }

    public String formatDate(long date, DateStyle style) {
        // Any style other than MEDIUM, including null, falls back to SHORT.
        return DateFormat.getDateInstance(style == DateStyle.MEDIUM ? DateFormat.MEDIUM : DateFormat.SHORT).format(new Date(date));
    }

    /**
     * The time of day in the locale's short style.
     */
    public String formatTime(long date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date));
    }

    /**
     * The date with the month written out and the year.
     */
    public String formatFullDate(Long date) {
        return DateFormat.getDateInstance(DateFormat.LONG).format(new Date(date));
    }

    /**
     * Day and month, without the year.
     */
    public String formatShortDate(Long date) {
        // getBestDateTimePattern orders the skeleton for the locale, month before day in English
        // and day before month in many others, always keeping the full month name.
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMd");
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(date));
    }

    /**
     * Whole years from the date to today.
     */
    public String formatAge(long date) {
        // Compares calendar fields in the default time zone: for a birth on day 15 of a month,
        // today on day 14 of that month gives one less than the year difference, day 15 the full
        // difference; a future date gives a negative age.
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(date);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < from.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == from.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(age);
    }

    /**
     * Parses a contact event date. first is the date (a year-less date falls in the current year)
     * or null when the value cannot be read; second tells whether the value has a year.
     */
    public Pair<Long, Boolean> parseEventDate(String value) {
        if (value != null) {
            value = value.trim();
            final boolean hasYear = !value.startsWith("--");
            // A year-less date is read in a leap year, so that --02-29 is valid.
            SimpleDateFormat format = new SimpleDateFormat(hasYear ? "yyyy-MM-dd" : "yyyy--MM-dd", Locale.US);
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over, so they reach the catch and give (null, false).
            format.setLenient(false);
            try {
                // Prefixing a year makes the value match yyyy--MM-dd: "--03-05" is read as
                // "2000--03-05".
                Date date = format.parse(hasYear ? value : "2000" + value);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                if (!hasYear) {
                    // Only the year is replaced; the parsed month, day and midnight time are kept.
                    c.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                }
                return Pair.create(c.getTimeInMillis(), hasYear);
            } catch (ParseException ignored) {
            }
        }
        return Pair.create(null, false);
    }

    /**
     * The same as parseEventDate.
     */
    public Pair<Long, Boolean> parseDate(String value) {
        return parseEventDate(value);
    }
}
