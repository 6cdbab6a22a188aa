/*
 * Handles the fee callbacks for one chapter that MediaPlayerManager asked to play, keeping the
 * action code and playback progress that were current when the request was made. Each callback
 * first compares the result's ids with this chapter (onLongPress compares with the manager's
 * current ids) and returns early on a mismatch, so late replies for other chapters are dropped. On
 * success the token, URL and quality are written into the chapter and the manager, and playback
 * then restarts, resumes, stops, plays a local file or streams. The remaining callbacks pass fee
 * status or errors back to the manager, or start preview or free playback.
 */
package com.torbedor.iReader.voice.media;

import com.dj.muxiang.fee.FeeResult;
import com.dj.muxiang.fee.onPageTap;
import com.torbedor.iReader.core.download.logic.ChapterDownloadManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.ClubFeeBean;

class ChapterActionListener extends onPageTap {
    final MediaPlayerManager manager;
    final ChapterBean chapter;
    final int action;
    final float progress;

    /**
     * The progress value is passed unchanged as the start position to the play and playStream
     * calls below.
     */
    ChapterActionListener(MediaPlayerManager mediaPlayerManager, ChapterBean chapterBean, int i, float f) {
        this.manager = mediaPlayerManager;
        this.chapter = chapterBean;
        this.action = i;
        this.progress = f;
    }

    @Override // com.dj.muxiang.fee.onPageTap
    public void onActionSuccess(FeeResult feeResult) {
        if (feeResult != null) {
            // The manager-wide token type and vip code are updated before the id check, so even a
            // result for a different chapter changes them.
            this.manager.tokenType = feeResult.tokenType;
            this.manager.vipCode = feeResult.vipCode;
        }
        if (this.chapter.mBookId != feeResult.bookId) {
            return;
        }
        if (this.chapter.mChapterId != feeResult.getChapterId()) {
            return;
        }
        // Marks the chapter as bought and copies the new quality into both the chapter and the
        // manager, so the two stay in step.
        this.chapter.mToken = feeResult.token;
        this.chapter.mMediaUrl = feeResult.mediaUrl;
        this.chapter.isBuy = 1;
        this.chapter.mQuality = feeResult.quality;
        this.manager.quality = feeResult.quality;
        // When the manager has a retry pending, the whole play flow is restarted through
        // playChapter instead of starting the player here.
        if (this.manager.retryPending) {
            this.manager.playChapter(feeResult.bookId, feeResult.getChapterId());
            return;
        }
        this.manager.markChapter(this.chapter);
        // Only when the player state is 1 and the fee status is 3: source type 3 replays the URL
        // with the token at the saved progress, and any other source type stops the player.
        if (this.manager.player.getState() == 1) {
            if (feeResult.status == 3) {
                if (this.manager.player.getSourceType() == 3) {
                    this.manager.player.play(this.chapter.mMediaUrl, this.chapter.mToken, this.progress);
                    return;
                } else {
                    this.manager.player.stop();
                    return;
                }
            }
        }
        // A downloaded file exists, so the new token is queued with the download task queue and
        // the local file is played. If enqueueing fails the error is logged and playback still
        // goes ahead.
        if (FILE.isExist(this.chapter.mFilePath)) {
            AlbumAssetBean albumAssetBean = new AlbumAssetBean();
            albumAssetBean.mAlbumId = this.manager.bookId;
            albumAssetBean.mAudioId = this.manager.chapterId;
            albumAssetBean.mToken = this.chapter.mToken;
            albumAssetBean.mTokenType = this.manager.tokenType;
            albumAssetBean.mStatus = feeResult.status;
            try {
                ChapterDownloadManager.getInstance().getTaskQueue(this.manager.sourceId).enqueue(albumAssetBean);
            } catch (Exception e) {
                LOG.e(e);
            }
            this.manager.player.play(this.chapter.mFilePath, this.chapter.mToken, this.progress);
            return;
        }
        AudioPlayer audioPlayer = this.manager.player;
        String str = this.chapter.mMediaUrl;
        String str2 = this.chapter.mToken;
        float f = this.progress;
        // Without a local file the media URL is streamed, and the fee result's start position is
        // applied after the stream has been started.
        audioPlayer.playStream(str, str2, f, 0, false);
        this.manager.player.setStartPosition(feeResult.startPosition);
    }

