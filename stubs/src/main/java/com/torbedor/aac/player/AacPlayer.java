// Stands in for the native AAC audio player (com.torbedor.aac.player), a device library that is not
// rebuilt: plays a local file or an http(s) address through Android's MediaPlayer. It cannot undo
// the store's DRM: a key handed with the source is kept, not applied, so only plain audio plays.
// States: 0 idle, 1 preparing, 3 playing, 4 paused, 5 stopped; prepare state 2 once prepared.
package com.torbedor.aac.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class AacPlayer {

    public interface OnPreparedListener {
        void onPrepared(AacPlayer mp);
    }

    public interface NetworkListener {
        void onPlayerStartWaitDownloadData(AacPlayer mp);

        void onPlayerStopWaitDownloadData(AacPlayer mp);

        void onPlayerDownloadingData(AacPlayer mp, int current, int total);

        void onPlayerDownloadSpeedChange(AacPlayer mp, int downSpeed);
    }

    public interface OnCompletionListener {
        void onCompletion(AacPlayer mp);
    }

    public interface OnProgressListener {
        void onPlayPositionChange(AacPlayer mp, int position);
    }

    public interface OnErrorListener {
        void onError(AacPlayer player, AacError error);
    }

    public interface OnloadingListener {
        void onloading();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Context context;
    private OnPreparedListener preparedListener;
    private NetworkListener networkListener;
    private OnCompletionListener completionListener;
    private OnProgressListener progressListener;
    private OnErrorListener errorListener;
    private OnloadingListener loadingListener;
    private int playMode;
    private int nextPlayMode;
    private float speed = 1f;
    private int pauseDelay;
    private int playState;
    private int prepareState;
    private float startAt;
    private boolean startWhenPrepared;
    private String source;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (playState == 3 && mediaPlayer != null) {
                if (progressListener != null) {
                    progressListener.onPlayPositionChange(AacPlayer.this, mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setNetWorkListener(NetworkListener l) {
        networkListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnProgressListener(OnProgressListener l) {
        progressListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnLoadingListener(OnloadingListener l) {
        loadingListener = l;
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setNextPlayMode(int mode) {
        nextPlayMode = mode;
    }

    public void setPauseDelay(int pauseDelay) {
        this.pauseDelay = pauseDelay;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer != null && prepareState == 2 && playState == 3) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /** 1: a local file, 2: a network address, 0: none. */
    public int getDataSourceType() {
        return source == null ? 0 : source.startsWith("http") ? 2 : 1;
    }

    /** Opens the source (a file path or http(s) address); key: the DRM key, which this player keeps unused. */
    public void setDataSource(String url, byte[] key) {
        release();
        source = url;
        if (!url.startsWith("http") && !new File(url).isFile()) {
            fail(AacError.ErrorType.FILE_NOT_FOUND);
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepareState = 2;
            if (startAt > 0) {
                mp.seekTo((int) (startAt * mp.getDuration()));
            }
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
            if (startWhenPrepared) {
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            playState = 5;
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(source.startsWith("http") ? AacError.ErrorType.NET_INTERRUPTION : AacError.ErrorType.DATA_BAD);
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
            prepareState = 1;
            playState = 1;
            if (loadingListener != null) {
                loadingListener.onloading();
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(url.startsWith("http") ? AacError.ErrorType.NET_CONNECT_FAIL : AacError.ErrorType.PLAYER_INIT_FAIL);
        }
    }

    private void fail(AacError.ErrorType type) {
        playState = 0;
        if (errorListener != null) {
            errorListener.onError(this, new AacError(type));
        }
    }

    /** Where to start, as a share of the length (0..1). */
    public void seekTo(float progress) {
        startAt = progress;
        if (mediaPlayer != null && prepareState == 2) {
            mediaPlayer.seekTo((int) (progress * mediaPlayer.getDuration()));
        }
    }

    /** Steps 15 seconds back (mode 0) or forward (other modes). */
    public void seekBy(int mode) {
        if (mediaPlayer != null && prepareState == 2) {
            int to = mediaPlayer.getCurrentPosition() + (mode == 0 ? -15000 : 15000);
            mediaPlayer.seekTo(Math.max(0, Math.min(to, mediaPlayer.getDuration())));
        }
    }

    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        if (prepareState != 2) {
            startWhenPrepared = true;
            return;
        }
        mediaPlayer.start();
        if (speed != 1f) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
        playState = 3;
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    public void pauseDelay() {
        startWhenPrepared = false;
        if (mediaPlayer != null && playState == 3) {
            mediaPlayer.pause();
            playState = 4;
        }
    }

    public void stop() {
        release();
        playMode = nextPlayMode;
    }

    public void stopDelay() {
        release();
    }

    private void release() {
        handler.removeCallbacks(ticker);
        startWhenPrepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playState = source == null ? 0 : 5;
        prepareState = 0;
    }

    public int getDuration() {
        return mediaPlayer != null && prepareState == 2 ? mediaPlayer.getDuration() : 0;
    }

    public int getPlayState() {
        return playState;
    }

    public int getPrepareSate() {
        return prepareState;
    }
}
