package com.torbedor.iReader.tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Set operations on lists.
 */
public class CollectionUtil {

    /** The items of all that are not in some (all of them when some is null), in all's order. */
    public static <T> List<T> getDifferent(List<T> all, List<T> some) {
        List<T> result = new ArrayList<>();
        if (all == null) {
            return result;
        }
        HashSet<T> exclude = some == null ? new HashSet<T>() : new HashSet<>(some);
        for (T item : all) {
            if (!exclude.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
