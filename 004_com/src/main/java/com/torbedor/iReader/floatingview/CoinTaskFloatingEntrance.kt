/*
 * Lists where the coin-task floating window may appear and decides whether it shows. DISABLE never
 * shows and OTHER always does. READINGPAGE shows only when no entrance time has been saved or the
 * saved time falls before today's start, so saveEntranceTime hides it until the next day.
 */
package com.torbedor.iReader.floatingview

import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.tools.DATE

/**
 * @description 控制定点领金币的悬浮窗口在哪个界面取展示
 */
enum class CoinTaskFloatingEntrance(val type: Int, val entrance: String){
    READINGPAGE(0, "readingPage"),
    OTHER(100, "other"),
    DISABLE(-1, "disable");

    companion object {
        private val EntranceTimeKey = "key_coin_task_entrance_time"

        /**
         * 阅读页从未记录过入口时间，或记录时间早于今天时展示
         */
        private fun isTimeNeedShowCloseInReadingPage(): Boolean {
            val time = SPHelperTemp.getInstance().getLong(EntranceTimeKey, 0)
            // A saved value of 0 is treated as never saved; otherwise the two day starts from DATE
            // are compared.
            return time == 0L || DATE.getDayBegin() > DATE.getDayBegin(time)
        }

        fun needShowCoinTask(entrance: CoinTaskFloatingEntrance) =
            when (entrance) {
                READINGPAGE -> isTimeNeedShowCloseInReadingPage()
                DISABLE -> false
                else -> true
            }

        fun saveEntranceTime() {
            SPHelperTemp.getInstance().setLong(EntranceTimeKey, System.currentTimeMillis())
        }
    }
}
