/*
 * Reacts to the outcome of a fee check for one chapter on behalf of a TtsPlayer, writing token,
 * URL and quality into the shared ChapterBean and player fields and then deciding how playback
 * continues. The event handlers compare the event's book and chapter ids with this chapter and
 * ignore mismatches. Success prepares the chapter and plays from the stream, a local file or a
 * remote URL, and handleFeeResult chooses between a preview clip, a free replay or returning
 * false.
 */
package com.torbedor.iReader.voice.media;

import com.dj.guaman.fee.FeeActionCallback;
import com.dj.guaman.fee.FeeEvent;
import com.torbedor.iReader.core.download.logic.DownloadMigrator;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.ClubFeeBean;

class ChapterFeeCallback extends FeeActionCallback {
    final TtsPlayer player;
    final ChapterBean chapter;
    final int source;
    /**
     * Playback fraction handed to the engine when playback starts after the fee step.
     */
    final float percent;

    ChapterFeeCallback(TtsPlayer player, ChapterBean chapter, int source, float percent) {
        this.player = player;
        this.chapter = chapter;
        this.source = source;
        this.percent = percent;
    }

    @Override
    public void onFeeStatus(ClubFeeBean fee) {
        // Status 3 is never forwarded through handleFeeStatus, and every other non-null status is.
        if (fee != null && fee.mStatus != 3) {
            player.handleFeeStatus(chapter.mBookId, chapter.mChapterId, fee.mStatus);
        }
    }

    @Override
    public void onActionFailed(FeeEvent event) {
        if (event.bookId != chapter.mBookId || event.getChapterId() != chapter.mChapterId) {
            return;
        }
        player.onFeeFailed(chapter.mBookId, chapter.mChapterId, event.status);
    }

    @Override
    public void onActionSuccess(FeeEvent event) {
        if (event != null) {
            // Token type and vip code change on the player before the id check, even for events
            // about another chapter.
            player.tokenType = event.tokenType;
            player.vipCode = event.vipCode;
        }

        if (chapter.mBookId == event.bookId && chapter.mChapterId == event.getChapterId()) {
            chapter.mToken = event.token;
            chapter.mMediaUrl = event.mediaUrl;
            chapter.isBuy = 1;
            // The chained assignment keeps the player's and the chapter's quality identical.
            player.quality = chapter.mQuality = event.quality;

            // A pending jump restarts through playChapter instead of preparing and starting the
            // chapter here.
            if (player.pendingJump) {
                player.playChapter(event.bookId, event.getChapterId());
                return;
            }

            // 准备需要播放的章节
            player.prepareChapter(chapter);

            // Source type 1 with book status 3 keeps streaming only if the engine is in state 3,
            // otherwise stops it, and the local file is never tried.
            if (player.engine.getSourceType() == 1 && event.bookStatus == 3) {
                if (player.engine.getState() == 3) {
                    player.engine.playUrl(chapter.mMediaUrl, chapter.mToken, percent);
                } else {
                    player.engine.stop();
                }
            } else if (FILE.isExist(chapter.mFilePath)) { // 如果文件存在，更新
                // 更新albumasset表状态
                AlbumAssetBean asset = new AlbumAssetBean();
                asset.mAlbumId = player.albumId;
                asset.mAudioId = player.audioId;
                asset.mToken = chapter.mToken;
                asset.mTokenType = player.tokenType;
                asset.mStatus = event.bookStatus;
                try {
                    // A save failure is only logged, and the local file still plays next.
                    DownloadMigrator.getInstance().fileManagerFor(player.downloadBookId).saveAsset(asset);
                } catch (Exception e) {
                    LOG.e(e);
                }
                player.engine.playUrl(chapter.mFilePath, chapter.mToken, percent);
            } else {
                // 播放url
                player.engine.playUrlFrom(chapter.mMediaUrl, chapter.mToken, percent, 0, false);
                // 设置前一次播放到的位置
                player.engine.seek(event.position);
            }
        }
    }

    @Override
    public void onActionCancel(FeeEvent event) {
        if (chapter.mBookId == event.bookId && chapter.mChapterId == event.getChapterId()) {
            // Cancel replays the chapter only when the engine is not in state 3, leaving a playing
            // engine alone.
            if (player.engine.getState() != 3) {
                player.playChapter(event.bookId, event.getChapterId());
            }
        }
    }

    @Override
    public boolean handleFeeResult(ClubFeeBean fee) {
        // Returns true early once the player has moved to another album or audio, so stale results
        // never touch playback.
        if (player.albumId != chapter.mBookId || player.audioId != chapter.mChapterId) {
            return true;
        }

        if (fee.mStatus != 3) {
            player.updateFeeStatus(chapter.mBookId, chapter.mChapterId, fee.mStatus);
        }

        // Only source 7 with status 3 reaches preview handling, and every other combination
        // returns false.
        if (source == 7 && fee.mStatus == 3) {
            chapter.isPreview = "Y".equals(fee.isPreview);
            if (chapter.isPreview && !STR.isEmptyNull(fee.preAudioUrl)) {
                chapter.preAudioUrl = fee.preAudioUrl;
                chapter.preAudioDuration = fee.preAudioDuration;
                chapter.mDuration = fee.audioDuration;
                // Rescales the chapter fraction to the preview length. Example: 0.1 of a
                // 600-second chapter is 60 seconds, which is 0.5 of a 120-second preview. 0.6
                // would give 3.0 and fall to the else branch.
                float per = chapter.percent * chapter.mDuration / chapter.preAudioDuration;
                if (per < 0.99999f) {
                    player.engine.playFromPercent(chapter.preAudioUrl, per);
                } else {
                    try {
                        // Any exception from setPlayState or playChapter is swallowed, and false
                        // is still returned.
                        player.setPlayState(1, true);
                        if (chapter != null) {
                            player.playChapter(chapter.mBookId, chapter.mChapterId);
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                    return false;
                }
            } else {
                if (chapter.playFree) {
                    // The free replay is posted to the main handler, so it runs after this
                    // callback returns.
                    player.mainHandler.post(new PlayFreeRunnable(this));
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }
}
