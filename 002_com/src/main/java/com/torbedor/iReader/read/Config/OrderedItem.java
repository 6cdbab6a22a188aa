package com.torbedor.iReader.read.Config;

/**
 * Sorts ascending by order. Items with equal order compare as equal.
 */
public class OrderedItem implements Comparable<OrderedItem> {

    public String key;
    public String label;
    public int order;
    public boolean selected;
    public String thumbPath;

    @Override
    public int compareTo(OrderedItem other) {
        return this.order - other.order;
    }

}
