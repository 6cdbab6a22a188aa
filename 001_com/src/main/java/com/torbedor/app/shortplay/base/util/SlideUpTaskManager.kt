/*
 * Tracks progress through a list of slide-up subtasks kept by VideoTaskKVStorage, using an
 * in-memory index that points into that list. parseSlideUpData builds the list from a server
 * SlideUpTask, keeping only uncompleted subtasks and carrying over locally saved slide counts,
 * then resets the index to 0 and stores the list. addCurrentTaskLimit adds one slide to the
 * current subtask. When the subtask reaches its target, it marks it finished, reports it through
 * doTask, moves the index forward and notifies the listener, then saves the list to MMKV. The
 * query methods read the same index and stored list, so parseSlideUpData must run before they
 * return anything meaningful.
 */
package com.torbedor.app.shortplay.base.util

import com.torbedor.app.shortplay.base.bean.SlideUpTask
import com.torbedor.app.shortplay.base.bean.SlideUpTaskData
import com.torbedor.app.shortplay.base.bean.SlideUpTaskDatas
import com.torbedor.app.shortplay.base.bean.VideoAgainAdViewModel
import com.torbedor.iReader.tools.LOG

object SlideUpTaskManager {
   const val TAG = "SlideUpTaskManager"
   // 当前任务索引，从 0 开始
   private var currentTaskIndex = 0
   // 是否能显示任务
   private var isCanShowTask = false

   fun isCanShowTask() = isCanShowTask

   fun setCanShowTask(canShowTask: Boolean) {
       isCanShowTask = canShowTask
   }


   // 根据子任务ID，查找本地保存的未完成子任务（内存中没有时读取 MMKV），用于保留本地已滑动次数
   private fun getSubtaskById(subTaskId: String, totalSlideNum: Int): SlideUpTaskData? {
       // The MMKV copy is read only when the in-memory list is null or empty. lastOrNull takes the
       // latest matching entry, and entries already at or past totalSlideNum are skipped, so a
       // restored count never starts a subtask as already complete.
       val tasks = VideoTaskKVStorage.getSlideUpTaskDatas()?.tasks
       return (if (tasks.isNullOrEmpty()) VideoTaskKVStorage.getSlideUpTaskDatasFromMMKV()?.tasks else tasks)
           ?.lastOrNull { it.taskId == subTaskId && it.taskStatus == "un_finished"  && it.currentSlideNum < totalSlideNum }
   }

   /**
    * 滑动任务次数加1。本地有记录，前端直接做次数展示、计算。并且此次加1不会发请求上报给后端。
    */
   fun addCurrentTaskLimit(onAddLimitListener: OnAddLimitListener?, videoAgainAdViewModel: VideoAgainAdViewModel) {
       videoAgainAdViewModel.checkToday()
       val currentTask = getCurrentTask() ?: return
       currentTask.currentSlideNum += 1
       // Example: totalSlideNum 5 and currentSlideNum 4 before this call; the count becomes 5, so
       // this branch finishes the subtask.
       if (currentTask.currentSlideNum >= currentTask.totalSlideNum) {
           LOG.D(
               TAG,
               "子任务：${currentTask.taskId}，已经达到滑动次数 ${currentTask.totalSlideNum} 准备上报 amount:${currentTask.taskCoinNum}"
           )
           currentTask.taskStatus = "finished"
           onAddLimitListener?.onSubTaskFinish()
           VideoTaskKVStorage.getSlideUpTaskDatas()?.let {
               // 子任务完成了
               videoAgainAdViewModel.doTask(
                   it.taskType,
                   it.taskId,
                   currentTask.taskId,
                   currentTask.taskCoinNum ?: 0F,
                   null
               )
               val tasks = VideoTaskKVStorage.getSlideUpTaskDatas()?.tasks
               if (tasks != null) {
                   // The index moves past the finished subtask; once it equals tasks.size,
                   // getCurrentTask returns null and isAllTaskFinish becomes true.
                   if (++currentTaskIndex >= tasks.size) {
                       LOG.D(TAG, "所有子任务都已经完成")
                   }
                   onAddLimitListener?.onAddLimitEnd(true, currentTaskIndex >= tasks.size, currentTask.taskCoinNum!!)
               }
           }
       } else {
           LOG.D(
               TAG,
               "子任务：${currentTask.taskId}，滑动次数加 1，总共 ${currentTask.totalSlideNum} 当前已滑动${currentTask.currentSlideNum}"
           )
           onAddLimitListener?.onAddLimitEnd(false, false, 0F)
       }
       // The list is saved in both branches so the slide count survives a restart, and
       // getSubtaskById reads it back during the next parseSlideUpData.
       VideoTaskKVStorage.saveSlideUpTaskDatasToMMKV(VideoTaskKVStorage.getSlideUpTaskDatas())
   }


