/*
 * Receives fee and payment events for one chapter and turns them into playback on the owning
 * VoicePlayerManager, reading and writing its ids, token type, vip code, quality and player.
 * onFeeUpdate can start a preview or a free replay. onActionSuccess stores the paid token and
 * media URL on the chapter and picks local, online or backup playback. onActionCancel restarts
 * playback and onActionFailed reports the failure. The update, cancel, success and failure
 * handlers first drop events that are not about this chapter.
 */
package com.torbedor.iReader.voice.media;

import com.dj.qinxian.fee.FeeListener;
import com.dj.qinxian.fee.FeeResult;
import com.torbedor.iReader.core.download.logic.DownloadTaskManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.ClubFeeBean;

class VoicePlayerManager$ChapterPlayCallback extends FeeListener {
    final  VoicePlayerManager     manager;
    /**
     * Only the value 7 enables the preview and free-play branches in onFeeUpdate.
     */
    final  int                    type;
    final  ChapterBean            chapter;
    final  float                  speed;

    VoicePlayerManager$ChapterPlayCallback(VoicePlayerManager manager, ChapterBean chapter, int type, float speed) {
        this.manager = manager;
        this.chapter = chapter;
        this.type = type;
        this.speed = speed;
    }

    @Override
    public boolean onFeeUpdate(ClubFeeBean feeBean) {
        // Returns true without acting once the manager has moved on to another book or chapter, so
        // a late fee reply cannot touch the chapter now playing.
        if (manager.albumId != chapter.mBookId || manager.audioId != chapter.mChapterId) {
            return true;
        }
        int status = feeBean.mStatus;
        // Status 3 is not forwarded to the manager; every other status is reported before the
        // preview check.
        if (status != 3) {
            /* 更新费用通知 */
            manager.onFeeStatus(chapter.mBookId, chapter.mChapterId, status);
        }

        if (type == 7 && feeBean.mStatus == 3) {
            //支持试听
            chapter.isPreview = "Y".equals(feeBean.isPreview);
            if (chapter.isPreview && !STR.isEmptyNull(feeBean.preAudioUrl)) {
                chapter.preAudioUrl = feeBean.preAudioUrl;
                chapter.preAudioDuration = feeBean.preAudioDuration;
                chapter.mDuration = feeBean.audioDuration;
                // Maps the saved position onto the preview clip. With percent 0.5, mDuration 300
                // and preAudioDuration 60, offset is 0.5*300/60 = 2.5, which is past the
                // threshold, so playback restarts through playChapter. With percent 0.1 the offset
                // is 0.5, and playFast gets 0.5.
                float offset = chapter.percent * chapter.mDuration / chapter.preAudioDuration;
                if (offset >= 0.99999f) {
                    try {
                        // Any exception from the state change or the replay is swallowed, and
                        // false is still returned.
                        manager.setPlayState(1, true);
                        if (chapter != null) {
                            manager.playChapter(chapter.mBookId, chapter.mChapterId);
                        }
                    } catch (Exception e) {
                    }
                    return false;
                } else {
                    manager.player.playFast(chapter.preAudioUrl, offset);
                }
                return true; /* 拦截 */
            } else if (chapter.playFree) {
                manager.handler.post(new VoicePlayerManager$ChapterPlayCallback$PlayChapterRunnable(this));
                return true;
            }
        }
        return false;
    }

    /* 付费取消 */
    @Override
    public void onActionCancel(FeeResult result) {
        // A cancel replays the chapter only when the result matches this chapter and the player is
        // not in state 3.
        if (chapter.mBookId != result.bookId || chapter.mChapterId != result.getChapterId()) {
            return;
        }
        if (manager.player.getPlayState() == 3) {
            return;
        }
        manager.playChapter(result.bookId, result.getChapterId());
    }

    @Override
    public void onActionSuccess(FeeResult result) {
        // Token type and vip code are stored on the manager before the chapter check, so a success
        // for another chapter still updates them.
        if (result != null) {
            manager.tokenType = result.tokenType;
            manager.vipCode = result.vipCode;
        }
        if (chapter.mBookId != result.bookId || chapter.mChapterId != result.getChapterId()) {
            return;
        }
        // The paid token, URL and quality are written to the chapter and mirrored into
        // manager.quality, and isBuy becomes 1.
        chapter.mToken = result.token;
        chapter.mMediaUrl = result.mediaUrl;
        chapter.isBuy = 1;
        chapter.mQuality = result.quality;
        manager.quality = result.quality;
        // When the manager's token has expired, playback restarts through playChapter instead of
        // using the new URL directly, and the chapter info update is skipped.
        if (manager.tokenExpired) {
            manager.playChapter(result.bookId, result.getChapterId());
            return;
        }
        // 更新当前章节信息
        manager.updateChapterInfo(chapter);
        //播放本地缓存，或在线播放
        if (manager.player.getPlayMode() == 1 && result.status == 3) {
            // In play mode 1 with result status 3, the URL is played with backup only if the
            // player is already in state 3; otherwise the player is stopped.
            if (manager.player.getPlayState() == 3) {
                manager.player.playWithBackup(chapter.mMediaUrl, chapter.mToken, speed);
            } else {
                manager.player.stop();
            }
        } else {
            // A downloaded file is preferred. Its asset record is saved first with the new token
            // and status. A failed save is only logged, so local playback still starts.
            if (FILE.isExist(chapter.mFilePath)) {
                AlbumAssetBean assertBean = new AlbumAssetBean();
                assertBean.mAlbumId = manager.albumId;
                assertBean.mAudioId = manager.audioId;
                assertBean.mToken = chapter.mToken;
                assertBean.mTokenType = manager.tokenType;
                assertBean.mStatus = result.status;
                try {
                    DownloadTaskManager.getInstance().getFileManager(manager.resourceType).saveAlbumAsset(assertBean);
                } catch (Exception e) {
                    LOG.e(e);
                }
                manager.player.playWithBackup(chapter.mFilePath, chapter.mToken, speed);
            }else {
                // Without a local file, the media URL is streamed from position 0 and the result's
                // idle flag is then passed to the player.
                manager.player.playInternal(chapter.mMediaUrl, chapter.mToken, speed, 0, false);
                manager.player.updateIdleState(result.idle);
            }
        }
    }

    @Override
    public void onActionFailed(FeeResult result) {
        if (result.bookId != chapter.mBookId || result.getChapterId() != chapter.mChapterId) {
            return;
        }
        // A failure that matches this chapter is passed to the manager together with its error
        // code.
        manager.handlePlayFailed(chapter.mBookId, chapter.mChapterId, result.errorCode);
    }

    @Override
    public void onFeeStatus(ClubFeeBean feeBean) {
        if (feeBean != null) {
            // As in onFeeUpdate, status 3 is not reported, and a null bean is ignored.
            if (feeBean.mStatus != 3) {
                manager.notifyFeeStatus(chapter.mBookId, chapter.mChapterId, feeBean.mStatus);
            }
        }
    }
}
