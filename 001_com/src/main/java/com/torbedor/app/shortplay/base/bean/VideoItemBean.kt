/*
 * Top-level converters between server beans (Episode, VideoItemBean) and ExternalVideoModel. Each
 * returns null for null input and catches any Throwable during conversion. Fields the source lacks
 * are filled with defaults such as empty strings or 0.
 */
package com.torbedor.app.shortplay.base.bean

import com.torbedor.app.shortplay.base.util.DateUtil
import com.torbedor.app.vod.scene.data.model.Favor
import com.torbedor.iReader.account.Account
import java.util.ArrayList

/**
 * The result holds at most one item. If building it throws, for example when id cannot be
 * converted, an empty list is returned rather than null.
 */
fun objToVideoItemList(eposide: Episode?): ArrayList<ExternalVideoModel?>? {
    if (eposide == null) return null

    val videoItemList = java.util.ArrayList<ExternalVideoModel?>()
    try {
        // Favor status is always true here, and its count falls back to 0 when socialize_info is
        // null.
        val videoItem = ExternalVideoModel(
            cover = eposide.cover,
            favor = Favor(
                true,
                if (eposide.socialize_info != null) eposide.socialize_info!!.like_count else 0
            ),
            collectionInfo = com.torbedor.app.vod.scene.data.model.CollectionInfo(
                eposide.play_name, eposide.play_id,
                cover = eposide.play_cover, order = eposide.order
            )
        );
        videoItem.juJiId = eposide.id.toInt()
        // offLine is true only when online_status equals 4.
        videoItem.offLine = eposide.online_status == 4
        videoItemList.add(videoItem)
    } catch (ignore: Throwable) {
    }

    return videoItemList
}

/**
 * Returns null instead of throwing if constructing the model fails.
 */
fun videoItemBeanCastToVideoItem(videoItemBean: VideoItemBean?): ExternalVideoModel? {
    if (videoItemBean == null) return null

    return try {
        // The cover uses first_frame_url unless it is exactly the empty string; for example, ""
        // falls back to video_cover, while a null or non-empty value is used as is.
        ExternalVideoModel(
            videoItemBean.video_code,
            if(videoItemBean.first_frame_url == "") videoItemBean.video_cover else videoItemBean.first_frame_url,
            "",
            videoItemBean.video_title,
            favor = videoItemBean.favor,
            collect = videoItemBean.collect,
            videoWidth = videoItemBean.video_w,
            videoHeight = videoItemBean.video_h,
            collectionInfo = videoItemBean.collectionInfo,
            videoQuality = videoItemBean.video_quality
        ).also {
            // Watch progress and duration are set after construction because they are not
            // constructor parameters.
            it.watchProgress = videoItemBean.watch_progress
            it.watchDuration = videoItemBean.watch_duration
        }
    } catch (ignore: Throwable) {
        null
    }
}

/**
 * userId is taken from the account's authorization value, and playTime is stamped with the current
 * time at conversion, not the model's play time.
 */
fun videoItemCastToVideoItemBean(videoItem: ExternalVideoModel?) : VideoItemBean? {
    videoItem ?: return null
    return try {
        // URL, media and codec fields are left empty or 0, so the bean cannot drive playback by
        // itself.
        VideoItemBean(
            episodeId = videoItem.collectionInfo?.playId ?: "",
            userId = Account.getInstance().authorization,
            videoCode = videoItem.vid,
            videoTitle = videoItem.desc ?: "",
            mediaId = "",
            videoUrl = "",
            qualityVideoUrl = "",
            h265VideoUrl = "",
            definition = 0,
            codecType = "",
            videoDuration = videoItem.duration,
            videoCover = videoItem.cover,
            videoW = videoItem.videoWidth,
            videoH = videoItem.videoHeight,
            videoStatus = 0,
            cpId = videoItem.cpId,
            playEventId = "",
            playTime = DateUtil.currentTimeMillis,
            watch_progress = videoItem.watchProgress,
            watch_number = videoItem.collectionInfo?.order ?: 0,
            watch_duration = videoItem. watchDuration,
            video_quality = videoItem.videoQuality,
            socializeInfo = SocializeInfoBean(
                is_followed = if(videoItem.videoAuthor?.isFollow == true) 2 else 1,
                is_favor = if(videoItem.favor?.status == true) 2 else 1,
                is_collect = if(videoItem.collect?.status == true) 2 else 1,
                video_favor_count = videoItem.favor?.count ?: 0,
                video_collect_count = videoItem.collect?.count ?: 0
            ),
            videoAuthorInfo = VideoAuthorInfo(
                uploader_code = videoItem.videoAuthor?.authorCode ?: "",
                uploader_nickname = videoItem.videoAuthor?.authorName ?: "",
                uploader_avatar = videoItem.videoAuthor?.authorAvatar ?: "",
            ),
            collectionEntity = if(videoItem.collectionInfo != null) CollectionEntity(
                episodeId = videoItem.collectionInfo?.playId ?: "",
                episodeName = videoItem.collectionInfo?.playName ?: "",
                collectionType = (videoItem.collectionInfo?.collectionType ?: 0).toString(),
                episodeCount = (videoItem.collectionInfo?.currentCount ?: 0).toString(),
                totalEpisodeCount = videoItem.collectionInfo?.recordNumber ?: "",
                coverUrl = videoItem.collectionInfo?.cover ?: "",
            ) else null
        )
    } catch (ignore: Throwable) {
        null
    }
}
