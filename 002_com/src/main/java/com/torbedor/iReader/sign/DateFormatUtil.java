/*
 * Converts dates to and from eight-digit year-month-day strings, keeping one SimpleDateFormat per
 * thread because that class is not thread-safe.
 */
package com.torbedor.iReader.sign;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
    private static final String DATE_PATTERN = "yyyyMMdd";

    private static ThreadLocal<DateFormat> formatHolder = new ThreadLocal<>();

    public static DateFormat getFormat() {
        DateFormat format = formatHolder.get();
        // Each thread builds its formatter on first use and reuses it after that.
        if (format == null) {
            format = new SimpleDateFormat(DATE_PATTERN);
            formatHolder.set(format);
        }
        return format;
    }

    public static Date parseDate(String dateStr) throws ParseException {
        return getFormat().parse(dateStr);
    }

    public static String formatDate(Date date) {
        return getFormat().format(date);
    }

}
