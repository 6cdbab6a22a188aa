package com.torbedor.iReader.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the forms the app stores and shows, and day boundaries in the phone's time zone.
 * "Now" is Util.getServerTimeOrPhoneTime().
 */
public class DATE {

    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static long getFixedTimeStamp() {
        return Util.getServerTimeOrPhoneTime();
    }

    public static long currDateLong() {
        return getFixedTimeStamp();
    }

    /**
     * Today as yyyyMMdd, the form AdUtil.getDate gives too: the listening-time records are dated
     * by either and checked with isSameDate.
     */
    public static String getDateYMD() {
        return getDateYMD(getFixedTimeStamp());
    }

    public static String getDateYMD(long time) {
        return format("yyyyMMdd", time);
    }

    public static String getDateYMDHM(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String getDateYMDHMS(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** The hour of the day, 0..23, without a leading zero (callers decode it). */
    public static String getDateH() {
        return format("H", getFixedTimeStamp());
    }

    /** Compares two yyyyMMdd dates: negative, 0 or positive. */
    public static int compareYMD(String date1, String date2) {
        return Integer.signum(String.valueOf(date1).compareTo(String.valueOf(date2)));
    }

    /** Whether a yyyyMMdd date is today. */
    public static boolean isSameDate(String date) {
        return getDateYMD().equals(date);
    }

    public static boolean isSameDayOfMillis(long time1, long time2) {
        return getDayBegin(time1) == getDayBegin(time2);
    }

    /** Midnight at the start of the day of time. */
    public static long getDayBegin(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long getDayBegin() {
        return getDayBegin(getFixedTimeStamp());
    }

    public static long getTodayStartTime() {
        return getDayBegin();
    }

    /** The last millisecond of today. */
    public static long getDayEnd() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getDayBegin());
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis() - 1;
    }

    /** Calendar days from the day of from to the day of to (0 on the same day). */
    public static int betweenDay(Date from, Date to) {
        return getOffsetDay(to.getTime(), from.getTime());
    }

    /** Calendar days from the day of earlier to the day of now: 0 today, 1 yesterday. */
    public static int getOffsetDay(long now, long earlier) {
        // Rounded, so that a daylight-saving hour does not change the count.
        return (int) Math.round((getDayBegin(now) - getDayBegin(earlier)) / (double) ONE_DAY);
    }
}
