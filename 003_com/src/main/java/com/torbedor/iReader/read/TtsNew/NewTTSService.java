/*
 * Adapts the shared audio notification service base to speech playback. It supplies the player
 * activity to open, null default covers, notification id 3, and the action strings for show,
 * clear, update, next, play, previous and exit.
 */
package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;

public class NewTTSService extends AudioNotificationServiceBase {

    public static final int NOTIFICATION_ID = 3;
    /**
     * These three strings equal TTSService's action constants, so a given intent is handled by
     * whichever of the two services it is addressed to.
     */
    public static final String UPDATE_ACTION = "com.torbedor.ireader.tts.updatenotification";
    public static final String SHOW_ACTION = "com.torbedor.ireader.tts.shownotification";
    public static final String CLEAR_ACTION = "com.torbedor.ireader.tts.clearnotification";

    @Override
    public Class getPlayerActivityClass() {
        return ClubPlayerActivity.class;
    }

    @Override
    public String getDefaultCoverPath() {
        // null here means there is no default cover path or URL.
        return null;
    }

    @Override
    public String getDefaultCoverUrl() {
        return null;
    }

    @Override
    public int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    public String getShowAction() {
        return SHOW_ACTION;
    }

    @Override
    public String getClearAction() {
        return CLEAR_ACTION;
    }

    @Override
    public String getUpdateAction() {
        return UPDATE_ACTION;
    }

    @Override
    public String getNextAction() {
        // The button actions are returned without the package-name prefix that TTSService puts in
        // front of its play broadcast.
        return "com.torbedor.iReader.tts.next";
    }

    @Override
    public String getPlayAction() {
        return "com.torbedor.iReader.tts.play";
    }

    @Override
    public String getPreAction() {
        return "com.torbedor.iReader.tts.pre";
    }

    @Override
    public String getExitAction() {
        return "com.torbedor.iReader.tts.exit";
    }
}
