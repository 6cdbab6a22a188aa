/*
 * Parcelable UI state that pairs loading and clickability flags with optional display data, which
 * is null until set.
 */
package com.torbedor.iReader.floatingview

import android.os.Parcelable
import com.torbedor.app.base.BState
import kotlinx.parcelize.Parcelize

@Parcelize
data class CoinTaskState(
    val isLoading: Boolean = false,
    val isClickable: Boolean = true,
    val data: CoinTaskShowBean? = null,
) : BState(), Parcelable
