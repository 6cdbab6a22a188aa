/*
 * Takes voice playback commands as intent actions and passes each one to the VoicePlayerManager
 * singleton, reading chapters, a playlist, a name, a speed or flags from the intent's extras.
 * onStartCommand picks a handler by action and then always calls the base class's onStartCommand,
 * whose result it returns. The other overrides give the base class the player activity, a type
 * code and the action strings for notification controls. The notification and foreground constants
 * declared here are all supplied to the base class through these overrides.
 */
package com.torbedor.iReader.service;

import android.content.Intent;

import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayerManager;

import java.util.ArrayList;

@VersionCode(750)
public class VoiceService extends AudioNotificationServiceBase {

    public static final String TAG = "VoiceService";
    // 播放
    public static final String ACTION_PLAY = "com.torbedor.ireader.voice.play";
    // 暂停
    public static final String ACTION_PAUSE = "com.torbedor.ireader.voice.pause";
    // 停止
    public static final String ACTION_STOP = "com.torbedor.ireader.voice.stop";
    // 设置播放列表
    public static final String ACTION_SET_PLAYLIST = "com.torbedor.ireader.voice.setplaylist";
    // 调节播放倍速
    public static final String ACTION_SPEED = "com.torbedor.ireader.voice.speed";
    // 缓存
    public static final String ACTION_SEEK_BY = "com.torbedor.ireader.voice.seekby";

    /**
     * None of these five actions is a case in onStartCommand's switch; each is returned by one of
     * the get...Action overrides below.
     */
    public static final String ACTION_CLEAR_NOTIFICATION = "com.torbedor.ireader.voice.clearnotification";
    public static final String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.voice.updatenotification";
    public static final String ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.voice.shownotification";
    public static final String ACTION_START_FOREGROUND = "com.torbedor.ireader.voice.startforground";
    public static final String ACTION_STOP_FOREGROUND = "com.torbedor.ireader.voice.stopforground";
    public static final int NOTIFICATION_ID3 = 2;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Checking for a null action first also stops the String switch from throwing a
        // NullPointerException.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_PAUSE:
                    pausePlayback(intent);
                    break;
                case ACTION_STOP:
                    stopPlayback(intent);
                    break;
                case ACTION_SPEED:
                    setSpeed(intent);
                    break;
                case ACTION_PLAY:
                    playChapter(intent);
                    break;
                case ACTION_SET_PLAYLIST:
                    setPlaylist(intent);
                    break;
                // ACTION_SEEK_BY goes to queueChapter, which reads a chapter under the same "task"
                // key as ACTION_PLAY and queues it instead of playing it.
                case ACTION_SEEK_BY:
                    queueChapter(intent);
                    break;
                default:
                    break;
            }
        }

        // The base call runs for every intent, including a null one, after any dispatch.
        return super.onStartCommand(intent, flags, startId);
    }

    private void queueChapter(Intent intent) {
        // A missing "task" extra reaches queueTask as null, because this method has no null check.
        ChapterBean bean = (ChapterBean) intent.getSerializableExtra("task");
        VoicePlayerManager.getInstance().queueTask(bean);
    }

    /**
     * 停止播放
     *
     * @param intent
     */
    private void stopPlayback(Intent intent) {
        VoicePlayerManager.getInstance().stop();
    }

    /**
     * 暂停播放
     *
     * @param intent
     */
    private void pausePlayback(Intent intent) {
        VoicePlayerManager.getInstance().pause();
    }

    /**
     * 播放指定章节
     *
     * @param intent
     */
    private void playChapter(Intent intent) {
        ChapterBean bean = (ChapterBean) intent.getSerializableExtra("task");
        // showDialog is set on the shared manager before the null check, so it changes even when
        // no chapter plays. It defaults to true when the extra is absent.
        VoicePlayerManager.getInstance().showDialog = intent.getBooleanExtra("showDialog",true);
        // 场景来源
        String sceneSource = intent.getStringExtra("sceneSource");
        if (bean != null) {
            // This service always passes false as the second argument. sceneSource is null when
            // the extra is absent.
            VoicePlayerManager.getInstance().playTask(bean, false,sceneSource);
        } else {
            LOG.E(TAG, "播放任务为空,无法执行播放");
        }

    }

    /**
     * 设置播放列表
     *
     * @param intent
     */
    private void setPlaylist(Intent intent) {

        // An absent "list" extra passes null to setPlaylist, and an extra of another Serializable
        // type makes this cast throw a ClassCastException.
        ArrayList<ChapterBean> list = (ArrayList<ChapterBean>) intent.getSerializableExtra("list");
        String name = intent.getStringExtra("name");
        VoicePlayerManager.getInstance().setPlaylist(list, name);
    }

    /**
     * 设置倍速
     *
     * @param intent
     */
    private void setSpeed(Intent intent) {
        // The speed defaults to 1.0 when the intent carries no "speed" float extra. Any other
        // value is passed on as it is.
        float speed = intent.getFloatExtra("speed", 1.0f);
        VoicePlayerManager.getInstance().setSpeed(speed);
    }


    @Override
    public Class getActivityClass() {
        return ClubPlayerActivity.class;
    }

    @Override
    public String getCloseAction() {
        // These media action strings use the prefix "com.torbedor.iReader.voice.media", not the
        // lowercase "ireader" prefix of this class's constants, so none of them matches a case in
        // onStartCommand.
        return "com.torbedor.iReader.voice.media.exit";
    }

    @Override
    public int getCurrentType() {
        return 2;
    }

    @Override
    public String getPreAction() {
        return "com.torbedor.iReader.voice.media.pre";
    }

    @Override
    public String getNextAction() {
        return "com.torbedor.iReader.voice.media.next";
    }

    @Override
    public String getPlayAction() {
        return "com.torbedor.iReader.voice.media.play";
    }

    @Override
    public String getStatusAction() {
        return ACTION_UPDATE_NOTIFICATION;
    }

    @Override
    public String getPauseAction() {
        // The pause action handed to the base class is ACTION_STOP_FOREGROUND, not ACTION_PAUSE.
        return ACTION_STOP_FOREGROUND;
    }

    @Override
    public String getForegroundAction() {
        return ACTION_START_FOREGROUND;
    }

    @Override
    public String getStartAction() {
        return ACTION_SHOW_NOTIFICATION;
    }

    @Override
    public String getStopAction() {
        return ACTION_CLEAR_NOTIFICATION;
    }

}
