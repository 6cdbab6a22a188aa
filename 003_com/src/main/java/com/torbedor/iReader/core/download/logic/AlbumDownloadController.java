/*
 * Declares the album download contract: start a batch download with a coin string and listener,
 * check or filter chapters already downloaded, and keep per-chapter asset records.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.voice.entity.AlbumAssetBean;

import java.util.List;

public interface AlbumDownloadController {

    /**
     * 开始批量下载。
     */
    public void startBatchDownload(String coin, BatchDownloaderManager.BatchTaskListener batchTaskListener);

    /**
     * 根据album id 和 chapter id 判断下载是否完整
     */
    public boolean isChapterDownloaded(int bid, int cid) throws Exception;

    /**
     * 过滤已经下载好的museId
     */
    public List<Integer> filterDownloaded(int muse, List<Integer> chapterIds);

    /**
     * 获取下载记录类
     */
    public AlbumAssetBean getAsset(int bid, int cid);

    void setChapterStatus(String aid, int cid);

    void addAsset(AlbumAssetBean albumAssetBean);

    void removeAlbum(String aid);

    @Deprecated
    void clear();
}
