/*
 * Formats and parses yyyyMMdd date strings through one SimpleDateFormat per thread.
 */
package com.torbedor.iReader.sign;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignDateFormat {


    private static final String DATE_PATTERN = "yyyyMMdd";

    /**
     * SimpleDateFormat is not thread-safe, so getFormat lazily creates a separate instance for
     * each thread and reuses it.
     */
    private static ThreadLocal<DateFormat> formatHolder = new ThreadLocal<>();

    public static Date parse2(String dateString) throws ParseException {
        return getFormat().parse(dateString);
    }

    public static DateFormat getFormat() {
        DateFormat format = formatHolder.get();
        if (format == null) {
            format = new SimpleDateFormat(DATE_PATTERN);
            formatHolder.set(format);
        }
        return format;
    }

    public static String format2(Date date) {
        return getFormat().format(date);
    }
}
