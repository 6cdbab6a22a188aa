/*
 * Holds one reward task record as Gson reads it from JSON, binding each field to a snake_case key
 * through @SerializedName, and is Java Serializable. Gson builds it with the implicit no-argument
 * constructor, so a missing key keeps the initializer default while an explicit JSON null leaves
 * the field null.
 */
package com.torbedor.iReader.floatingview

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.parcelize.Parcelize

class RewardItem: Serializable {
    @SerializedName("sub_id")
    var sub_id: String? = ""

    /**
     * Codes follow RewardType: 1 is cash, 2 is gold; nothing here converts them.
     */
    @SerializedName("reward_type")
    var reward_type: Int? = 0

    @SerializedName("reward_amount")
    var reward_amount: Double? = 0.0

    @SerializedName("done_status")
    var done_status: Int? = 0

    /**
     * Codes follow RewardStatus: 1 unclaimed, 2 claimed.
     */
    @SerializedName("reward_status")
    var reward_status: Int? = 0

    @SerializedName("read_time")
    var read_time: Long? = 0L


    @SerializedName("read_time_config")
    var read_time_config: Long? = 0L

    /**
     * 阅读任务单位
     * 0：分钟
     * 1：秒
     */
    @SerializedName("read_unit")
    var read_unit: Int? = 0

    @SerializedName("voice_url")
    var voice_url: String? = ""

    @SerializedName("done_time")
    var done_time: Long? = 0L

    @SerializedName("reward_time")
    var reward_time: Long? = 0L

    @SerializedName("extra_reward_gold")
    var extra_reward_gold: Int? = 0

    @SerializedName("pendant_cycle_time")
    var pendant_cycle_time: Int? = 0

    @SerializedName("video_count")
    var video_count: Int? = 0

    @SerializedName("max_video_count")
    var max_video_count: Int? = 0

    @SerializedName("max_reward_limit")
    var max_reward_limit: String? = ""

    @SerializedName("max_render_reward_limit")
    var max_render_reward_limit: String? = ""

    @SerializedName("process_video_count")
    var process_video_count: Int? = 0
}
