package com.torbedor.app.shortplay.player.ui.fragment

import com.torbedor.iReader.widget.floatingview.OnFloatingViewListener
import java.lang.ref.WeakReference

/**
 * The series float's requests to its play page: the page's life timer stops when the day's
 * stages are counted and goes on (while a video plays) when new ones come; opening the welfare
 * page from the float is the page's coin-float click.
 */
class ReadTaskFloatingViewListener(fragment: BaseRedPackAndAdFragment<*>) : OnFloatingViewListener {
    private val page = WeakReference(fragment)

    override fun onJumpH5() {
        page.get()?.clickCoinFloat()
    }

    override fun reStartTimer() {
        page.get()?.takeIf { it.isPlaying() }?.mLifeTimer?.resume()
    }

    override fun stopTimer() {
        page.get()?.mLifeTimer?.pause()
    }
}
