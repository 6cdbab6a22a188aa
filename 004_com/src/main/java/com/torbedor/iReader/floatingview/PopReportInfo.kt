/*
 * Gson-mapped popup report fields, each a nullable Int that keeps its default when the key is
 * absent.
 */
package com.torbedor.iReader.floatingview

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.parcelize.Parcelize

class PopReportInfo : Serializable {
    @SerializedName("goldPopType")
    var goldPopType: Int? = 0

    @SerializedName("timing_type")
    var timing_type: Int? = 0

    /**
     * Unlike the sibling fields, multiple_status defaults to 1 rather than 0.
     */
    @SerializedName("multiple_status")
    var multiple_status: Int? = 1

    @SerializedName("multiple_start_time")
    var multiple_start_time: Int? = 0

    @SerializedName("multiple_end_time")
    var multiple_end_time: Int? = 0
}
