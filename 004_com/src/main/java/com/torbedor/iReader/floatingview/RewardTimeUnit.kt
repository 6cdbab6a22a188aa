/*
 * Maps read-task unit codes to units with a display suffix.
 */
package com.torbedor.iReader.floatingview

/**
 *  阅读任务单位
 * 0：分钟
 * 1：秒
 */
enum class RewardTimeUnit(val unit: Int, val unitName: String) {
    MINUTE(0, "分"),
    SECOND(1, "秒");
    companion object {
        /**
         * Every code except 1 yields MINUTE.
         */
        fun getRewardTimeUnit(unit: Int): RewardTimeUnit {
            return if (unit == 1) {
                SECOND
            } else {
                MINUTE
            }
        }
    }
}
