/*
 * Gson-mapped, Java-serializable task configuration record; each property is bound through
 * SerializedName to a JSON key of identical spelling.
 */
package com.torbedor.iReader.floatingview

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.parcelize.Parcelize

class ConfigItem : Serializable {
    /**
     * The nested objects and the reward list start as null when the JSON omits them, while the
     * scalar fields start at an empty string or zero.
     */
    @SerializedName("pop_report_info")
    var pop_report_info: PopReportInfo? = null

    @SerializedName("reward_list")
    var reward_list: List<RewardItem>? = null

    @SerializedName("id")
    var id: String? = ""

    @SerializedName("name")
    var name: String? = ""


    @SerializedName("main_title")
    var main_title: String? = ""

    @SerializedName("sub_title")
    var sub_title: String? = ""

    /**
     * Numeric fields are nullable boxed types, so an explicit JSON null replaces the zero default
     * and readers must handle null.
     */
    @SerializedName("task_version")
    var task_version: Long? = 0

    @SerializedName("task_type")
    var task_type: Int? = 0

    @SerializedName("done_status")
    var done_status: Int? = 0

    @SerializedName("reward_status")
    var reward_status: Int? = 0

    @SerializedName("reward_amount")
    var reward_amount: Int? = 0

    @SerializedName("reward_type")
    var reward_type: Int? = 0

    @SerializedName("welfare_type")
    var welfare_type: String? = ""
}
