package com.torbedor.iReader.voice.media;

/** A player that gives way when another app takes the audio focus (AudioFocusManager). */
public interface IFocusPlayer {
    boolean isPlaying();

    void start();

    void pause();

    void stop();
}
