package com.torbedor.iReader.widget.floatingview

import com.torbedor.iReader.read.task.ReadTaskManager

/** Coins of a fetched gold task (by key) that wait to be taken (stage status 2). */
private fun claimableCoins(key: String): Int =
    ReadTaskManager.getInstance().getTask(key)?.configs?.filter { it.status == 2 }?.sumOf { it.coin } ?: 0

fun computeSerialGoldNum(): Int = claimableCoins("series_reading_task")

fun computeReadGoldNum(): Int = claimableCoins("reading_task")

fun computeListenGoldNum(): Int = claimableCoins("ting_task")

/** The new-user reading task's reward, when it pays in coins (reward type 2). */
val newUserReadGoldNum: Int
    get() = ReadTaskManager.getInstance().newUserReadTask?.takeIf { it.reward_type == 2 }?.read_num?.toInt() ?: 0
