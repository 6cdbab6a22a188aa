/*
 * Pairs reward payout codes with labels: cash or gold coins.
 */
package com.torbedor.iReader.floatingview

/**
 *   奖励类型：
 *   1：现金
 *   2：金币
 */
enum class RewardType(val type: Int, val typeName: String) {
    CASH(1, "现金"),
    GOLD(2, "金币")
}
