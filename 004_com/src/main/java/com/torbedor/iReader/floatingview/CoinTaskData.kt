/*
 * Gson-mapped server payload for the coin task, holding the task configs, the day's time info and
 * the upgrade-user flag, each nullable.
 */
package com.torbedor.iReader.floatingview

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.parcelize.Parcelize

/**
 * 打赏数据
 */
class CoinTaskData :Serializable {

    @SerializedName("config")
    var config: List<ConfigItem>? = null

    @SerializedName("day_time_info")
    var day_time_info: DayTimeInfo? = null

    @SerializedName("is_upgrade_user")
    var is_upgrade_user: Boolean? = false
}
