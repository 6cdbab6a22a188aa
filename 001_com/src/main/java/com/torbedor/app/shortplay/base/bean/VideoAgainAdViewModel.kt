/*
 * Keeps the slide-up reward task data for the video screen and refreshes it from the server.
 * loadVideoAgainAD stamps the load time, sends a signed request, parses the JSON body into a
 * SlideUpTask and, on the main thread, hands it to parseSlideUpData, which publishes either parsed
 * data or null through slideUpTaskDatas. checkToday reloads when the stored load time is from an
 * earlier day, and resume reloads when the account user name differs from userId. Both reloads
 * clear stored slide-up data first. doTask reports a finished sub-task in the background.
 */
package com.torbedor.app.shortplay.base.bean

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.torbedor.app.shortplay.base.util.SlideUpTaskManager
import com.torbedor.app.shortplay.base.util.VideoTaskKVStorage
import com.torbedor.app.shortplay.feed.viewmodel.BaseViewModel
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.account.AccountHandler
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.task.ReadTaskManager
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import java.lang.System.currentTimeMillis
import java.text.SimpleDateFormat
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * userId holds the user name captured at construction and is replaced by resume; it stays empty if
 * the account lookup throws.
 */
class VideoAgainAdViewModel : BaseViewModel() {
    private val TAG: String = "VideoAgainAdViewModel"

    /**
     * Observers get null when the task is complete, when SlideUpTaskManager yields nothing, or
     * when a reload finds the task already done.
     */
    var slideUpTaskDatas = MutableLiveData<SlideUpTaskDatas?>()
    private var userId = ""
    init {
        try {
            userId = Account.getInstance().userName
        } catch (ignore: Exception) {
        }
    }

    /**
     * 检测是否是当天
     */
    private fun isToday(timeMills: Long): Boolean {
        // Comparison is by calendar day in the default time zone, so 23:59 and 00:01 of the next
        // day count as different days.
        val sdf = SimpleDateFormat("yyyyMMdd")
        val now = sdf.format(currentTimeMillis())
        val day = sdf.format(timeMills)
        return now == day
    }

    internal fun parseSlideUpData(slideUpTask: SlideUpTask) {
        LOG.D(TAG, "上滑任务总状态：${slideUpTask.id} ${slideUpTask.doneStatus}")
        // A completed task posts null so observers can drop the data; otherwise the manager's
        // parse result is posted, which may itself be null.
        if (!(slideUpTask.isTaskCompleted())) {
            val slideUpTaskDatas: SlideUpTaskDatas? =
                SlideUpTaskManager.parseSlideUpData(slideUpTask)
            this.slideUpTaskDatas.value = slideUpTaskDatas
        } else {
            this.slideUpTaskDatas.value = null
        }
    }

    /**
     * Nothing happens when no load time was ever stored. Because loadVideoAgainAD stamps the time
     * before its request, any load attempt, even a failed one, marks that day as loaded.
     */
    fun checkToday() {
        val loadTaskTime = VideoTaskKVStorage.getLoadTaskTime()
        loadTaskTime?.let {
            if (!isToday(it)) {
                VideoTaskKVStorage.clearSlideUpTaskDatas()
                loadVideoAgainAD(true)
            }
        }
    }

    interface OnDoTaskListener {
        fun onDoTaskListener(success: Boolean)
    }

    fun doTask(
        taskType: Int,
        taskId: String,
        subTaskId: String,
        rewardAmount: Float,
        listener: OnDoTaskListener?
    ) {
        // viewModelScope cancels the report if the ViewModel is cleared before the IO call
        // finishes.
        viewModelScope.launch(Dispatchers.IO) {
            ReadTaskManager.getInstance().reportSubTask(
                taskType,
                taskId,
                subTaskId,
                rewardAmount,
                null
            )
        }
    }

    /**
     * isClearSlideUpData true makes a successful response wipe stored slide-up data before
     * parsing.
     */
    fun loadVideoAgainAD(isClearSlideUpData: Boolean = false) {
        LOG.D(TAG, "isClearSlideUpData : $isClearSlideUpData")
        VideoTaskKVStorage.setLoadTaskTime(currentTimeMillis())
        val mapParam = HashMap<String, String>()
        val getUrl: String = PluginRely.appendURLParam(URL.URL_SLIDE_UP)
        // fills mapParam with the request parameters for this url
        AccountHandler.signWithQueryParams(getUrl, mapParam)
        // The signed parameters from mapParam are appended to the URL as a query string.
        val url2 = getUrl + "&" + Util.getUrledParamStr(mapParam, "usr")
        val url = PluginRely.appendURLParam(url2)
        PluginRely.getUrlString(false, url, object : PluginRely.IPluginHttpListener {
            override fun <T : Any?> onHttpEvent(eventType: Int, obj: Any?, vararg args: Any?) {
                when (eventType) {
                    // Event 0 is only logged; no data is posted, so observers keep their previous
                    // value.
                    0 -> LOG.E(
                        TAG,
                        "HTTP_EVENT_ON_ERROR:$obj"
                    )

                    5 -> {
                        try {
                            val json = JSONObject(obj.toString())
                            // Responses with any code other than 0, or with no code, are ignored
                            // silently.
                            if (json.optInt("code", -1) == 0) {
                                LOG.I(TAG, "onSuccess:$obj")
                                val slideUpTask = Gson().fromJson(
                                    json.optString("body"),
                                    SlideUpTask::class.java
                                )

                                // The switch to Main is needed because LiveData.value may only be
                                // set on the main thread.
                                GlobalScope.launch {
                                    withContext(Dispatchers.Main){
                                        // A missing task or reward list leaves stored data and the
                                        // LiveData unchanged.
                                        if(slideUpTask == null || slideUpTask.rewardList == null) return@withContext

                                        // Writes a null Parcelable over the "portrait" entry in
                                        // the "float_view_position" store each time a usable task
                                        // arrives.
                                        MMKV.mmkvWithID("float_view_position", 0).encode("portrait", null as Parcelable?)

                                        if(isClearSlideUpData) VideoTaskKVStorage.clearSlideUpTaskDatas()
                                        parseSlideUpData(slideUpTask)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            LOG.E(TAG, "Exception:" + e.message)
                        }
                    }

                    else -> {}
                }
            }
        }, null)
    }

    /**
     * For example, logging in from no account changes userId from "" to the new name and forces a
     * reload with stored data cleared; if both lookups fail, both names are "" and nothing
     * reloads.
     */
    fun resume() {
        var newUserId = ""
        try {
            newUserId = Account.getInstance().userName
        } catch (ignore: Exception) {
        }
        LOG.D(TAG, "newUserId : $newUserId, userId : $userId")
        if (userId != newUserId) {
            // 重新请求数据
            userId = newUserId
            loadVideoAgainAD(true)
        }
    }
}
