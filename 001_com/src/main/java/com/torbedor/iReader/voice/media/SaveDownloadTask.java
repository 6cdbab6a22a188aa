/*
 * Applies a fetched token on the controller's handler. If the request key still matches the
 * current chapter, it saves an asset record with status 1, caches the token and token type on the
 * controller, and refreshes the UI; otherwise the result is dropped.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.core.download.logic.AssetDownloadManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;

class SaveDownloadTask implements Runnable {

    final TokenRequestListener listener;

    final String token;

    final String type;

    SaveDownloadTask(TokenRequestListener listener, String token, String type) {
        this.listener = listener;
        this.token = token;
        this.type = type;
    }

    @Override
    public void run() {
        // The key has the form bookId_chapterId_play, so book 12 and chapter 34 give "12_34_play".
        // A mismatch means the chapter changed after the request.
        if (listener.token.equals(listener.controller.bookId + "_" + listener.controller.chapterId + "_play")) {
            AlbumAssetBean assetBean = new AlbumAssetBean();
            assetBean.mAlbumId = listener.controller.bookId;
            assetBean.mAudioId = listener.controller.chapterId;
            assetBean.mToken = token;
            assetBean.mTokenType = type;
            assetBean.mQuality = listener.quality;
            assetBean.mVipCode = listener.controller.vipCode;
            assetBean.mStatus = 1;
            try {
                // A failed asset update is only logged; the token is still cached below.
                AssetDownloadManager.getInstance().getDownloader(listener.controller.downloadType).updateAsset(assetBean);
            } catch (Exception e) {
                LOG.e(e);
            }
            listener.controller.tokenType = type;
            // 缓存token
            listener.controller.currentChapter.mToken = token;

            listener.controller.refreshUi();
        }
    }

}
