package com.torbedor.iReader.voice.media;

/** Play states of the audiobook player. */
public class PlayerState {
    public static final int IDLE = 0;
    public static final int PREPARING = 1;
    public static final int PLAYING = 3;
    public static final int PAUSED = 4;
}
