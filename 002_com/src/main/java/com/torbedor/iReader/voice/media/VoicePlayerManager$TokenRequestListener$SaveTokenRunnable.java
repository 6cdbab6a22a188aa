/*
 * Runs on the manager's handler after a token request succeeds. If the manager is still on the
 * same chapter, it saves the token as an album asset, copies it to the manager and the current
 * chapter, and resumes playback.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.core.download.logic.DownloadTaskManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;

class VoicePlayerManager$TokenRequestListener$SaveTokenRunnable implements Runnable {

    final VoicePlayerManager$TokenRequestListener listener;
    final String token;
    final String tokenType;

    VoicePlayerManager$TokenRequestListener$SaveTokenRunnable(VoicePlayerManager$TokenRequestListener listener, String token, String tokenType) {
        this.listener = listener;
        this.token = token;
        this.tokenType = tokenType;
    }

    @Override
    public void run() {
        VoicePlayerManager manager = listener.manager;
        // The key built as albumId_audioId_play must equal the listener's key, so a token that
        // arrives after the chapter changed is dropped.
        if (listener.key.equals(manager.albumId + "_" + manager.audioId + "_play")) {
            AlbumAssetBean assetBean = new AlbumAssetBean();
            assetBean.mAlbumId = manager.albumId;
            assetBean.mAudioId = manager.audioId;
            assetBean.mToken = token;
            assetBean.mTokenType = tokenType;
            assetBean.mQuality = listener.quality;
            assetBean.mVipCode = manager.vipCode;
            // Stored with status 1, together with the listener's quality and the manager's current
            // vip code.
            assetBean.mStatus = 1;
            try {
                DownloadTaskManager.getInstance().getFileManager(manager.resourceType).saveAlbumAsset(assetBean);
            } catch (Exception e) {
                // A failed save is only logged; the token is still applied and playback resumes.
                LOG.e(e);
            }
            manager.tokenType = tokenType;
            manager.currentChapter.mToken = token;
            manager.resumePlay();
        }
    }
}
