/*
 * Receives the fee-check and fee-action results for one chapter and turns them into controller and
 * player actions. Each callback first checks whether the result still belongs to this chapter and
 * drops it if the chapter has changed. onFeeChecked may switch to a preview audio, queue a reload
 * through ChapterStartTask, or return false. onActionSuccess stores the token, media URL and
 * quality on the chapter, then reloads, plays a local file or prepares online playback. The
 * feeType and playSpeed captured at construction steer the preview branch and every play call.
 */
package com.torbedor.iReader.voice.media;

import com.dj.chamei.fee.FeeAction;
import com.dj.chamei.fee.FeeCallback;
import com.torbedor.iReader.core.download.logic.AssetDownloadManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.ClubFeeBean;

class ChapterFeeCallback extends FeeCallback {

    final AudioChapterController controller;

    /**
     * The chapter this callback was built for; its ids detect a chapter switch, and the success
     * path writes the token and media URL into it.
     */
    final ChapterBean chapter;

    /**
     * Only the value 7 enables the preview handling in onFeeChecked.
     */
    final int feeType;

    /**
     * Speed passed to every play and preparePlay call made here.
     */
    final float playSpeed;

    ChapterFeeCallback(AudioChapterController controller, ChapterBean chapter, int feeType, float playSpeed) {
        this.controller = controller;
        this.chapter = chapter;
        this.feeType = feeType;
        this.playSpeed = playSpeed;
    }

    @Override
    public boolean onFeeChecked(ClubFeeBean bean) {
        // 已经切换章节，忽略结果回调
        if (controller.bookId != chapter.mBookId || controller.chapterId != chapter.mChapterId) {
            return true;
        }

        // Status 3 skips the status update; the preview branch below runs only for that status.
        if (bean.mStatus != 3) {
            // 更新章节状态
            controller.updateChapterStatus(chapter.mBookId, chapter.mChapterId, bean.mStatus);
        }

        // 试听处理
        if (feeType == 7 && bean.mStatus == 3) {
            chapter.isPreview = "Y".equals(bean.isPreview);
            if (chapter.isPreview && !STR.isEmptyNull(bean.preAudioUrl)) {
                chapter.preAudioUrl = bean.preAudioUrl;
                chapter.preAudioDuration = bean.preAudioDuration;
                chapter.mDuration = bean.audioDuration;

                // 切换试听音频播放
                float preDuration = chapter.mDuration * chapter.percent / chapter.preAudioDuration;
                // The small tolerance counts values just under 1 from float rounding as the end.
                // Play mode is then set to 1 and the chapter is reloaded, any exception is
                // ignored, and false is returned.
                if (preDuration >= 1 - 0.00001f) {
                    try {
                        controller.setPlayMode(1, true);
                        if (chapter != null) {
                            controller.loadChapter(chapter.mBookId, chapter.mChapterId);
                        }
                    } catch (Exception e) {
                    }
                    return false;
                }

                // Starts the preview at the computed fraction and reports the result as handled.
                controller.player.playPreview(chapter.preAudioUrl, preDuration);
                return true;
            }

            // 免费播放时重新加载章节
            if (chapter.playFree) {
                // Queued on the controller's handler instead of loading inline.
                controller.handler.post(new ChapterStartTask(ChapterFeeCallback.this));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActionSuccess(FeeAction action) {
        // Token type and VIP code reach the controller before the stale check, so they are kept
        // even when the result belongs to another chapter.
        if (action != null) {
            controller.tokenType = action.tokenType;
            controller.vipCode = action.vipCode;
        }
        // 已经切换章节，忽略结果回调
        if (chapter.mBookId != action.bookId || chapter.mChapterId != action.getChapterId()) {
            return;
        }

        chapter.mToken = action.token;
        chapter.mMediaUrl = action.mediaUrl;
        chapter.isBuy = 1;
        chapter.mQuality = action.quality;
        controller.quality = chapter.mQuality;

        // With autoReload set, the whole chapter load runs again with the new token instead of
        // playing here.
        if (controller.autoReload) {
            controller.loadChapter(action.bookId, action.getChapterId());
            return;
        }

        // 准备数据
        controller.prepareChapter(chapter);

        // In play mode 1 with status 3, the media URL plays only when the play state is 3;
        // otherwise the player is stopped.
        if (controller.player.getPlayMode() == 1 && action.status == 3) {
            if (controller.player.getPlayState() == 3) {
                controller.player.play(chapter.mMediaUrl, chapter.mToken, playSpeed);
            } else {
                controller.player.stop();
            }
        } else if (FILE.isExist(chapter.mFilePath)) {
            // 本地文件存在，更新资源记录后播放本地文件
            AlbumAssetBean assertBean = new AlbumAssetBean();
            // Asset record keyed by the controller's current ids, carrying the new token, token
            // type and action status. An update failure is only logged and the local file still
            // plays.
            assertBean.mAlbumId = controller.bookId;
            assertBean.mAudioId = controller.chapterId;
            assertBean.mToken = chapter.mToken;
            assertBean.mTokenType = controller.tokenType;
            assertBean.mStatus = action.status;
            try {
                AssetDownloadManager.getInstance().getDownloader(controller.downloadType).updateAsset(assertBean);
            } catch (Exception e) {
                LOG.e(e);
            }
            controller.player.play(chapter.mFilePath, chapter.mToken, playSpeed);
        } else {
            // 在线播放
            controller.player.preparePlay(chapter.mMediaUrl, chapter.mToken, playSpeed, 0, false);

            // The action's play info is given to the player after the online stream is prepared
            // from position 0.
            controller.player.setPlayInfo(action.playInfo);
        }
    }

    @Override
    public void onActionFailed(FeeAction action) {
        // 已经切换章节，忽略结果回调
        if (action.bookId != chapter.mBookId || action.getChapterId() != chapter.mChapterId) {
            return;
        }

        // Failures for this chapter are passed to the controller with the action's error code.
        controller.onChapterError(chapter.mBookId, chapter.mChapterId, action.errorCode);
    }

    @Override
    public void onActionCancel(FeeAction action) {
        // 已经切换章节，忽略结果回调
        if (chapter.mBookId != action.bookId || chapter.mChapterId != action.getChapterId()) {
            return;
        }

        // A cancel while the play state is 3 leaves playback alone; otherwise the chapter is
        // loaded again.
        if (controller.player.getPlayState() == 3) {
            return;
        }

        controller.loadChapter(action.bookId, action.getChapterId());
    }

    @Override
    public void onFeeStatusChanged(ClubFeeBean bean) {
        // Null beans and status 3 are ignored. This calls updateChapterState and, unlike the other
        // callbacks, has no stale-chapter check.
        if (bean != null && bean.mStatus != 3) {
            // 更新章节状态
            controller.updateChapterState(chapter.mBookId, chapter.mChapterId, bean.mStatus);
        }
    }
}
