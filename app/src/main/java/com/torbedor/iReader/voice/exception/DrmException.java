package com.torbedor.iReader.voice.exception;

import com.torbedor.aac.player.AacError;

/** A playback failure of the audiobook player, with the player's error. */
public class DrmException extends Exception {
    public final AacError error;

    public DrmException(String message, AacError error) {
        super(message);
        this.error = error;
    }
}
