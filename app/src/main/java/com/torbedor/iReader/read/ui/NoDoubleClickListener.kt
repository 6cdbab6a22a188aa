package com.torbedor.iReader.read.ui

import android.view.View
import com.torbedor.iReader.tools.Util

/**
 * A click listener that lets a click through and drops the taps that follow it too quickly (a
 * double tap), so one tap opens one page.
 */
class NoDoubleClickListener(private val onClick: (View) -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        if (!Util.inQuickClick()) {
            onClick.invoke(v)
        }
    }
}
