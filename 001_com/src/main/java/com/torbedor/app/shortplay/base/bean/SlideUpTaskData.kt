/*
 * Parcelable record of one slide-up task; every field has a default, so it can be built with no
 * arguments, and taskCoinNum starts null.
 */
package com.torbedor.app.shortplay.base.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SlideUpTaskData(
    val taskId: String = "",
    var taskStatus: String = "",
    val totalSlideNum: Int = 0,
    var taskCoinNum: Float? = null,//任务可领取的金币数量
    var currentSlideNum: Int = 0
) : Parcelable
