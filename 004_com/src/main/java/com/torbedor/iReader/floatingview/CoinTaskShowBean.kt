/*
 * Immutable Parcelable snapshot of what a coin task view shows; the countdown fields default to
 * zero and off.
 */
package com.torbedor.iReader.floatingview

import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class CoinTaskShowBean(
    val taskState: TaskState,
    val unClaimedTips: String,
    val content: String,
    val btnName: String,
    val maxCash: Int,
    val countTime: Long = 0,
    val needCountDown: Boolean = false,
) : Parcelable
