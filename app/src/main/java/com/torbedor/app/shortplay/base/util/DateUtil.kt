package com.torbedor.app.shortplay.base.util

object DateUtil {
    /** Now, in ms since the epoch. */
    val currentTimeMillis: Long
        get() = System.currentTimeMillis()
}
