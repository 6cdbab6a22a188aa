/*
 * Callbacks through which a media engine reports state, progress, preparation, completion, error
 * codes and exceptions to its owner.
 */
package com.torbedor.iReader.voice.media;

public interface MediaPlayerListener {

    void onStateChanged(int state);

    void onProgress(int duration, int position, int buffer);

    void onPrepared(int duration);

    void onCompletion(boolean success);

    /**
     * 播放错误
     *
     * @param error
     *            错误码
     */
    void onError(int error);

    void onException(Exception e);
}
