/*
 * Turns the server's coin-task payload into the display bean for the floating entrance. process
 * keeps the raw payload for getOriginalData and keeps only configs of task type 1041. It then
 * scans every reward item to find the first unfinished one, count the done-but-unclaimed ones and
 * sum the maximum cash limits. With no unfinished item it returns an unclaimed or completed state.
 * Otherwise it subtracts the reading done so far from that item's required reading time and
 * formats a countdown that switches from seconds to minutes above three minutes.
 */
package com.torbedor.iReader.floatingview

import com.torbedor.iReader.task.ReadDuration
import kotlin.math.ceil
import kotlin.math.max

/**
 * @description 数据处理类
 */
class CoinTaskDataProcessFactory : IDataProcess<CoinTaskData, CoinTaskShowBean> {
    private val SECOND = 1000
    private val MINUTE = SECOND * 60
    private val THREE_MINUTES = MINUTE * 3
    private var mOriginalData: CoinTaskData? = null

    override fun getOriginalData() = mOriginalData

    /**
     * 处理服务端打赏数据操作
     */
    override fun process(coinTaskData: CoinTaskData?): CoinTaskShowBean? {
        // Stored before any validation, so getOriginalData reflects the latest call even when it
        // returns null.
        mOriginalData = coinTaskData
        //判断接口返回的数据是否有效
        coinTaskData ?: return null
        if (coinTaskData.config.isNullOrEmpty()) return null
        //只保留任务类型为1041的配置
        val configData = coinTaskData.config?.filter {
            it.task_type == 1041
        }
        if (configData.isNullOrEmpty()) return null
        var data: RewardItem? = null    //第一个未完成的奖励项
        var finishNum = 0               //已完成待领取的数量统计
        var maxCashNumber = 0           //累计最高现金
        try {
            configData.forEach { configItem ->
                configItem.reward_list?.forEach {
                    // The data == null guard keeps the first unfinished item across all configs in
                    // list order; later unfinished items still add to the counts and cash sum.
                    if (it.done_status == DoneStatus.UNDone.status && data == null) {
                        data = it
                    }
                    if (it.reward_status == RewardStatus.UN_CLAIMED.status &&
                        it.done_status == DoneStatus.DONE.status) {
                        finishNum++
                    }
                    // Items without a limit add 0, and every item adds to the sum whatever its
                    // status.
                    maxCashNumber += it.max_render_reward_limit?.toInt() ?: 0
                }
            }
        } catch (e: Throwable) {

        }
        // No unfinished item: finishNum 2 gives UNCLAIMED, "2笔" and "待领取"; finishNum 0 gives
        // COMPLETED, an empty count and "明日再来", with remaining time 0 and the last flag false in
        // both cases.
        if (data == null){
            //状态
            val status = if (finishNum > 0) TaskState.UNCLAIMED else TaskState.COMPLETED
            //待领取数量
            val finish = if (finishNum > 0) finishNum.toString() + "笔" else ""
            //累计数量
            val max = calculateMaxCash(maxCashNumber)
            //间接文本
            val smallTitle = if (finishNum > 0) "待领取" else "明日再来"
            return CoinTaskShowBean(
                status,
                finish,
                max,
                smallTitle,
                maxCashNumber,
                0L,
                false
            )
        }
        //计算任务完成时间
        val timeConfig = data?.read_time_config
        val rewardTimeUnit = data?.read_unit
        //时长统计
        val timeConfigUnit = timeConfig ?: 0L //时长数量
        //时长单位值
        val rewardTimeUnitValue = rewardTimeUnit ?: RewardTimeUnit.SECOND.unit
        //获取任务的时间
        val durationByType =  timeConfigUnit *
            if (RewardTimeUnit.getRewardTimeUnit(rewardTimeUnitValue) == RewardTimeUnit.MINUTE)
                // A missing unit falls back to seconds; for example, read_time_config 5 in minutes
                // gives 300000 ms, and 5 in seconds gives 5000 ms.
                MINUTE else
                SECOND //1000ms为一秒
        //服务端统计时间
        val dayReadDurationInFC = coinTaskData.day_time_info?.reading?.let { it*SECOND } ?: 0L
        //存储的非tts阅读时间
        val todayReadDuration = ReadDuration.getTodayNonTtsReadDuration()
        //剩余时长
        val lastTime = max(durationByType - max(dayReadDurationInFC, todayReadDuration), 0L)
        CoinTaskManager.instance.log("服务端给的阅读时长：${dayReadDurationInFC}, 今天阅读时长：${todayReadDuration}, 剩余时长：${lastTime}, 阅读真正的时长：${ReadDuration.getTodayNonTtsReadDuration()}")
        //状态
        val status = TaskState.PROCESSING
        //待领取数量
        val finish = if (finishNum > 0) finishNum.toString() + "笔" else ""
        //倒计时时长
        val taskTimes = calculateTimeInUnit(lastTime)
        //间接文本
        val smallTitle = "微信打款"
        // Unlike the finished branch, this carries the remaining ms and true as its last two
        // values.
        return CoinTaskShowBean(
            status,
            finish,
            taskTimes,
            smallTitle,
            maxCashNumber,
            lastTime,
            true
        )
    }

    /**
     * 计算剩余保留时间
     */
    private fun calculateLastTime(rewardTime: Long, rewardTimeUnit: Int): String {
        //时长单位计算
        val lastTime = rewardTime * if (RewardTimeUnit.getRewardTimeUnit(rewardTimeUnit) == RewardTimeUnit.MINUTE) MINUTE else SECOND
        //阅读时长是当天阅读时长
        //计算剩余阅读时长
        val depend = lastTime - ReadDuration.getTodayDurationByType("read")
        // Subtracts the day's "read" duration from the required time. For example, a remainder of
        // 200000 ms gives ceil(3.33) = "4分" and 2500 ms gives "3秒".
        return if (depend > THREE_MINUTES) {
            //大于3分钟直接用分钟计算
            val a = ceil(depend / MINUTE.toDouble())
            a.toInt().toString() + "分"
        } else {//向上取整秒
            val a = ceil(depend / SECOND.toDouble())
            var add = a.toInt().toString()
            add + "秒"
        }
    }

    fun calculateMaxCash(maxCash: Int) = "累计最高\n${maxCash}元"

    /**
     * 时间展示需要在分钟和秒之间互相转化
     */
    fun calculateTimeInUnit(time: Long): String {
        // The threshold is strict: exactly 180000 ms shows "180秒", 181000 ms shows ceil(3.02) =
        // "4分钟", and 0 shows "0秒".
        return "再读书\n" + if (time > THREE_MINUTES) {
            //向上取整，大于3分钟转换时钟
            val timeMinute = ceil(time / MINUTE.toDouble())
            timeMinute.toInt().toString() + "分钟"
        } else { //转换成秒
            //向上取整
            val timeMinute = ceil(time / SECOND.toDouble())
            timeMinute.toInt().toString() + "秒"
        }
    }
}
