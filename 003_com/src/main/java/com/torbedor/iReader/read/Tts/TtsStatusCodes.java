/*
 * Integer playback states: 0 means stopped and 1 means playing.
 */
package com.torbedor.iReader.read.Tts;

public class TtsStatusCodes {

    public static final int STATE_STOPPED = 0;

    public static final int STATE_PLAYING = 1;

}
