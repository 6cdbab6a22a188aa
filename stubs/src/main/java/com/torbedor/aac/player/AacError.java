// Stands in for the native AAC audio player (com.torbedor.aac.player), a device library that is not
// rebuilt: a playback failure and its kind.
package com.torbedor.aac.player;

public class AacError {
    public enum ErrorType {
        NET_CONNECT_FAIL,
        DRM_INVALID,
        NET_INTERRUPTION,
        DATA_BAD,
        FILE_NOT_FOUND,
        PLAYER_INIT_FAIL,
        READ_AT_CANCEL
    }

    public final ErrorType mErrorType;

    public AacError(ErrorType type) {
        mErrorType = type;
    }
}
