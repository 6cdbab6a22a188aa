/*
 * Holds one task that Gson fills, made of task-level status fields and a list of RewardItem
 * entries from which the methods derive counts and a total. The task's own doneStatus and
 * rewardStatus are separate from the statuses in rewardList, and no method here sets one from the
 * other. The counting methods compare against RewardItem's constants, while the task-level getters
 * use this class's copies of the same codes.
 */
package com.torbedor.app.shortplay.base.bean

import com.google.gson.annotations.SerializedName

/**
 * 上滑短视频任务数据类
 */
data class SlideUpTask(
    // 任务主键ID
    @SerializedName("id")
    val id: String,
    // 配置Id
    @SerializedName("config_id")
    val configId: Int,
    // 任务名字
    @SerializedName("name")
    val name: String,
    // 主标题
    @SerializedName("main_title")
    val mainTitle: String,
    // 子标题
    @SerializedName("sub_title")
    val subTitle: String,
    // 任务类型
    @SerializedName("task_type")
    val taskType: Int,
    // 任务版本
    @SerializedName("task_version")
    val taskVersion: Int,
    // 任务完成状态: 1-未完成 2-已完成
    @SerializedName("done_status")
    val doneStatus: Int,
    // 任务领取状态: 1-未领取 2-已领取
    @SerializedName("reward_status")
    val rewardStatus: Int,
    // 奖励类型: 1-现金 2-金币
    @SerializedName("reward_type")
    val rewardType: Int,
    // 任务奖励
    @SerializedName("reward_amount")
    val rewardAmount: Float,
    // 多个奖励列表
    @SerializedName("reward_list")
    val rewardList: List<RewardItem>
) {
    /**
     * These codes mirror RewardItem's, so changing one set without the other makes task checks and
     * item checks disagree.
     */
    companion object {
        // 任务类型常量
        const val TASK_TYPE_SLIDE_UP = 1026  // 上滑短视频任务

        // 奖励类型常量
        const val REWARD_TYPE_CASH = 1  // 现金
        const val REWARD_TYPE_COIN = 2  // 金币

        // 任务完成状态常量
        const val DONE_STATUS_INCOMPLETE = 1  // 未完成
        const val DONE_STATUS_COMPLETED = 2   // 已完成

        // 领取状态常量
        const val REWARD_STATUS_UNCLAIMED = 1  // 未领取
        const val REWARD_STATUS_CLAIMED = 2    // 已领取
    }

    /**
     * 获取已完成的奖励数量
     */
    fun getCompletedRewardCount(): Int {
        // An item whose doneStatus is neither 1 nor 2 is counted by neither this method nor
        // getIncompleteRewardCount, so the two counts need not add up to the list size. An empty
        // list gives 0.
        return rewardList.count { it.doneStatus == RewardItem.DONE_STATUS_COMPLETED }
    }


    /**
     * 获取未完成的奖励数量
     */
    fun getIncompleteRewardCount(): Int {
        return rewardList.count { it.doneStatus == RewardItem.DONE_STATUS_INCOMPLETE }
    }

    /**
     * 获取奖励金额总和
     */
    fun getTotalRewardAmount(): Float {
        // sumOf has no Float overload, so each amount is widened to Double, summed and narrowed
        // back. Cash and coin amounts are added together whatever their type or status, so 0.5
        // cash plus 100 coins gives 100.5.
        return rewardList.sumOf { it.rewardAmount.toDouble() }.toFloat()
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
     * 获取奖励状态描述
     */
    fun getRewardStatusDescription(): String {
        return when (rewardStatus) {
            REWARD_STATUS_UNCLAIMED -> "未领取"
            REWARD_STATUS_CLAIMED -> "已领取"
            else -> "未知"
        }
    }

    /**
     * 获取奖励类型描述
     */
    fun getRewardTypeDescription(): String {
        return when (rewardType) {
            REWARD_TYPE_CASH -> "现金"
            REWARD_TYPE_COIN -> "金币"
            else -> "未知"
        }
    }

    /**
     * 判断任务是否已完成
     */
    fun isTaskCompleted(): Boolean {
        // This reads only the task-level field and does not check whether every item in rewardList
        // is completed.
        return doneStatus == DONE_STATUS_COMPLETED
    }

    /**
     * 判断奖励是否已领取
     */
    fun isRewardClaimed(): Boolean {
        return rewardStatus == REWARD_STATUS_CLAIMED
    }

    /**
     * 获取未领取的奖励数量
     */
    fun getUnclaimedRewardCount(): Int {
        // This counts by reward status alone, so unclaimed items that are not yet done are
        // included. For example, reward statuses 1, 1 and 2 give 2.
        return rewardList.count { it.rewardStatus == RewardItem.REWARD_STATUS_UNCLAIMED }
    }
}
