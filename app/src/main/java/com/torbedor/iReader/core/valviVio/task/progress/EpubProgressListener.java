package com.torbedor.iReader.core.valviVio.task.progress;

/** Hears the progress of a chapter download; finish once it has ended. */
public interface EpubProgressListener {
    void onEventProgress(EpubProgressInfo info, boolean finish);
}
