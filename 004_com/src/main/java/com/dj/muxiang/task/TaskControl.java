/*
 * Contract a task implements so it can be started, paused, cancelled and polled for completion,
 * with byte range, headers and extras set beforehand.
 */
package com.dj.muxiang.task;

import java.util.HashMap;

public interface TaskControl {
    void cancel();

    void cancelChannel();

    boolean isFinished();

    void setHeaders(HashMap<String, String> headers);

    Object getExtra(final String key);

    void setRange(final int startOffset, final int endOffset);

    void setExtras(HashMap<String, Object> extras);

    void pause();

    void start();
}
