/*
 * Fills in the shared audio notification service base for the subscribe feature. It names
 * SubscribeDetailActivity as the activity to open, type 1, and the broadcast actions for close,
 * play, start, stop and status. The previous and next actions are empty strings, and the pause and
 * foreground actions are null.
 */
package com.torbedor.iReader.service;

import com.torbedor.iReader.ui.activity.SubscribeDetailActivity;

public class SubscribeService extends AudioNotificationServiceBase {

	public static final String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.subscribe.updatenotification";
	public static final String ACTION_CLEAR_NOTIFICATION  = "com.torbedor.ireader.subscribe.clearnotification";
	public static final String ACTION_SHOW_NOTIFICATION   = "com.torbedor.ireader.subscribe.shownotification";
	public static final int TYPE_SUBSCRIBE = 1;

	@Override
	public Class getActivityClass() {
		return SubscribeDetailActivity.class;
	}

	@Override
	public String getCloseAction() {
		return "com.torbedor.iReader.subscribe.media.exit";
	}

	@Override
	public int getCurrentType() {
		// A literal 1, equal to TYPE_SUBSCRIBE.
		return 1;
	}

	@Override
	public String getPreAction() {
		return "";
	}

	@Override
	public String getNextAction() {
		return "";
	}

	@Override
	public String getPlayAction() {
		return "com.torbedor.iReader.subscribe.media.play";
	}

	@Override
	public String getPauseAction() {
		return null;
	}

	@Override
	public String getForegroundAction() {
		return null;
	}

	/**
	 * Start, stop and status use this class's own ACTION_ constants. Close and play use subscribe
	 * media strings written inline.
	 */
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

}