   interface OnAddLimitListener {
        fun onAddLimitEnd(isNeedAward: Boolean, isLastTask: Boolean, coinNumber: Float)
        fun onSubTaskFinish()
   }

   fun getCurrentTask(): SlideUpTaskData? {
       // A missing list counts as size 0, so any index is out of range and the method returns
       // null, as it does once every subtask is done.
       return if (currentTaskIndex > (VideoTaskKVStorage.getSlideUpTaskDatas()?.tasks?.size ?: 0) - 1) {
           null
       } else {
           VideoTaskKVStorage.getSlideUpTaskDatas()?.tasks?.get(
               currentTaskIndex
           )
       }
   }

   /**
    * 获取任务剩余滑动次数
    */
   fun getRemainTimes(): Int {
       // -1 means there is no current subtask, which is different from 0 slides remaining.
       val currentTask = getCurrentTask() ?: return -1
       return currentTask.totalSlideNum - currentTask.currentSlideNum
   }

   /**
    * 获取剩余的子任务个数
    */
   fun getTaskRemainTimes(): Int {
       // Example: with 3 subtasks and index 1 this returns 2, counting the current subtask.
       return VideoTaskKVStorage.getSlideUpTaskDatas()?.tasks?.let { it.size - currentTaskIndex } ?: 0
   }

   fun getTimeLimit(): Int {
       // Falls back to 1 when no task data is stored.
       return VideoTaskKVStorage.getSlideUpTaskDatas()?.timeLimit ?: 1
   }

   fun isAllTaskFinish(): Boolean {
       return getCurrentTask() == null
   }

   fun isShowTag(): Boolean {
       return VideoTaskKVStorage.getSlideUpTaskDatas()?.isShowTag ?: false
   }

   fun parseSlideUpData(taskInfo: SlideUpTask): SlideUpTaskDatas? {
       if (taskInfo.rewardList.isEmpty()) {
           return null
       } else {
           val taskList = ArrayList<SlideUpTaskData>()
           taskInfo.rewardList.forEach {
               LOG.D(
                   TAG,
                   "接口返回的，上滑任务子任务状态：${it.subId} ${it.isCompleted()} limit:${it.conditionVideoCount} amount:${it.rewardAmount}"
               )
               if (!it.isCompleted()) {
                // This runs before saveSlideUpTaskDatas replaces the stored list, so the previous
                // slide counts can still be read.
                val subtaskById = getSubtaskById(it.subId, it.conditionVideoCount)
               val task =
                   SlideUpTaskData(
                       it.subId,
                       if (it.isCompleted()) "finished" else "un_finished",
                       it.conditionVideoCount,
                       it.rewardAmount,
                       subtaskById?.currentSlideNum ?: 0
                   )
               taskList.add(task)
               }

           }
           if (taskList.isEmpty()) {
               return null
           }
           // The new list holds only uncompleted subtasks, so its first entry is the current one.
           currentTaskIndex = 0
           VideoTaskKVStorage.saveSlideUpTaskDatas(SlideUpTaskDatas(taskInfo.id, taskInfo.taskType, true, 0,taskList))
           return VideoTaskKVStorage.getSlideUpTaskDatas()
       }

   }

}
