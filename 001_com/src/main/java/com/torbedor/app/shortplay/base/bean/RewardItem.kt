/*
 * Models one reward entry that Gson fills from the @SerializedName keys, and turns its integer
 * codes and millisecond timestamps into display text. Each getter checks its own field against the
 * companion constants. Any code outside those constants falls to an unknown or plain branch.
 * canClaimReward is built from isCompleted and isClaimed, so changing either check also changes
 * it.
 */
package com.torbedor.app.shortplay.base.bean

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 奖励项数据类
 * 对应接口返回的 reward_list 数组中的单个对象
 */
data class RewardItem(
    // 子任务ID
    @SerializedName("sub_id")
    val subId: String,
    // 奖励类型: 1-现金 2-金币
    @SerializedName("reward_type")
    val rewardType: Int,
    // 奖励金额
    @SerializedName("reward_amount")
    val rewardAmount: Float,
    // 子任务状态: 1-未完成 2-已完成
    @SerializedName("done_status")
    val doneStatus: Int,
    // 领取状态: 1-未领取 2-已领取
    @SerializedName("reward_status")
    val rewardStatus: Int,
    // 达成条件的视频数
    @SerializedName("condition_video_count")
    val conditionVideoCount: Int,
    // 完成时间（13位时间戳）
    @SerializedName("done_time")
    val doneTime: Long,
    // 领取时间（13位时间戳）
    @SerializedName("reward_time")
    val rewardTime: Long,
    // 奖励位置标识
    @SerializedName("position")
    val position: String
) {
    /**
     * The type, done and reward status fields all use codes 1 and 2, so a bare value does not say
     * which field it came from.
     */
    companion object {
        // 奖励类型常量
        const val REWARD_TYPE_CASH = 1  // 现金
        const val REWARD_TYPE_COIN = 2  // 金币

        // 子任务完成状态常量
        const val DONE_STATUS_INCOMPLETE = 1  // 未完成
        const val DONE_STATUS_COMPLETED = 2   // 已完成

        // 领取状态常量
        const val REWARD_STATUS_UNCLAIMED = 1  // 未领取
        const val REWARD_STATUS_CLAIMED = 2    // 已领取

        // 位置标识常量
        const val POSITION_SLIP_UP_VIDEO_FLAG = "SLIP_UP_VIDEO_FLAG"  // 上滑短视频奖励
    }

    /**
     * 获取奖励类型描述
     */
    fun getRewardTypeDescription(): String {
        // Any rewardType other than 1 or 2 goes to the else branch rather than failing.
        return when (rewardType) {
            REWARD_TYPE_CASH -> "现金"
            REWARD_TYPE_COIN -> "金币"
            else -> "未知"
        }
    }

    /**
     * 获取任务状态描述
     */
    fun getTaskStatusDescription(): String {
        return when (doneStatus) {
            DONE_STATUS_INCOMPLETE -> "未完成"
            DONE_STATUS_COMPLETED -> "已完成"
            else -> "未知"
        }
    }

    /**
     * 获取领取状态描述
     */
    fun getRewardStatusDescription(): String {
        return when (rewardStatus) {
            REWARD_STATUS_UNCLAIMED -> "未领取"
            REWARD_STATUS_CLAIMED -> "已领取"
            else -> "未知"
        }
    }

    /**
     * 格式化完成时间
     */
    fun getFormattedDoneTime(): String {
        // A zero or negative value means no time was set, so the fallback text is returned instead
        // of formatting the epoch. A positive value is read as milliseconds and shown in the
        // device's default time zone.
        if (doneTime <= 0) return "未完成"
        val date = Date(doneTime)
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return formatter.format(date)
    }

    /**
     * 格式化领取时间
     */
    fun getFormattedRewardTime(): String {
        // This follows the same rule as the done time: zero or negative gives the unclaimed
        // fallback.
        if (rewardTime <= 0) return "未领取"
        val date = Date(rewardTime)
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return formatter.format(date)
    }

    /**
     * 获取奖励金额显示文本
     */
    fun getRewardAmountText(): String {
        return when (rewardType) {
            // Cash prints the Float as it is, so 0.5 gives ¥0.5 and 2.0 gives ¥2.0.
            REWARD_TYPE_CASH -> "¥$rewardAmount"
            // Coins drop the fraction by truncating toward zero, so 12.9 shows as 12.
            REWARD_TYPE_COIN -> "${rewardAmount.toInt()}金币"
            else -> rewardAmount.toString()
        }
    }

    /**
     * 判断子任务是否已完成
     */
    fun isCompleted(): Boolean {
        return doneStatus == DONE_STATUS_COMPLETED
    }

    /**
     * 判断奖励是否已领取
     */
    fun isClaimed(): Boolean {
        return rewardStatus == REWARD_STATUS_CLAIMED
    }

    /**
     * 判断是否可以领取奖励
     */
    fun canClaimReward(): Boolean {
        // This is true only when doneStatus is 2 and rewardStatus is not 2. An unknown reward
        // status therefore counts as claimable once the item is done.
        return isCompleted() && !isClaimed()
    }
}
