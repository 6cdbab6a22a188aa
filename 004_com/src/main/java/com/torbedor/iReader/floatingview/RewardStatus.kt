/*
 * Pairs each reward claim code with its Chinese display label.
 */
package com.torbedor.iReader.floatingview

/**
 * 任务状态
 * 1：未领取
 * 2：已领取
 */
enum class RewardStatus(val status: Int, val statusDes: String) {
    UN_CLAIMED(1, "未领取"),
    CLAIMED(2, "已领取")
}
