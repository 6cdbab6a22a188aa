/*
 * Adapts the shared audio-notification service base for TTS playback by supplying its
 * configuration. It names the activity opened from the notification and the intent actions for
 * showing, updating and clearing. It also gives the broadcast actions for play, next, previous and
 * close. The base class does all of the notification work through these getters.
 */
package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;

public class NewTTSService extends AudioNotificationServiceBase {

    /**
     * These three strings are identical to the same-named constants in TTSService.
     */
    public static final String ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.tts.shownotification";
    public static final String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.tts.updatenotification";
    public static final String ACTION_CLEAR_NOTIFICATION = "com.torbedor.ireader.tts.clearnotification";
	public static final int STATUS_PAUSED = 3;


	@Override
	public Class getActivityClass() {
		return ClubPlayerActivity.class;
	}

	@Override
	public String getStartAction() {
		return ACTION_SHOW_NOTIFICATION;
	}

	@Override
	public String getStopAction() {
		return ACTION_CLEAR_NOTIFICATION;
	}

	@Override
	public String getStatusAction() {
		return ACTION_UPDATE_NOTIFICATION;
	}

	/**
	 * No pause or foreground action is configured; both getters return null.
	 */
	@Override
	public String getPauseAction() {
		return null;
	}

	@Override
	public String getForegroundAction() {
		return null;
	}

	/**
	 * Unlike TTSService, which puts the package name in front of its play action, these broadcast
	 * actions are returned without a prefix.
	 */
	@Override
	public String getPlayAction() {
		return "com.torbedor.iReader.tts.play";
	}

	@Override
	public String getNextAction() {
		return "com.torbedor.iReader.tts.next";
	}

	@Override
	public String getPreAction() {
		return "com.torbedor.iReader.tts.pre";
	}

	@Override
	public String getCloseAction() {
		return "com.torbedor.iReader.tts.exit";
	}

    @Override
	public int getCurrentType(){
		return 3;
	}
}
