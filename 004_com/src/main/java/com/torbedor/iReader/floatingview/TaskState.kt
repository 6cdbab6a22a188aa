/*
 * Pairs task progress codes 0 to 2 with Chinese display labels.
 */
package com.torbedor.iReader.floatingview

/**
 * 任务状态
 * 0：进行中
 * 1：待领取
 * 2 ：已完成
 */
enum class TaskState(val state: Int, val taskName: String) {
    PROCESSING(0, "进行中"),
    UNCLAIMED(1, "待领取"),
    COMPLETED(2, "已完成")
}
