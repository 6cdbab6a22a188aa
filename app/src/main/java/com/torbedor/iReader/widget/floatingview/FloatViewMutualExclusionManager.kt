/*
 * Walks the floats in list order and pushes each one down through translationY until it overlaps
 * none placed before it, then adds its final rectangle to the placed ones; earlier floats never
 * move.
 */
package com.torbedor.iReader.widget.floatingview

import android.graphics.Rect
import android.view.View
import java.lang.ref.WeakReference

/**
 * Keeps floats of one screen from covering each other: each float that overlaps one placed before
 * it moves down below that one.
 */
class FloatViewMutualExclusionManager {

    fun resolveOverlap(floatingViews: List<WeakReference<View>>) {
        val placed = ArrayList<Rect>()
        for (ref in floatingViews) {
            val view = ref.get() ?: continue
            var rect = bounds(view)
            var moved = true
            // Moving below one rectangle can land on another, so the scan repeats until a full
            // pass finds no overlap.
            while (moved) {
                moved = false
                for (other in placed) {
                    if (Rect.intersects(rect, other)) {
                        // A top at 100 under a rectangle ending at 160 moves down 60, and
                        // Rect.intersects ignores shared edges, so the pair no longer overlaps.
                        view.translationY += (other.bottom - rect.top).toFloat()
                        rect = bounds(view)
                        moved = true
                    }
                }
            }
            placed.add(rect)
        }
    }

    private fun bounds(view: View): Rect {
        val left = (view.left + view.translationX).toInt()
        val top = (view.top + view.translationY).toInt()
        return Rect(left, top, left + view.width, top + view.height)
    }
}
