/*
 * Builds every on-disk location used by the download code from one root under the SD card cache
 * directory, by plain string concatenation. Per-album metadata sits flat in info/ with the album
 * or book id as a file-name prefix, and each album's chapter audio, temp and token files sit in
 * files/<albumId>/. The three list methods scan those same directories and match the suffixes that
 * the path builders write.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.tools.SDCARD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DownloadPathProvider2 implements DownloadPathProvider {

    @Override
    @Deprecated
    public String getDownloadListPath() {
        return getRootDir()
                + "downlist.info";
    }

    @Override
    public String getRootDir() {
        // Every other path is appended directly to this value, so it must keep its trailing slash.
        return SDCARD.getCacheSDCardDir() + "qinxian/ting/";
    }

    @Override
    public String getFilesDir() {
        return getRootDir()
                + "files/";
    }

    @Override
    public String getBookArchivePath(String voiceAlbumId) {
        return getRootDir() + "info/" + voiceAlbumId + "_bk.a";
    }

    @Override
    public String getChapterPackPath(String mAlbumId) {
        return getRootDir() + "info/" + mAlbumId + "_cp.a";
    }

    @Override
    public String getChapterTempPath(String albumId, int mChapterId) {
        // This is the getChapterFilePath name plus ".tmp", e.g. album "7", chapter 12 gives
        // files/7/12.abk.tmp; the .abk suffix check in listDownloadedChapters does not match it.
        return getRootDir() + "files/" + albumId + "/" + mChapterId + ".abk.tmp";
    }

    @Override
    public String getOnlineChapterPath(String albumId, int mChapterId) {
        return getRootDir() + "files/" + albumId + "/" + mChapterId + ".online2";
    }

    @Override
    @Deprecated
    public String getChaptersInfoPath(int mBookId) {
        return getRootDir() + "info/" + mBookId + "_chapters.info";
    }

    @Override
    @Deprecated
    public String getBookInfoFilePath(int mBookId) {
        return getRootDir() + "info/" + mBookId + "_book.info";
    }

    @Override
    public String getChapterFilePath(String id, int mChapterId) {
        return getRootDir() + "files/" + id + "/" + mChapterId + ".abk";
    }

    @Override
    public String getTokenPath(String id, int mAudioId) {
        return getRootDir() + "files/" + id + "/" + mAudioId + ".token";
    }

    @Override
    public String getPlayTaskerPath(String albumId) {
        return getRootDir() + "info/" + albumId + "_playtasker.i";
    }

    @Override
    public String getPlayTaskerInfoPath(int albumId) {
        return getRootDir() + "info/" + albumId + "_playtasker.info";
    }

    @Override
    @Deprecated
    public List<String> listBookInfoPaths() {
        List<String> list = new ArrayList<>();
        String filePath = getRootDir() + "info/";
        File dir = new File(filePath);
        // A missing info directory, or a regular file in its place, yields an empty list rather
        // than an error.
        if (!dir.isDirectory()) {
            return list;
        }
        for (File file : dir.listFiles()) {
            if (file.getName().endsWith("_book.info")) {
                list.add(file.getPath());
            }
        }
        return list;
    }

    @Override
    public List<String> listBookArchivePaths() {
        List<String> list = new ArrayList<>();
        String filePath = getRootDir() + "info/";
        File dir = new File(filePath);
        if (!dir.isDirectory()) {
            return list;
        }
        for (File file : dir.listFiles()) {
            if (file.getName().endsWith("_bk.a")) {
                list.add(file.getPath());
            }
        }
        return list;
    }

    @Override
    public List<Integer> listDownloadedChapters(String albumId) {
        List<Integer> list = new ArrayList<>();
        // Unlike the path builders this has no trailing slash; File resolves it the same way.
        String filePath = getRootDir() + "files/" + albumId;
        File dir = new File(filePath);
        if (!dir.isDirectory()) {
            return list;
        }
        for (File file : dir.listFiles()) {
            // Only finished files count: "12.abk" gives 12, while "12.abk.tmp", ".token" and
            // ".online2" files are skipped. A name whose part before the last dot is not a decimal
            // integer makes parseInt throw.
            if (file.getName().endsWith(".abk")) {
                list.add(Integer.parseInt(
                        file.getName().substring(0, file.getName().lastIndexOf("."))));
            }
        }
        return list;
    }
}
