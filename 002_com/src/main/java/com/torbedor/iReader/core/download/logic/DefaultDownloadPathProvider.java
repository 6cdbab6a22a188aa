/*
 * Builds every download path by appending a fixed suffix to getRootDir(), which is the SD-card
 * cache directory from SDCARD.getCacheSDCardDir() followed by "iReader/album/" with no separator
 * added between them. Per-chapter files go under "files/<bookId>/" and per-book archives go under
 * "info/". For example, book "42" chapter 7 maps to <cache>iReader/album/files/42/7.abk, with
 * 7.token, 7.online and 7.abk.tmp beside it. The two list methods scan those same directories, so
 * changing a suffix here also changes what they find.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.tools.SDCARD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 管理会员栏目资源的下载文件路径：/iReader/album/
 */
class DefaultDownloadPathProvider implements DownloadPathProvider {

    public DefaultDownloadPathProvider() {
    }

    /**
     * Counts only names ending in ".abk". Token, online and ".abk.tmp" files are skipped because
     * they end differently. A missing directory gives an empty list.
     */
    @Override
    public List<Integer> listDownloadedChapters(String bookId) {
        List<Integer> chapterIds = new ArrayList<>();
        String downloadPath = getRootDir() + "files/" + bookId;

        File downloadDir = new File(downloadPath);
        if (!downloadDir.isDirectory()) {
            return chapterIds;
        }

        File[] chapters = downloadDir.listFiles();
        for (File chapter : chapters) {
            if (chapter.getName().endsWith(".abk")) {
                String name = chapter.getName();
                int index = name.lastIndexOf(".");
                // The id is the text before the last dot, so "7.abk" yields 7. A non-numeric base
                // name makes parseInt throw, and that exception leaves the method.
                int chapterId = Integer.parseInt(name.substring(0, index));
                chapterIds.add(chapterId);
            }
        }
        // The order follows File.listFiles, which guarantees no sorting.
        return chapterIds;
    }

    @Override
    @Deprecated
    public String getDownloadListPath() {
        return getRootDir() + "downlist.info";
    }

    @Override
    public String getRootDir() {
        // Every other path in this class starts from this value.
        return SDCARD.getCacheSDCardDir() + "iReader/album/";
    }

    @Override
    public String getFilesDir() {
        return getRootDir() + "files/";
    }

    @Override
    public String getBookArchivePath(String bookID) {
        return getRootDir() + "info/" + bookID + "_bk.a";
    }

    @Override
    @Deprecated
    public String getChaptersInfoPath(int bookID) {
        return getRootDir() + "info/" + bookID + "_chapters.info";
    }

    @Override
    @Deprecated
    public List<String> listBookInfoPaths() {
        // Collects the legacy "_book.info" files from the info directory. Returns an empty list
        // when that directory is missing.
        List<String> filePaths = new ArrayList<>();
        String localRadioBookDirectory = getRootDir() + "info/";

        File localRadioBookDir = new File(localRadioBookDirectory);
        if (!localRadioBookDir.isDirectory()) {
            return filePaths;
        }

        File[] localBooks = localRadioBookDir.listFiles();
        for (File localBook : localBooks) {
            String bookName = localBook.getName();
            boolean isBookFile = bookName.endsWith("_book.info");
            if (isBookFile) {
                String bookPath = localBook.getPath();
                filePaths.add(bookPath);
            }
        }
        return filePaths;
    }

    @Override
    public String getChapterFilePath(String bookID, int chapterID) {
        return getRootDir() + "files/" + bookID + "/" + chapterID + ".abk";
    }

    @Override
    public String getTokenPath(String bookID, int chapterID) {
        return getRootDir() + "files/" + bookID + "/" + chapterID + ".token";
    }

    @Override
    public List<String> listBookArchivePaths() {
        // Only "_bk.a" names match, so the "_cp.a" chapter packs and the "_playtasker" files in
        // the same directory are excluded.
        List<String> filePaths = new ArrayList<>();
        String localRadioBookDirectory = getRootDir() + "info/";

        File localRadioBookDir = new File(localRadioBookDirectory);
        if (!localRadioBookDir.isDirectory()) {
            return filePaths;
        }

        File[] localBooks = localRadioBookDir.listFiles();
        for (File localBook : localBooks) {
            String bookName = localBook.getName();
            boolean isBookFile = bookName.endsWith("_bk.a");
            if (isBookFile) {
                String bookPath = localBook.getPath();
                filePaths.add(bookPath);
            }
        }
        return filePaths;
    }

    @Override
    @Deprecated
    public String getBookInfoFilePath(int bookID) {
        return getRootDir() + "info/" + bookID + "_book.info";
    }

    @Override
    public String getOnlineChapterPath(String bookID, int chapterID) {
        return getRootDir() + "files/" + bookID + "/" + chapterID + ".online";
    }

    @Override
    public String getPlayTaskerPath(String bookID) {
        return getRootDir() + "info/" + bookID + "_playtasker.i";
    }

    @Override
    public String getPlayTaskerInfoPath(int bookID) {
        return getRootDir() + "info/" + bookID + "_playtasker.info";
    }

    @Override
    public String getChapterPackPath(String bookID) {
        return getRootDir() + "info/" +bookID + "_cp.a";
    }

    @Override
    public String getChapterTempPath(String bookID, int chapterID) {
        // This is the chapter file path with ".tmp" appended, so listDownloadedChapters never
        // counts it.
        return getRootDir() + "files/" + bookID + "/" + chapterID + ".abk.tmp";
    }

}