    @Override // com.dj.muxiang.fee.onPageTap
    public void onActionCancel(FeeResult feeResult) {
        if (this.chapter.mBookId != feeResult.bookId) {
            return;
        }
        if (this.chapter.mChapterId != feeResult.getChapterId()) {
            return;
        }
        // A cancel for this chapter replays it through playChapter unless the source type is 3, in
        // which case nothing happens.
        if (this.manager.player.getSourceType() == 3) {
            return;
        }
        this.manager.playChapter(feeResult.bookId, feeResult.getChapterId());
    }

    @Override // com.dj.muxiang.fee.onPageTap
    public void isTextLoaded(ClubFeeBean clubFeeBean) {
        // Status 3 is never reported; any other status is passed to the manager's notifyFeeStatus.
        if (clubFeeBean != null && clubFeeBean.mStatus != 3) {
            this.manager.notifyFeeStatus(this.chapter.mBookId, this.chapter.mChapterId, clubFeeBean.mStatus);
        }
    }

    @Override // com.dj.muxiang.fee.onPageTap
    public boolean onLongPress(ClubFeeBean clubFeeBean) {
        // Returns true when the manager has already moved to another book or chapter, or when
        // preview or free playback is started below; in every other case it returns false.
        if (this.manager.bookId != this.chapter.mBookId) {
            return true;
        }
        if (this.manager.chapterId != this.chapter.mChapterId) {
            return true;
        }
        if (clubFeeBean.mStatus != 3) {
            this.manager.applyFeeStatus(this.chapter.mBookId, this.chapter.mChapterId, clubFeeBean.mStatus);
        }
        // Only action 7 with status 3 goes on to preview or free playback.
        if (this.action != 7 || clubFeeBean.mStatus != 3) {
            return false;
        }
        this.chapter.isPreview = "Y".equals(clubFeeBean.isPreview);
        if (this.chapter.isPreview && !STR.isEmptyNull(clubFeeBean.preAudioUrl)) {
            this.chapter.preAudioUrl = clubFeeBean.preAudioUrl;
            this.chapter.preAudioDuration = clubFeeBean.preAudioDuration;
            this.chapter.mDuration = clubFeeBean.audioDuration;
            // Scales the full-length progress onto the preview clip. For example, percent 0.05
            // with mDuration 600 and preAudioDuration 60 gives 0.5, so the preview starts halfway;
            // percent 0.1 gives 1.0 and finishes the preview.
            float f = this.chapter.percent * this.chapter.mDuration / this.chapter.preAudioDuration;
            // A position at or past the end of the preview finishes the preview and replays the
            // chapter. Any exception from this path is swallowed and false is returned.
            if (f >= 0.99999f) {
                try {
                    this.manager.finishPreview(1, true);
                    if (this.chapter != null) {
                        this.manager.playChapter(this.chapter.mBookId, this.chapter.mChapterId);
                        return false;
                    }
                    return false;
                } catch (Exception unused) {
                    return false;
                }
            }
            this.manager.player.playPreview(this.chapter.preAudioUrl, f);
            return true;
        } else if (this.chapter.playFree) {
            // Free playback is posted to the manager's handler, so playChapter runs after this
            // callback has returned rather than inside it.
            this.manager.handler.post(new PlayChapterRunnable(this));
            return true;
        } else {
            return false;
        }
    }

    @Override // com.dj.muxiang.fee.onPageTap
    public void onActionFailed(FeeResult feeResult) {
        if (feeResult.bookId != this.chapter.mBookId || feeResult.getChapterId() != this.chapter.mChapterId) {
            return;
        }
        // Only errors for this chapter are reported, and they carry the fee result's error code.
        this.manager.reportFeeError(this.chapter.mBookId, this.chapter.mChapterId, feeResult.errorCode);
    }
}
