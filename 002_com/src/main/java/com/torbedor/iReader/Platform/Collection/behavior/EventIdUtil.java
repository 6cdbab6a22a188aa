/*
 * Holds the JSON key names used for upload settings and payload sections, and builds lookup keys
 * and time-based ids.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.annotation.SuppressLint;

import java.util.Calendar;
import java.util.Random;

public class EventIdUtil {

    public static final String KEY_UPLOAD_URL = "uploadUrl";

    public static final String KEY_UPLOAD_TIME = "uploadTime";

    public static final String KEY_RESERVE_DAYS = "reserveDays";

    public static final String KEY_DATA_POINTS = "dataPoints";

    public static final String KEY_NETWORK_TYPE = "networkType";

    public static final String KEY_MESSAGE_SIZE = "messageSize";

    public static final String KEY_DIAGNOSIS_DATA = "diagnosisDataDJ";

    public static final String KEY_SLAVE = "slave";

    public static final String KEY_MASTER = "master";

    public static final String KEY_STATIC_DATA = "staticData";

    public static final String KEY_LOGS_DATA = "logsData";

    /**
     * There is no separator between dataPoints and master, so buildKey("dp", "m", "s") gives
     * "dpm_s".
     */
    static String buildKey(String dataPoints, String master, String slave) {
        return dataPoints + master + "_" + slave;
    }

    /**
     * Unlike buildKey, this also puts an underscore after dataPoints: buildFullKey("wifi", "dp",
     * "m", "s") gives "wifidp_m_s".
     */
    static String buildFullKey(String networkType, String dataPoints, String master, String slave) {
        return networkType + dataPoints + "_" + master + "_" + slave;
    }

    @SuppressLint("DefaultLocale")
    static String generateId() {
        long timestamp = System.currentTimeMillis();
        Calendar currentCalendar = Calendar.getInstance();
        int year = currentCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1, so the first month prints as 01.
        int month = currentCalendar.get(Calendar.MONTH) + 1;
        int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = currentCalendar.get(Calendar.MINUTE);
        int second = currentCalendar.get(Calendar.SECOND);
        // The generator is seeded with the current millisecond, so two calls in the same
        // millisecond get the same six-digit suffix.
        int random = Math.abs(new Random(timestamp).nextInt()) % 1000000;

        // Yields 18 digits: two each for year modulo 100, month, day, hour, minute and second,
        // then the suffix zero-padded to six, so a suffix of 42 ends the id with 000042.
        return String.format("%02d%02d%02d%02d%02d%02d%06d", year % 100, month, day, hour, minute, second, random);
    }

}
