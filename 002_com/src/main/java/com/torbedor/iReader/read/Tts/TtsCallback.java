/*
 * Defines the callbacks through which a TTS engine reports status changes, seeks, start, spoken
 * ranges, pause, resume, stop and error codes.
 */
package com.torbedor.iReader.read.Tts;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

public interface TtsCallback {

    public void onStatusChanged(TTSStatus status);

    public void onSeek(int position);

    public void onStart();

    public void onSpeakRange(int... intValues);

    public void onPause();

    public void onResume();

    public void onStop();

    public void onError(int code);
}
