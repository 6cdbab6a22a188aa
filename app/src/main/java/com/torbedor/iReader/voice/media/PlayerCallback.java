package com.torbedor.iReader.voice.media;

/** What FocusAacPlayer reports to the audiobook manager. */
public interface PlayerCallback {
    void onDurationChanged(int duration);

    /** A PlayerState value. */
    void onPlayStateChanged(int state);

    /** Percent of the source downloaded. */
    void onBufferProgress(int percent);

    void onPlayError(Exception e);

    /** completed is false when only a guide sound ended. */
    void onCompletion(boolean completed);

    void onProgressChanged(int percent, int position, int duration);
}
