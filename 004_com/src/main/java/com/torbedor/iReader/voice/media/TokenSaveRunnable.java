/*
 * Applies a fetched token on the manager's handler. It queues an asset record with the token,
 * type, quality, vip code and status 1 for the download task queue, stores the type and token on
 * the manager and the current chapter, and then calls onTokenSaved. For example, book 12 and
 * chapter 3 match only the key "12_3_play".
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.core.download.logic.ChapterDownloadManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;

class TokenSaveRunnable implements Runnable {
    final TokenHttpListener listener;
    final String token;
    final String type;

    TokenSaveRunnable(TokenHttpListener tokenHttpListener, String str, String str2) {
        this.listener = tokenHttpListener;
        this.token = str;
        this.type = str2;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Only apply the token if it still belongs to the chapter being played
        if (listener.key.equals(listener.manager.bookId + "_" + listener.manager.chapterId + "_play")) {
            AlbumAssetBean albumAssetBean = new AlbumAssetBean();
            albumAssetBean.mAlbumId = listener.manager.bookId;
            albumAssetBean.mAudioId = listener.manager.chapterId;
            albumAssetBean.mToken = this.token;
            albumAssetBean.mTokenType = this.type;
            albumAssetBean.mQuality = listener.quality;
            albumAssetBean.mVipCode = listener.manager.vipCode;
            albumAssetBean.mStatus = 1;
            // A failure to enqueue is only logged; the manager and chapter are still updated and
            // onTokenSaved is still called.
            try {
                ChapterDownloadManager.getInstance().getTaskQueue(listener.manager.sourceId).enqueue(albumAssetBean);
            } catch (Exception e) {
                LOG.e(e);
            }
            listener.manager.tokenType = this.type;
            listener.manager.currentChapter.mToken = this.token;
            listener.manager.onTokenSaved();
        }
    }
}
