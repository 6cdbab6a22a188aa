/*
 * On each alarm tick, hands work to the thread pool so the alarm callback returns at once; the
 * worker calls ChapManager refresh(false) and then check, in that order.
 */
package com.dj.qinxian.alarm;

import com.torbedor.iReader.read.chap.ChapManager;
import com.torbedor.iReader.threadpool.ThreadPoolManager;

/**
 * 时钟回调：在线程池中执行章节任务
 */
public class ChapterAlarmTask implements AlarmLooper.OnAlarmLoopListener {
    @Override
    public void onAlarm() {
        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                ChapManager.getInstance().refresh(false);
                ChapManager.getInstance().check();
            }
        });
    }
}
