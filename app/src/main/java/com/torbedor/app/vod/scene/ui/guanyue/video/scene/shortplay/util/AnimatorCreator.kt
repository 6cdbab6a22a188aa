package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.util

import android.animation.ObjectAnimator
import android.view.View

object AnimatorCreator {
    /** Shows the view and fades it in from transparent over duration ms, after startDelay ms. */
    fun createAlpha0To1(view: View, duration: Long, startDelay: Long): ObjectAnimator {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).apply {
            this.duration = duration
            this.startDelay = startDelay
            start()
        }
    }
}
