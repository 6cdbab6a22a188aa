/*
 * Gson-mapped per-day totals for play, listening and reading, each nullable and left at zero
 * unless the JSON supplies a value.
 */
package com.torbedor.iReader.floatingview

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.parcelize.Parcelize

class DayTimeInfo : Serializable {
    @SerializedName("play")
    var play: Long? = 0

    @SerializedName("listening")
    var listening: Long? = 0

    @SerializedName("reading")
    var reading: Long? = 0
}
