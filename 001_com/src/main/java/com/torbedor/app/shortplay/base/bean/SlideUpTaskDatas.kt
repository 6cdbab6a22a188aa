/*
 * Groups SlideUpTaskData entries under one taskId; @Parcelize can write the tasks list because
 * each element is itself Parcelable.
 */
package com.torbedor.app.shortplay.base.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SlideUpTaskDatas(
    val taskId: String = "",
    var taskType: Int = 0,
    val isShowTag: Boolean? = false,
    val timeLimit: Int? = 0,
    val tasks: ArrayList<SlideUpTaskData> = arrayListOf()
) : Parcelable
