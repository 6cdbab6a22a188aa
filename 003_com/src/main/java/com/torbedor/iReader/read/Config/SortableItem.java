/*
 * Holds one selectable style entry that sorts by its sortOrder.
 */
package com.torbedor.iReader.read.Config;

public class SortableItem
        implements Comparable<SortableItem>
{
    public int sortOrder;
    public String styleKey;
    public String thumbPath;
    public String displayName;
    public boolean isSelected;
@Override
public int compareTo(SortableItem other) {
    // Ascending order: 2 sorts before 5 because 2 - 5 is negative.
    return this.sortOrder - other.sortOrder;
}
}
