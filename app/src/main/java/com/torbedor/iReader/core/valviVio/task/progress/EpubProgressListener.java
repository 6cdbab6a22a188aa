package com.torbedor.iReader.core.valviVio.task.progress;

/** Hears the progress of a chapter download; finish once all its chapters arrived. */
public interface EpubProgressListener {
    void onEventProgress(EpubProgressInfo info, boolean finish);
}
