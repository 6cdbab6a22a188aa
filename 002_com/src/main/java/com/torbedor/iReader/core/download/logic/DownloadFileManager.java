/*
 * Per-book-type store for downloaded chapters. It covers existence checks, removing a whole album,
 * cutting a requested id list down to what still needs downloading, asset records, a per-book
 * download callback and token-keyed status flags. DownloadTaskManager holds one instance for each
 * book type and returns it from getFileManager.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.voice.entity.AlbumAssetBean;

import java.util.List;

public interface DownloadFileManager {

    /**
     * 清理所有章节
     */
    @Deprecated
    void clearAll();

    /**
     * 判断书章节是否存在
     */
    boolean hasChapter(int bookId, int index) throws Exception;

    /**
     * 移除专辑的所有的已下载的章节
     */
    void removeAlbum(String bookId);

    /**
     * 过滤专辑已经下载过的章节
     * @param bookId 书籍ID
     * @param chapterIDs 需要过滤的章节ID列表
     * @return 用于下载的章节列表
     */
    List<Integer> filterDownloaded(int bookId, List<Integer> chapterIDs);
    
    
    AlbumAssetBean getAlbumAsset(int bookId, int chapterId);
    
    void saveAlbumAsset(AlbumAssetBean asset);
    
    void setDownloadListener(final String bookId,final  BatchDownloaderManager.DownloadCallback callBack);

    void setChapterStatus(String token, int flag);
}
