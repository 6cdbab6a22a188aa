/*
 * Resolves each on-disk location the download code uses for one book type. These are a root and
 * files directory, per-chapter paths keyed by book and chapter id, per-book archives, and
 * deprecated legacy paths. DownloadTaskManager selects an implementation by type, and its
 * migration reads old task lists and old info files through the deprecated getters.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.reject.VersionCode;

import java.util.List;

public interface DownloadPathProvider {

    String getRootDir();
    String getFilesDir();

    String getPlayTaskerPath(String bookID);
    
    @Deprecated
    String getPlayTaskerInfoPath(int bookID);
    
    
    String getTokenPath(String bookID, int chapterID);
    
    String getOnlineChapterPath(String bookID, int chapterID);
    
    
    String getChapterFilePath(String bookID, int chapterID);
    
    String getChapterTempPath(String bookID, int chapterID);
    
	
	
	String getBookArchivePath(String bookID);
	
	/** @Deprecated 根据bookID获取旧格式章节列表文件路径 仅迁移使用 **/
	@Deprecated
	String getChaptersInfoPath(int bookID);

    /**  获取所有book信息archive的路径 排除chapter包文件信息**/
    List<String> listBookArchivePaths();

    String getChapterPackPath(String bookID);
    
    /** @Deprecated 旧格式书籍信息文件路径 仅迁移使用**/
	@Deprecated
    String getBookInfoFilePath(int bookID);
	
	
	/** @Deprecated 获取所有旧格式书籍信息文件的路径 **/
	@Deprecated
	List<String> listBookInfoPaths();

    /**
     * The default implementation derives these ids from ".abk" file names in the book's files
     * directory.
     */
    List<Integer> listDownloadedChapters(String bookId);
    
    /**
     * 旧版下载列表文件的路径，仅迁移使用
     */
    @Deprecated
    @VersionCode(710)
    String getDownloadListPath();
}
