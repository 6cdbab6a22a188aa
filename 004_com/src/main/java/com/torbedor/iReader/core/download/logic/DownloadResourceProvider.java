/*
 * Download code uses this interface to look up, per book id and chapter id, the cache key, chapter
 * list and chapter URL, along with the local directories and the token and media file paths. The
 * deprecated members cover legacy directory and file naming.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.reject.VersionCode;

import java.util.List;

public interface DownloadResourceProvider {

    String getCacheKey(String bookId);

    List<Integer> getChapterIds(String id);

    String getChapterUrl(String bookId,int chapterId);

    /**
     * DownloadTask calls this method and getMediaFilePath once, in its constructor, with the book
     * id as a decimal string.
     */
    String getTokenFilePath(String bookId, int chapterId);

    String getBaseDir();

    String getSubDir();

    String getBookDir(String bookId);

    String getResourceName(String bookId);

    List<String> getAllResourceNames();

    String getMediaFileName(String bookId, int chapterId);

    String getMediaFilePath(String bookId, int chapterId);

    @Deprecated
    @VersionCode(710)
    String getLegacyDir();

    @Deprecated
    String getLegacyFileName(int val);

    @Deprecated
    String getLegacyName(int val);

    @Deprecated
    String getLegacyPathByType(int val);
    @Deprecated
    List<String> getLegacyNames();

}
