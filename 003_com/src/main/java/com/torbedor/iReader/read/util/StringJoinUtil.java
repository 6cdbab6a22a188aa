/*
 * Joins a list of strings with a separator and leaves out null and empty entries.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import java.util.List;

public class StringJoinUtil {
    public static String joinNonEmpty( String separator, List<String> strings) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;

        for (String string : strings) {
            if (TextUtils.isEmpty(string)) continue;
            // The separator goes before every kept entry except the first. So ["a", "", "b"] with
            // "," gives "a,b", and a list with no non-empty entries gives "".
            if (!first) {
                builder.append(separator);
            }
            builder.append(string);
            if (first) {
                first = false;
            }
        }

        return builder.toString();
    }

}
