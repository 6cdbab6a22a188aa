/*
 * Receives player commands as intent actions and forwards them to the shared TtsPlayer singleton,
 * reading the extras "task", "list", "name", "speed", "showDialog" and "sceneSource".
 * onStartCommand matches six actions (play, pause, speed, set playlist, seek and stop). Every
 * intent, matched or not, is then handed unchanged to AudioNotificationServiceBase.onStartCommand.
 * The getter overrides supply the base class with this service's notification id, the activity to
 * open, and its notification, foreground and media action strings.
 */
package com.torbedor.iReader.service;

import android.content.Intent;

import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.TtsPlayer;

import java.util.ArrayList;

@VersionCode(750)
public class VoiceService extends AudioNotificationServiceBase {

	/**
	 * These six action strings are the ones matched in the switch of onStartCommand. The remaining
	 * action constants are only returned through the getters.
	 */
	public static final String ACTION_STOP = "com.torbedor.ireader.voice.stop";
	public static final String ACTION_PAUSE = "com.torbedor.ireader.voice.pause";
	public static final String ACTION_PLAY = "com.torbedor.ireader.voice.play";
	public static final String ACTION_SEEK_BY = "com.torbedor.ireader.voice.seekby";
	public static final String ACTION_SET_PLAYLIST = "com.torbedor.ireader.voice.setplaylist";
	public static final String ACTION_SPEED = "com.torbedor.ireader.voice.speed";
	public static final String ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.voice.shownotification";
	/**
	 * Returned by getNotificationId.
	 */
	public static final int NOTIFICATION_ID = 2;
	public static final String TAG = "VoiceService";
	public static final String ACTION_STOP_FOREGROUND = "com.torbedor.ireader.voice.stopforground";
	public static final String ACTION_START_FOREGROUND = "com.torbedor.ireader.voice.startforground";
	public static final String ACTION_CLEAR_NOTIFICATION= "com.torbedor.ireader.voice.clearnotification";
	public static final String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.voice.updatenotification";

	/**
	 * 按章节任务执行seek操作
	 */
	private void handleChapterTask(Intent intent) {
		// The task is passed to seekBy as read, with no null check here.
		ChapterBean task = (ChapterBean) intent.getSerializableExtra("task");
		TtsPlayer.getInstance().seekBy(task);
	}

	/**
	 * 启动播放列表操作
	 */
	private void handlePlaylist(Intent intent) {
		// Unchecked cast: the sender must store an ArrayList of ChapterBean under "list". The
		// "name" extra is passed to the player as the media id.
		ArrayList<ChapterBean> list = (ArrayList<ChapterBean>) intent
				.getSerializableExtra("list");
		String mediaId = intent.getStringExtra("name");
		TtsPlayer.getInstance().setPlayList(list, mediaId);
	}

	/**
	 * 启动停止播放操作
	 */
	private void handleStop(Intent intent) {
		TtsPlayer.getInstance().stop();
	}

	/**
	 * 启动倍速操作
	 */
	private void handleSpeed(Intent intent) {
		// Defaults to 1.0 when the "speed" extra is absent.
		float speed = intent.getFloatExtra("speed", 1.0f);
		TtsPlayer.getInstance().setSpeed(speed);
	}

	/**
	 * 启动暂停播放操作
	 */
	private void handlePause(Intent intent) {
		TtsPlayer.getInstance().pause();
	}

	/**
	 * 启动播放操作
	 */
	private void handlePlay(Intent intent) {
		ChapterBean task = (ChapterBean) intent.getSerializableExtra("task");
		// The dialog flag is set on the player before the task is checked, so it changes even when
		// nothing is played. It defaults to true.
		TtsPlayer.getInstance().showDialog = intent.getBooleanExtra("showDialog", true);
		String sceneSource = intent.getStringExtra("sceneSource");
		// A missing task only logs an error. Otherwise play is called with false as its second
		// argument, together with sceneSource.
		if (task!=null) {
			TtsPlayer.getInstance().play(task, false, sceneSource);
		}else {
			LOG.E(TAG,"播放任务为空,无法执行播放");
		}
	}

	@Override
	public Class getNotificationActivity() {
		return ClubPlayerActivity.class;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without an action, skips dispatch but still reaches the super
		// call.
		if (intent!=null && intent.getAction()!=null) {
			String action = intent.getAction();
			switch (action) {
				case ACTION_PLAY:
					handlePlay(intent);
					break;
				case ACTION_PAUSE:
					handlePause(intent);
					break;
				case ACTION_SPEED:
					handleSpeed(intent);
					break;
				case ACTION_SET_PLAYLIST:
					handlePlaylist(intent);
					break;
				case ACTION_SEEK_BY:
					handleChapterTask(intent);
					break;
				case ACTION_STOP:
					handleStop(intent);
					break;
				// Unmatched actions, including the notification and foreground ones, do nothing in
				// this switch.
				default:
					break;
			}
		}
		// The base class's return value becomes this service's start mode for every intent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public String getNextAction() {
		// These media action strings use a different prefix from the ACTION_ constants and are not
		// matched in onStartCommand.
		return "com.torbedor.iReader.voice.media.next";
	}

	@Override
	public String getPlayAction() {
		return "com.torbedor.iReader.voice.media.play";
	}

	@Override
	public String getPreviousAction() {
		return "com.torbedor.iReader.voice.media.pre";
	}

	@Override
	public String getExitAction() {
		return "com.torbedor.iReader.voice.media.exit";
	}

	/**
	 * The foreground and notification getters return the ACTION_ constants declared above.
	 */
	@Override
	public String getStartForegroundAction() {
		return ACTION_START_FOREGROUND;
	}

	@Override
	public String getStopForegroundAction() {
		return ACTION_STOP_FOREGROUND;
	}

	@Override
	public int getNotificationId() {
		return NOTIFICATION_ID;
	}

	@Override
	public String getShowNotificationAction() {
		return ACTION_SHOW_NOTIFICATION;
	}

	@Override
	public String getClearNotificationAction() {
		return ACTION_CLEAR_NOTIFICATION;
	}

	@Override
	public String getUpdateNotificationAction() {
		return ACTION_UPDATE_NOTIFICATION;
	}
}
