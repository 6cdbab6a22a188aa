/*
 * Joins the strings of a list with a delimiter, skipping null and empty items so no doubled,
 * leading or trailing delimiter appears.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import java.util.List;

public class StringListJoiner {

    public static String join(String delimiter, List<String> list) {
        StringBuilder result = new StringBuilder();

        boolean isEmpty = true;
        for (String str : list) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            // A delimiter goes before each kept item except the first: ["a", "", "b"] with ","
            // gives "a,b", and an empty list gives "".
            if (!isEmpty) {
                result.append(delimiter);
            }
            result.append(str);
            isEmpty = false;
        }
        return result.toString();


    }
}
