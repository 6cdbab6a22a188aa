/*
 * Sorts PlayerListeners by ascending weight: weights 1 and 5 compare as -4, so the lighter
 * listener comes first.
 */
package com.torbedor.iReader.voice.media;

import java.util.Comparator;

public class WeightComparator<I> implements Comparator<PlayerListener> {
    /** 顺序  */
    private static int sequence;

    static {
        sequence = 1;
    }

    /**
     * Pre-increments a shared static counter that starts at 1, so the first call returns 2, then
     * 3, and so on.
     */
    public static int nextSequence() {
        return ++sequence;
    }

    @Override
    public int compare(PlayerListener playerListener, PlayerListener playerListener2) {
        return playerListener.getWeight() - playerListener2.getWeight();
    }
}
