/*
 * Plays one VideoModel at a time through a MediaPlayer that play() creates and stop() releases.
 * Preparation is asynchronous, so what the caller asked for (wantPlaying) is kept apart from what
 * the player can do (prepared): a pause before preparation ends keeps the video from starting.
 * setTexture hands the page's TextureView surface to the current player, now or when it becomes
 * available. Each state change is reported to the Listener with positions and durations in ms.
 */
package com.torbedor.app.vod.scene.ui

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.iReader.tools.LOG

/**
 * Plays a feed's videos, one at a time, with Android's MediaPlayer, on the page's TextureView once
 * it has a surface; tells the listener what the playback does (progress and duration in ms).
 */
class ScenePlayer(private val listener: Listener) {

    interface Listener {
        fun onFirstFramePrepare(item: VideoModel?)

        fun onStartPlay(item: VideoModel?, progress: Long, videoDuration: Long)

        fun onPausePlay(item: VideoModel?, progress: Long)

        fun onResumePlay(item: VideoModel?, progress: Long)

        fun onStopPlay(item: VideoModel?, progress: Long)

        fun onCompletion(item: VideoModel?, progress: Long)

        fun onError(type: Int, msg: String, errCode: Int)
    }

    /**
     * Null while nothing is loaded; replaced on every play().
     */
    private var player: MediaPlayer? = null
    /**
     * True from the prepared callback until an error or stop(); pause, resume and stop call
     * MediaPlayer only while it holds.
     */
    private var prepared = false
    /**
     * The caller's last request: play() and resume() set it, pause() clears it, and the prepared
     * callback starts the video only when it is still set.
     */
    private var wantPlaying = false
    /**
     * The Surface wrapping the current texture; released whenever it is replaced or the player
     * stops.
     */
    private var surface: Surface? = null
    var item: VideoModel? = null
        private set

    val isPlaying: Boolean
        get() = prepared && player?.isPlaying == true

    val currentPosition: Long
        get() = if (prepared) (player?.currentPosition ?: 0).toLong() else 0L

    /**
     * Stops and releases any earlier video first, so at most one MediaPlayer exists here.
     */
    fun play(video: VideoModel) {
        stop()
        item = video
        wantPlaying = true
        val mp = MediaPlayer()
        player = mp
        mp.setOnPreparedListener {
            prepared = true
            listener.onFirstFramePrepare(video)
            if (wantPlaying) {
                it.start()
                listener.onStartPlay(video, 0, it.duration.toLong())
            }
        }
        // The duration is passed as the progress, since a completed video ends there.
        mp.setOnCompletionListener { listener.onCompletion(video, it.duration.toLong()) }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener; clearing prepared makes later pause, resume and stop skip
        // MediaPlayer calls.
        mp.setOnErrorListener { _, what, extra ->
            prepared = false
            listener.onError(what, "play error $what/$extra: ${video.url}", extra)
            true
        }
        // A bad url can throw here; the failure goes to onError with MEDIA_ERROR_UNKNOWN and code
        // 0, and the unprepared player stays until the next stop() releases it.
        try {
            mp.setDataSource(video.url)
            mp.prepareAsync()
        } catch (e: Exception) {
            LOG.e(e)
            listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, e.toString(), 0)
        }
    }

    /** Shows the video on the texture, now or once it has a surface. */
    fun setTexture(texture: TextureView) {
        // The texture's surface is used at once if it exists, and the listener catches a later
        // one; the player === mp checks ignore texture events once play() has replaced this
        // player.
        val mp = player ?: return
        texture.surfaceTexture?.let { attachSurface(mp, it) }
        texture.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                if (player === mp) attachSurface(mp, surface)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                if (player === mp) attachSurface(mp, null)
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }

    /**
     * The new Surface is set on the player before the old one is released; a null texture detaches
     * the player from any surface.
     */
    private fun attachSurface(mp: MediaPlayer, texture: SurfaceTexture?) {
        val old = surface
        surface = texture?.let { Surface(it) }
        mp.setSurface(surface)
        old?.release()
    }

    fun pause() {
        wantPlaying = false
        // The wish to play is cleared even when no player exists, so nothing starts on its own
        // later.
        val mp = player ?: return
        if (prepared && mp.isPlaying) {
            mp.pause()
            listener.onPausePlay(item, currentPosition)
        }
    }

    fun resume() {
        wantPlaying = true
        val mp = player ?: return
        if (prepared && !mp.isPlaying) {
            mp.start()
            listener.onResumePlay(item, currentPosition)
        }
    }

    /**
     * The progress is read before player is cleared, because currentPosition reads it; onStopPlay
     * is sent only when the video had been prepared.
     */
    fun stop() {
        val mp = player ?: return
        val progress = currentPosition
        player = null
        if (prepared) {
            mp.stop()
            listener.onStopPlay(item, progress)
        }
        prepared = false
        mp.release()
        surface?.release()
        surface = null
    }
}
