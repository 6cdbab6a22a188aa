package com.torbedor.iReader.read.ui.chap;

/** Hears a row of the catalogue panel tapped or deleted: the row's data, the list it is in and its place. */
public interface ChapCallback {
    void onItemClick(Object data, Object target, int position);

    void onItemDelete(Object data, Object target, int position);
}
