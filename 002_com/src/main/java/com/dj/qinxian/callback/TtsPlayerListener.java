/*
 * Listener for a TTS player that receives status, start and stop, speed, pitch and volume changes,
 * loaded voice names with ids, text and progress, and supplies voice names and languages on
 * request.
 */
package com.dj.qinxian.callback;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

public interface TtsPlayerListener {
    public void onStatusChanged(TTSStatus status);

    void onStart();

    void onStop();

    void onSpeedChanged(int speed);

    void onPitchChanged(int pitch);

    void onVolumeChanged(int volume);

    void onVoicesLoaded(String[] names, String[] ids);

    String[] getVoiceNames();

    String[] getLanguages();

    void onTextChanged(String text);

    void onProgressChanged(int progress);

}
