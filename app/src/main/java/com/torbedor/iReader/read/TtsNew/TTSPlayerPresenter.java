package com.torbedor.iReader.read.TtsNew;

/** The read-aloud page's answer to the reading screen. */
public class TTSPlayerPresenter {
    /** The position read aloud, where the reading screen goes back to. */
    public static final String EXTRA_POSITION = "tts_position";
}
