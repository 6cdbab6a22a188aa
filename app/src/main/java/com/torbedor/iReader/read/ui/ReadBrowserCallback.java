package com.torbedor.iReader.read.ui;

/** What the reading screen's host tells its page beyond a fragment's steps: day and night switched. */
public interface ReadBrowserCallback {
    void onNightChanged();
}
