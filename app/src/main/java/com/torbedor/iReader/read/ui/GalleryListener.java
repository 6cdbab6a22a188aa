package com.torbedor.iReader.read.ui;

/** Told when the page's popup menu (GalleryPopup) shows, is dismissed or has an item chosen. */
public interface GalleryListener {
    void onShow();

    void onDismiss();

    void onSelect();
}
