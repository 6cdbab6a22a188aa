/*
 * Wraps one AacPlayer at a time and turns its events into PlayerCallback calls for progress,
 * buffering, errors, completion and play state. Each playInternal request posts to the main thread
 * and swaps in a fresh player: it stops or retires the old one, creates a new one, sets the
 * source, seeks and starts. The new player's settings come from the stored speed and pauseDelay.
 * When pauseDelay is nonzero, old players wait in retiredPlayers until the next prepare stops
 * them. Requests in mode 2 (playPath) suppress most listener callbacks and are reported as state
 * 0.
 */
package com.torbedor.iReader.voice.media;

import android.accounts.NetworkErrorException;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.dj.qinxian.R;
import com.torbedor.aac.player.AacError;
import com.torbedor.aac.player.AacPlayer;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.exception.DrmException;
import com.torbedor.iReader.voice.exception.MediaException;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FocusAacPlayer implements IFocusPlayer
{
    /**
     * The current player; playInternal replaces it on each request, so every other method acts on
     * the newest instance.
     */
    private AacPlayer player;
    private Handler   mainHandler;
    /**
     * Old players kept while their delayed stop runs; releaseRetired(false) keeps only the mode-2
     * entries, and releaseRetired(true) drops them all.
     */
    private ArrayList<AacPlayer> retiredPlayers = new ArrayList<AacPlayer>();
    private PowerManager.WakeLock wakeLock;
    /**
     * Codes set in this class: 0 stopped, 1 started but not yet prepared or seeking a network
     * source, 3 playing, 4 paused; isPlaying tests for 3.
     */
    private int playState = 0;
    private PlayerCallback callback;
    private AudioFocusManager    focusManager;
    private String httpUrl;
    private String filePath;
    private float speed = 1.0f;
    private float progress;
    private static final String TAG = "TingMediaPlayer";
    /**
     * Copied to each new player; when it is 0, playInternal stops the old player outright instead
     * of retiring it.
     */
    private int pauseDelay = 0;
    private boolean idle = true;
    /**
     * Mode of the latest playInternal call (0 from playSource or playWithBackup, 1 from playFast,
     * 2 from playPath); the error, completion, progress and download listeners return early when
     * it is 2.
     */
    private int playMode;

    private AacPlayer.OnPreparedListener preparedListener = new AacPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(AacPlayer mp)
        {
            // Once the new player is prepared, every retired player, including mode-2 ones, gets a
            // delayed stop on the main thread.
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    releaseRetired(true);
                }
            });
            callback.onDurationChanged(mp.getDuration());
            setState(3);
        }
    };

    /**
     * Any state requested while the current player is in mode 2 becomes 0, so callers see mode-2
     * playback as stopped.
     */
    private void setState(int playing)
    {
        if (player.getPlayMode() == 2)
            playing = 0;
        playState = playing;
        if (callback != null)
            callback.onPlayStateChanged(playState);
    }

    private AacPlayer.NetworkListener networkListener = new AacPlayer.NetworkListener()
    {
        @Override
        public void onPlayerStartWaitDownloadData(AacPlayer mp)
        {
        }

        @Override
        public void onPlayerStopWaitDownloadData(AacPlayer mp)
        {
        }

        @Override
        public void onPlayerDownloadingData(AacPlayer mp, int current, int total)
        {
            if (playMode == 2)
                return;
            // Percent downloaded, e.g. current 300 of total 1200 gives 25.
            int  buffer = current * 100 / total;
            callback.onBufferProgress(buffer);
        }

        @Override
        public void onPlayerDownloadSpeedChange(AacPlayer mp, int downSpeed)
        {
        }
    };

    private void createPlayer(int playMode)
    {
        player = new AacPlayer();
        player.setContext(IreaderApplication.getInstance());
        player.setOnPreparedListener(preparedListener);
        player.setNetWorkListener(networkListener);
        player.setOnCompletionListener(completionListener);
        player.setOnProgressListener(progressListener);
        player.setOnErrorListener(errorListener);
        player.setPlayMode(playMode);
        // The field this.playMode decides the speed, not the argument, so mode-2 requests always
        // play at speed 1 whatever the stored speed is.
        player.setSpeed(this.playMode == 2 ? 1 : speed);
        player.setPauseDelay(pauseDelay);
        player.setOnLoadingListener(loadingListener);
    }

    /**
     * Searches from the newest entry backwards and returns the first mode-2 player, or null if
     * there is none.
     */
    private AacPlayer findGuidePlayer()
    {
        for (int size = retiredPlayers.size() - 1; size >= 0; --size)
        {
            AacPlayer aacPlayer = retiredPlayers.get(size);
            if (aacPlayer.getPlayMode() == 2)
            {
                return aacPlayer;
            }
        }
        return null;
    }

    public FocusAacPlayer(PlayerCallback callback)
    {
        this.callback = callback;
        mainHandler = new Handler(Looper.getMainLooper());
        focusManager = new AudioFocusManager(this);
        // playMode is still 0 here, so the first player is a mode-0 one.
        createPlayer(playMode);
    }

    @Override
    public boolean isPlaying()
    {
        // Reads the cached playState, not the player's own state.
        return 3 == getPlayState();
    }

    @Override
    public void pause()
    {
        player.pauseDelay();
        setState(4);
        // The wrapper reports 4 in every case; if the player itself is in state 3 or 7 it stays in
        // place, otherwise stop() runs and the state ends at 0.
        if (player.getPlayState() == 3 || player.getPlayState() == 7)
        {
            return;
        }
        stop();
    }

    public boolean isNativePlaying()
    {
        try
        {
            // Reads AacPlayer's private mediaPlayer field through reflection, only in mode 2; any
            // Throwable is logged and the result is false.
            if (getPlayMode() == 2)
            {
                Field declaredField = AacPlayer.class.getDeclaredField("mediaPlayer");
                declaredField.setAccessible(true);
                Object object = declaredField.get(player);
                if (object instanceof MediaPlayer)
                    return ((MediaPlayer) object).isPlaying();
            }
        } catch (Throwable e)
        {
            LOG.e(e);
        }
        return false;
    }

    public void playSource(String path, String DES, float progress, boolean isStopDelay)
    {
        playInternal(path, DES, progress, 0, isStopDelay);
    }

    public void releaseRetired(boolean includeGuide)
    {
        // Walks backwards so that remove(size) does not shift entries not yet visited.
        for (int size = retiredPlayers.size() - 1; size >= 0; --size)
        {
            AacPlayer aacPlayer = retiredPlayers.get(size);
            if (includeGuide || aacPlayer.getPlayMode() != 2)
            {
                aacPlayer.stopDelay();
                retiredPlayers.remove(size);
            }
        }
    }

    public void stopDelayed()
    {
        idle = true;
        player.stopDelay();
    }

    public void playPath(String filePath, boolean isStopDealy)
    {
        if (filePath.startsWith("asset://"))
        {
            String av = filePath.substring(8);
            Util.copy(IreaderApplication.getInstance(), av, PATH.getWorkDir(), av);
            filePath = PATH.getWorkDir() + av;
        }
        playInternal(filePath, null, 0.0f, 2, isStopDealy);
    }

    public void setSpeed(float speed)
    {
        // Also stored so that players created later by createPlayer use the same speed.
        player.setSpeed(this.speed = speed);
    }

    public void seekToPosition(final float position)
    {
        seekInternal(position, "");
    }

    public void setPauseDelay(int pauseDelay)
    {
        this.pauseDelay = pauseDelay;
        player.setPauseDelay(pauseDelay);
    }

    public void clearListeners()
    {
        // The loading listener stays attached.
        player.setOnPreparedListener(null);
        player.setNetWorkListener(null);
        player.setOnProgressListener(null);
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
    }

    public void updateIdleState(boolean ttsGuide)
    {
        // idle becomes false only when ttsGuide is true, the current player is in mode 2, and its
        // state is neither 4 nor 5.
        idle = !ttsGuide || (getPlayMode() != 2 || player.getPlayState() == 4 || player.getPlayState() == 5);
    }

    public void seekBy(int mode)
    {
        player.seekBy(mode);
    }

    public void playFast(String filePath, float progress)
    {
        playInternal(filePath, null, progress, 1, true);
    }

    public void playWithBackup(String url, String DES, float progress)
    {
        playInternal(url, DES, progress, 0, true);
    }

    private AacPlayer.OnErrorListener errorListener = new AacPlayer.OnErrorListener()
    {
        @Override
        public void onError(AacPlayer player, AacError error)
        {
            if (playMode == 2)
                return;
            // Assigned directly rather than through setState, so no onPlayStateChanged fires; the
            // error type is mapped to an exception and passed to onPlayError.
            playState = 0;
            Exception e;
            switch (error.mErrorType)
            {
                case NET_CONNECT_FAIL:
                    e = new NetworkErrorException(APP.getString(R.string.online_net_error_tip));
                    break;
                case DRM_INVALID:
                    e = new DrmException("token内容有问题", error);
                    break;
                case NET_INTERRUPTION:
                    e = new NetworkErrorException(APP.getString(R.string.online_net_error_tip));
                    break;
                case DATA_BAD:
                    e = new DrmException("音频文件已损坏", error);
                    break;
                case FILE_NOT_FOUND:
                    e = new MediaException(APP.getString(R.string.online_net_error_tip), error);
                    break;
                case PLAYER_INIT_FAIL:
                    e = new MediaException("初始化播放器失败", error);
                    break;
                case READ_AT_CANCEL:
                    e = new MediaException(APP.getString(R.string.online_net_error_tip), error);
                    break;
                default:
                    e = new DrmException("未知错误", error);
                    break;
            }
            callback.onPlayError(e);
        }
    };

    /**
     * Get current data source type.
     *
     * @return int
     */
    public int getDataSourceType()
    {
        return player.getDataSourceType();
    }

    private AacPlayer.OnCompletionListener completionListener = new AacPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(AacPlayer mp)
        {
            if (playMode == 2)
                return;
            idle = true;
            playState = 0;
            // The finishing player counts as guide audio when it is in mode 2 and the current
            // player is not; the callback then receives completed=false.
            boolean isGuideComplete = mp != null && mp.getPlayMode() == 2 && player.getPlayMode() != 2;
            if (isGuideComplete)
                LOG.D("lyy", "onCompletion_" + mp.getPlayMode() + "__isGuideComplete:" + true);
            final boolean completed = !isGuideComplete;
            // On the main thread, a retired mode-2 player gets a delayed stop before completion is
            // reported.
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    AacPlayer go = findGuidePlayer();
                    if (go != null)
                        go.stopDelay();
                    callback.onCompletion(completed);
                }
            });
        }
    };

    public void markStopped()
    {
        setState(0);
    }

    public int getPlayState()
    {
        return playState;
    }

    @Override
    public void start()
    {
        // The start runs inside a runnable handed to PluginRely.tryAddGiveTempTTSDuration, so when
        // and whether it runs depends on that call.
        PluginRely.tryAddGiveTempTTSDuration(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    LOG.D("play_net_fast", "start");
                    if (VoicePlayerManager.getInstance().shouldSkipPlay(""))
                        return;
                    long currentTimeMills = System.currentTimeMillis();
                    player.start();
                    focusManager.requestFocus();
                    long delyTime = System.currentTimeMillis() - currentTimeMills;
                    reportCost("start", delyTime);
                    // If getPrepareSate returns 2 the state goes straight to 3; otherwise it is 1
                    // until preparedListener sets 3.
                    if (player.getPrepareSate() == 2)
                    {
                        setState(3);
                    } else
                    {
                        setState(1);
                    }
                } catch (Exception e)
                {
                    // Any exception during start is passed to CrashHandler.throwCustomCrash.
                    CrashHandler.throwCustomCrash("DJ_CRASH_听书播放失败", e);
                }
            }
        });
    }

    private void reportCost(final String position, final long delyTime)
    {
    }

    @Override
    public void stop()
    {
        idle = true;
        player.stopDelay();
        setState(0);
    }

    public boolean isPaused()
    {
        // A null player counts as paused.
        return player == null || 4 == player.getPlayState();
    }

    public float getProgress()
    {
        return this.progress;
    }

    public int getPlayMode()
    {
        return player.getPlayMode();
    }

    /**
     * Like start, the work is wrapped by tryAddGiveTempTTSDuration, and shouldSkipPlay with the
     * given id can cancel it.
     */
    public void seekInternal(final float position, final String id)
    {
        PluginRely.tryAddGiveTempTTSDuration(new Runnable()
        {
            @Override
            public void run()
            {
                if (VoicePlayerManager.getInstance().shouldSkipPlay(id))
                {
                    return;
                }
                // Only a network source reports state 1 while seeking; the state becomes 3 right
                // after the seek and restart.
                if (httpUrl != null)
                {
                    setState(1);
                }
                long currentTimeMills = System.currentTimeMillis();
                player.seekTo(position);
                player.start();
                focusManager.requestFocus();
                long delyTime = System.currentTimeMillis() - currentTimeMills;
                reportCost("seekTo", delyTime);
                setState(3);
            }
        });
    }

    /**
     * 播放内部方法,入口
     *
     * @param url              音频源
     * @param key              BASE64 编码的密钥
     * @param playMode         播放类型
     */
    public void playInternal(final String url, final String key, final float progress, final int playMode, final boolean isStopDelay)
    {
        // Set before the post, so the old player's listeners already see the new mode while the
        // runnable waits.
        this.playMode = playMode;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // A null url does nothing more, but playMode has already changed.
                if (url == null)
                    return;
                if (url.contains("http://") || url.contains("https://"))
                {
                    httpUrl = url;
                    filePath = null;
                } else
                {
                    httpUrl = null;
                    filePath = url;
                }
                // With no pause delay, the old player is told the next mode and stopped. Otherwise
                // the non-guide leftovers are released and the old player is retired, stopped with
                // delay if isStopDelay is set, and cut off from callbacks.
                if (pauseDelay == 0)
                {
                    player.setNextPlayMode(playMode);
                    player.stop();
                } else
                {
                    releaseRetired(false);
                    retiredPlayers.add(player);
                    if (isStopDelay)
                    {
                        player.stopDelay();
                    }
                    clearListeners();
                }
                // Uses the field set above, which equals the playMode argument unless another
                // playInternal call changed it meanwhile.
                createPlayer(FocusAacPlayer.this.playMode);
                // The key is Base64-decoded; playSource and playWithBackup pass DES here, while
                // playPath and playFast pass null.
                player.setDataSource(url, BASE64.decode(key));
                player.seekTo(progress);
                // start() checks shouldSkipPlay again and requests audio focus.
                start();
            }
        });
    }

    private AacPlayer.OnProgressListener progressListener = new AacPlayer.OnProgressListener()
    {
        @Override
        public void onPlayPositionChange(AacPlayer mp, int position)
        {
            LOG.I(TAG, "onPlayPositionChange:+" + position);
            if (playMode == 2)
                return;
            int duration = mp.getDuration();
            // Fraction of the duration, 0 when the duration is 0; e.g. position 30000 of 120000
            // gives 0.25, and 25 goes to the callback.
            progress = duration == 0 ? 0 : position * 1.0f / duration;
            callback.onProgressChanged((int) (progress * 100), position, duration);
        }
    };

    private AacPlayer.OnloadingListener loadingListener = new AacPlayer.OnloadingListener()
    {
        @Override
        public void onloading()
        {
        }
    };
}
