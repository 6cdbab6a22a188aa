package com.torbedor.iReader.tools;

import java.util.Collection;

/**
 * String helpers, as one object (INSTANCE).
 */
public class StringUtils {

    public static final StringUtils INSTANCE = new StringUtils();

    private StringUtils() {
    }

    /** The items joined by split: "1,2,3". */
    public String appendSplit(String split, Collection<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (sb.length() > 0) {
                    sb.append(split);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }
}
