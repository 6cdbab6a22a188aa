/*
 * Orders taskers by ascending weight using subtraction, and hands out ids from a shared static
 * counter whose first result is 2.
 */
package com.torbedor.iReader.voice.media;

import java.util.Comparator;

public class WeightComparator<I> implements Comparator<Tasker> {

    private static int idSeed = 1;

    public static int nextId() {
        return ++idSeed;
    }

    @Override
    public int compare(Tasker first, Tasker second) {
        return first.getWeight() - second.getWeight();
    }
}
