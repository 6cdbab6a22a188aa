/*
 * Checked state of shelf items by position, plus which positions may be checked.
 */
package com.torbedor.iReader.bookshelf.ui;

public interface ShelfSelection
{
    boolean isItemCheckable(int pos);

    void setItemChecked(int pos, boolean value);

    boolean isItemChecked(int pos);

    int getCheckedCount();
}
