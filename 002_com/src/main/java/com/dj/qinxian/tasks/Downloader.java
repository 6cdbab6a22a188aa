/*
 * Controls one download: range and header setup, start, pause, cancel or abort, a finished check,
 * and per-task extra values.
 */
package com.dj.qinxian.tasks;

import java.util.HashMap;

public interface Downloader {
    void cancel();

    void pause();

    void setRange(int start, int end);

    void setHeaders(HashMap<String, String> headers);

    boolean isFinished();

    void setExtras(HashMap<String, Object> extras);
    Object getExtra(String key);

    void abort();

    void start();
}
