/*
 * Callback contract for speech playback: lifecycle, status change, error code, chapter position
 * and speed events.
 */
package com.torbedor.iReader.read.Tts;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

public interface TtsCallback {

    void onStart();

    void onPause();

    void onStop();

    void onFinish();

    void onStatusChanged(final TTSStatus status);

    void onError(final int code);

    void onChapterChanged(final int position);

    void onSpeedChanged(int... speed);

}
