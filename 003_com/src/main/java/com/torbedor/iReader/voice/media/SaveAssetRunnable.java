/*
 * Runs on the player's main handler after a token request succeeds, saving the token as an album
 * asset with status 1 and applying it to the current chapter before refreshing play state.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.core.download.logic.DownloadMigrator;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;

class SaveAssetRunnable implements Runnable {
    final String token;
    final String tokenType;
    final TokenRequestListener listener;

    SaveAssetRunnable(TokenRequestListener listener, String token, String tokenType) {
        this.listener = listener;
        this.token = token;
        this.tokenType = tokenType;
    }

    @Override
    public void run() {
        // 播放器仍然等待相同的开始播放cctoken，则保存cctoken到本地
        if (listener.key.equals(listener.player.albumId + "_" + listener.player.audioId + "_play")) {
            //请求服务器返回正确的token
            AlbumAssetBean asset = new AlbumAssetBean();
            asset.mAlbumId = listener.player.albumId;
            asset.mAudioId = listener.player.audioId;
            asset.mToken = token;
            asset.mTokenType = tokenType;
            asset.mQuality = listener.quality;
            asset.mVipCode = listener.player.vipCode;
            asset.mStatus = 1;
            try {
                DownloadMigrator.getInstance().fileManagerFor(listener.player.downloadBookId).saveAsset(asset);
            } catch (Exception e) {
                // A failed save is only logged, and the token is still applied to the player
                // below.
                LOG.e(e);
            }

            listener.player.tokenType = tokenType;
            listener.player.currentChapter.mToken = token;
            listener.player.refreshPlayState();
        }
    }
}
