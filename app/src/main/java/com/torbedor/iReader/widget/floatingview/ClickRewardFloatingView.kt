package com.torbedor.iReader.widget.floatingview

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import com.torbedor.iReader.tools.Util
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * The task float of the main tabs (one per activity): "赚金币", which opens the welfare half page
 * for the tab it is shown on (setSource sets that tab's name).
 */
class ClickRewardFloatingView private constructor(private val activity: Activity) : BaseFloatingLayout(activity) {
    private var source = ""

    init {
        layoutParams = defaultLayoutParams
        val label = TextView(activity)
        label.text = "赚金币"
        label.setTextColor(Color.WHITE)
        label.textSize = 13f
        label.gravity = Gravity.CENTER
        label.background = GradientDrawable().apply {
            cornerRadius = Util.dipToPixel2(18f).toFloat()
            setColor(Color.parseColor("#FFFF900D"))
        }
        label.setPadding(Util.dipToPixel2(12f), Util.dipToPixel2(8f), Util.dipToPixel2(12f), Util.dipToPixel2(8f))
        addView(label)
        label.setOnClickListener {
            if (!Util.inQuickClick()) {
                openWelfare(activity, source, 0)
            }
        }
    }

    /** The tab the float is shown on (bookstore, bookshelf, category, mine, a short-play page). */
    fun setSource(source: String) {
        this.source = source
    }

    fun show() {
        visibility = VISIBLE
    }

    companion object {
        private val views = WeakHashMap<Activity, WeakReference<ClickRewardFloatingView>>()

        fun getInstance(activity: Activity): ClickRewardFloatingView =
            views[activity]?.get() ?: ClickRewardFloatingView(activity).also { views[activity] = WeakReference(it) }
    }
}
