/*
 * Answers the download logic's path questions for cartoons. Book records live under the info/
 * folder of the root and are named by book id plus a suffix. Chapter, token and online files are
 * placed through the PATH helpers for the book's folder. The two list methods scan a folder on
 * each call and build a fresh list.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.download.logic.DownloadPathProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the downloads of cartoons (type 28) lie: each cartoon's folder PATH.getCartoonDir(bookId)
 * holds its downloaded chapters (PATH.getPaintPath: <chapterId>.paint) with their .token and
 * .online files beside them; info/ under the cartoons' root holds the albums' records. Cartoons
 * had no download list of the old layout.
 */
public class CartoonPathProvider implements DownloadPathProvider {

    @Override
    public String getRootDir() {
        // Every info/ path below, the files dir and the download list path are built from this
        // root.
        return PATH.getWorkDir() + "cartoon/";
    }

    @Override
    public String getFilesDir() {
        return getRootDir();
    }

    @Override
    public String getPlayTaskerPath(String bookID) {
        return getRootDir() + "info/" + bookID + "_playtasker.i";
    }

    @Override
    @Deprecated
    public String getPlayTaskerInfoPath(int bookID) {
        // Keyed by an int id with a .info suffix, unlike the String-keyed .i file above.
        return getRootDir() + "info/" + bookID + "_playtasker.info";
    }

    @Override
    public String getTokenPath(String bookID, int chapterID) {
        // Token and online files sit in the book's cartoon folder next to the chapter files.
        return PATH.getCartoonDir(bookID) + chapterID + ".token";
    }

    @Override
    public String getOnlineChapterPath(String bookID, int chapterID) {
        return PATH.getCartoonDir(bookID) + chapterID + ".online";
    }

    @Override
    public String getChapterFilePath(String bookID, int chapterID) {
        return PATH.getPaintPath(bookID, String.valueOf(chapterID));
    }

    @Override
    public String getChapterTempPath(String bookID, int chapterID) {
        // The temporary name is the full chapter path with ".tmp" appended, so it shares the
        // chapter's folder.
        return getChapterFilePath(bookID, chapterID) + ".tmp";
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
    public List<String> listBookArchivePaths() {
        // Returns full paths of the info/ files ending in "_bk.a"; the order is whatever listFiles
        // gives.
        return listInfo("_bk.a");
    }

    @Override
    public String getChapterPackPath(String bookID) {
        return getRootDir() + "info/" + bookID + "_cp.a";
    }

    @Override
    @Deprecated
    public String getBookInfoFilePath(int bookID) {
        return getRootDir() + "info/" + bookID + "_book.info";
    }

    @Override
    @Deprecated
    public List<String> listBookInfoPaths() {
        return listInfo("_book.info");
    }

    @Override
    public List<Integer> listDownloadedChapters(String bookId) {
        List<Integer> chapterIds = new ArrayList<>();
        // listFiles returns null when the folder is missing or is not a directory, and the result
        // is then an empty list.
        File[] files = new File(PATH.getCartoonDir(bookId)).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".paint")) {
                    // The text before the last dot is parsed: "12.paint" gives 12, while
                    // "12.paint.tmp" is skipped by the suffix test. A non-numeric stem throws
                    // NumberFormatException out of this method.
                    chapterIds.add(Integer.parseInt(name.substring(0, name.lastIndexOf('.'))));
                }
            }
        }
        return chapterIds;
    }

    @Override
    @Deprecated
    public String getDownloadListPath() {
        return getRootDir() + "downlist.info";
    }

    private List<String> listInfo(String suffix) {
        List<String> paths = new ArrayList<>();
        // Shared by both list methods; only the suffix differs.
        File[] files = new File(getRootDir() + "info/").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(suffix)) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }
}
