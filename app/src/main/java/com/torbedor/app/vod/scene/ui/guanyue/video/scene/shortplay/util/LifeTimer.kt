package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.util

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Counts time while it runs: from its creation, or start/resume, until pause, and, when bound to a
 * lifecycle, while that is resumed. Each listener hears every interval ms how many ms passed since it last
 * heard (onTime), and when the counting starts and stops. Ticks come on the main thread.
 */
class LifeTimer : LifecycleEventObserver {

    interface LifeTimerListener {
        fun onTime(time: Long)

        fun onTimerStart()

        fun onTimerStop()
    }

    private inner class Ticker(val listener: LifeTimerListener, val interval: Long) : Runnable {
        var last = 0L

        fun begin() {
            last = SystemClock.uptimeMillis()
            listener.onTimerStart()
            handler.postDelayed(this, interval)
        }

        fun end() {
            handler.removeCallbacks(this)
            listener.onTimerStop()
        }

        override fun run() {
            val now = SystemClock.uptimeMillis()
            val passed = now - last
            last = now
            handler.postDelayed(this, interval)
            listener.onTime(passed)
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private val tickers = CopyOnWriteArrayList<Ticker>()
    private var resumed = true
    private var lifecycleActive = true
    private var lifecycle: Lifecycle? = null
    private var running = true

    val listenerIsEmpty: Boolean
        get() = tickers.isEmpty()

    /** Counts only while the lifecycle is resumed; stops for good when it is destroyed. */
    fun setLifecycle(lifecycle: Lifecycle) {
        this.lifecycle?.removeObserver(this)
        this.lifecycle = lifecycle
        lifecycleActive = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        lifecycle.addObserver(this)
        update()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> lifecycleActive = true
            Lifecycle.Event.ON_PAUSE -> lifecycleActive = false
            Lifecycle.Event.ON_DESTROY -> {
                lifecycleActive = false
                source.lifecycle.removeObserver(this)
            }
            else -> return
        }
        update()
    }

    fun addListener(listener: LifeTimerListener, interval: Int) {
        val ticker = Ticker(listener, interval.toLong())
        tickers.add(ticker)
        if (running) {
            ticker.begin()
        }
    }

    fun clearListener() {
        if (running) {
            tickers.forEach { it.end() }
        }
        tickers.clear()
    }

    fun start() = resume()

    fun resume() {
        resumed = true
        update()
    }

    fun pause() {
        resumed = false
        update()
    }

    private fun update() {
        val run = resumed && lifecycleActive
        if (run == running) {
            return
        }
        running = run
        tickers.forEach { if (run) it.begin() else it.end() }
    }
}
