package com.dj.api.component.ui

import android.graphics.Color

/**
 * The app's theme colours as the views paint them: each role has its full colour and a soft
 * (light) variant. Primary fills buttons and selections, textAccent is the text on them, accent
 * marks secondary highlights, background the soft card fills.
 */
class ConstraintColor(val color: Int, val soft: Int) {
    companion object {
        val primary = ConstraintColor(Color.parseColor("#FFFF6A3D"), Color.parseColor("#FFFFE9E1"))
        val textAccent = ConstraintColor(Color.WHITE, Color.parseColor("#FFFFF4EF"))
        val accent = ConstraintColor(Color.parseColor("#FFFFB300"), Color.parseColor("#FFFFF3D6"))
        val background = ConstraintColor(Color.parseColor("#FFF7F7F7"), Color.parseColor("#FFF2F2F2"))
    }
}
