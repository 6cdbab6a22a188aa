/*
 * Orders WeightedItem objects by ascending weight, and separately issues increasing ids from a
 * shared static counter.
 */
package com.torbedor.iReader.voice.media;

import java.util.Comparator;

public class WeightComparator<I> implements Comparator<WeightedItem> {

    private static int lastId = 1;

    public static int nextId() {
        // The pre-increment makes the first call return 2.
        return ++lastId;
    }

    @Override
    public int compare(WeightedItem i1, WeightedItem i2) {
        return i1.getWeight() - i2.getWeight();
    }
}
