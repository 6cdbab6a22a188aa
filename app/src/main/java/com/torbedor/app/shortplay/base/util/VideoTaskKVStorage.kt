package com.torbedor.app.shortplay.base.util

import com.tencent.mmkv.MMKV
import com.torbedor.app.shortplay.base.bean.SlideUpTaskDatas

/**
 * The slide-up task's data: in memory while the app runs, and in MMKV (store "video_task") so
 * that the slides counted survive a restart; and when the task was last loaded.
 */
object VideoTaskKVStorage {
    private const val KEY_SLIDE_UP = "slide_up_task_datas"
    private const val KEY_LOAD_TIME = "slide_up_load_time"

    private var slideUpTaskDatas: SlideUpTaskDatas? = null

    private fun kv(): MMKV = MMKV.mmkvWithID("video_task", MMKV.SINGLE_PROCESS_MODE)

    fun getSlideUpTaskDatas(): SlideUpTaskDatas? = slideUpTaskDatas

    fun saveSlideUpTaskDatas(datas: SlideUpTaskDatas?) {
        slideUpTaskDatas = datas
        saveSlideUpTaskDatasToMMKV(datas)
    }

    fun getSlideUpTaskDatasFromMMKV(): SlideUpTaskDatas? =
        kv().decodeParcelable(KEY_SLIDE_UP, SlideUpTaskDatas::class.java)

    fun saveSlideUpTaskDatasToMMKV(datas: SlideUpTaskDatas?) {
        kv().encode(KEY_SLIDE_UP, datas)
    }

    /** Drops the data (another day's, or another user's). */
    fun clearSlideUpTaskDatas() {
        slideUpTaskDatas = null
        kv().removeValueForKey(KEY_SLIDE_UP)
    }

    /** When the task was last loaded (ms), or null when never. */
    fun getLoadTaskTime(): Long? = kv().decodeLong(KEY_LOAD_TIME, 0L).takeIf { it > 0 }

    fun setLoadTaskTime(time: Long) {
        kv().encode(KEY_LOAD_TIME, time)
    }
}
