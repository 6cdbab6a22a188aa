/*
 * An empty DownloadFileManager. Every query reports nothing stored: a null asset, no chapter, and
 * a null filter result. Every setter, removal and clear does nothing, so no state is kept between
 * calls.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.download.logic.DownloadFileManager;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;

import java.util.List;

public class NoOpBatchDownloadCallback implements DownloadFileManager {
    @Override
    public AlbumAssetBean getAlbumAsset(int albumId, int chapterId) {
        return null;
    }

    @Override
    public void setDownloadListener(String key, BatchDownloaderManager.DownloadCallback taskInfo) {

    }

    @Override
    public boolean hasChapter(int albumId, int chapterId) throws Exception {
        return false;
    }

    @Override
    public void setChapterStatus(String key, int status) {

    }

    @Override
    public void removeAlbum(String key) {

    }

    @Override
    public List<Integer> filterDownloaded(int albumId, List<Integer> chapterIds) {
        // Returns null, not the given list or an empty list.
        return null;
    }

    @Override
    public void saveAlbumAsset(AlbumAssetBean bean) {

    }

    @Override
    public void clearAll() {

    }
}
