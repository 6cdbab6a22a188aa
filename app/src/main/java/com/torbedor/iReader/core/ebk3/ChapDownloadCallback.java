package com.torbedor.iReader.core.ebk3;

/** Hears the progress of a chapter download; success once it ended well. */
public interface ChapDownloadCallback {
    void onEventProgress(ChapDownloadEvent event, boolean success);
}
