/*
 * Declares how album cache locations are named: one root directory, per-album info files keyed by
 * an album id string, and per-chapter files keyed by album and chapter ids. It also declares
 * listings of what is already on disk. Deprecated int-keyed variants remain alongside the
 * string-keyed ones.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.reject.VersionCode;

import java.util.List;

public interface AlbumPathProvider {
    /**
     * 获取缓存目录的跟目录
     */
    public String getRootDir();

    /**
     * 获取专辑bookKey的path
     */
    public String getBookKeyPath(String aid);

    @Deprecated
    public String getPlayTaskerInfoPath(int aid);

    public String getPlayTaskerInfoFile(String aid);

    public String getCpInfoPath(String suid);

    /**
     * 获取token文件的路径
     */
    public String getTokenPath(String suid, int cuid);

    /**
     * 获取临时下载的文件路径
     */
    public String getTempChapterPath(String suid, int cuid);

    /**
     * 获取下载之后的文件
     */
    public String getChapterFilePath(String suid, int cuid);

    @Deprecated
    @VersionCode(710)
    public String getDownloadListPath();

    /**
     * iReader/album/files/目录
     */
    public String getFilesDir();

    @Deprecated
    public String getBookInfoById(int aid);

    /**
     * Returns chapter ids found on disk for one album, not file paths.
     */
    public List<Integer> getDownloadedChapterIds(String suid);

    /**
     * Returns the paths of the book key files, not album ids.
     */
    public List<String> getBookKeyFiles();

    @Deprecated
    public List<String> getInfoFiles();

    @Deprecated
    public String getChaptersInfoPath(int aid);

    public String getOnlineChapterPath(String aid, int cuid);
}
