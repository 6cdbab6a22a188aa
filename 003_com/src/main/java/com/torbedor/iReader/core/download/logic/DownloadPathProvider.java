/*
 * Builds every on-disk location used by album downloads from one root: the directory from
 * SDCARD.getCacheSDCardDir() followed by "guaman/ting/". Per-chapter media, temp, token and
 * .online2 files share files/<albumId>/, while per-album metadata (_bk.a, _cp.a, _playtasker,
 * _book.info, _chapters.info) sits in info/. The three listing methods scan those folders and
 * return an empty list when the folder is absent, so callers can loop without a null check.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.tools.SDCARD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DownloadPathProvider implements AlbumPathProvider {
    @Override
    public String getChapterFilePath(String albumId, int audioId) {
        // Example: albumId "123" and audioId 45 give <root>files/123/45.abk; the temp, token and
        // online paths below use the same folder with other suffixes, so deleting files/<albumId>
        // removes them all together.
        return getRootDir() + "files/" + albumId + "/" + audioId + ".abk";
    }

    @Deprecated
    @Override
    public List<String> getInfoFiles() {
        List<String> list = new ArrayList<>();
        String dir = getRootDir() + "info/";
        File dirFile = new File(dir);
        // A missing info/ folder yields an empty list rather than null.
        if (!dirFile.isDirectory()) {
            return list;
        }
        File[] files = dirFile.listFiles();
        for (File file : files) {
            if (file.getName().endsWith("_book.info")) {
                list.add(file.getPath());
            }
        }
        return list;
    }

    @Deprecated
    @Override
    public String getChaptersInfoPath(int bookId) {
        return getRootDir() + "info/" + bookId + "_chapters.info";
    }

    @Override
    public String getFilesDir() {
        return getRootDir() + "files/";
    }

    @Override
    public String getBookKeyPath(String albumId) {
        return getRootDir() + "info/" + albumId + "_bk.a";
    }

    @Override
    public String getRootDir() {
        return SDCARD.getCacheSDCardDir() + "guaman/ting/";
    }

    @Override
    public String getTempChapterPath(String albumId, int audioId) {
        return getRootDir() + "files/" + albumId + "/" + audioId + ".abk.tmp";
    }

    @Deprecated
    @Override
    public String getDownloadListPath() {
        return getRootDir() + "downlist.info";
    }

    @Override
    public List<Integer> getDownloadedChapterIds(String albumId) {
        List<Integer> list = new ArrayList<>();
        String dir = getRootDir() + "files/" + albumId;
        File dirFile = new File(dir);
        if (!dirFile.isDirectory()) {
            return list;
        }
        File[] files = dirFile.listFiles();
        for (File file : files) {
            if (file.getName().endsWith(".abk")) {
                // The id is the name before the last dot, so 45.abk gives 45; .abk.tmp files fail
                // the suffix test and are not counted, and a non-numeric name such as x.abk makes
                // parseInt throw out of this method.
                int chapterId = Integer.parseInt(file.getName().substring(0, file.getName().lastIndexOf(".")));
                list.add(chapterId);
            }
        }
        return list;
    }

    @Override
    public String getOnlineChapterPath(String albumId, int audioId) {
        return getRootDir() + "files/" + albumId + "/" + audioId + ".online2";
    }

    @Override
    public String getCpInfoPath(String albumId) {
        return getRootDir() + "info/" + albumId + "_cp.a";
    }

    @Override
    public String getPlayTaskerInfoPath(int albumId) {
        return getRootDir() + "info/" + albumId + "_playtasker.info";
    }

    @Deprecated
    @Override
    public String getBookInfoById(int albumId) {
        return getRootDir() + "info/" + albumId + "_book.info";
    }

    @Override
    public String getPlayTaskerInfoFile(String albumId) {
        return getRootDir() + "info/" + albumId + "_playtasker.i";
    }

    @Override
    public String getTokenPath(String albumId, int audioId) {
        return getRootDir() + "files/" + albumId + "/" + audioId + ".token";
    }

    @Override
    public List<String> getBookKeyFiles() {
        List<String> list = new ArrayList<>();
        String dir = getRootDir() + "info/";
        File dirFile = new File(dir);
        if (!dirFile.isDirectory()) {
            return list;
        }
        File[] files = dirFile.listFiles();
        for (File file : files) {
            // Only key files named through getBookKeyPath match; full paths are returned, not
            // album ids.
            if (file.getName().endsWith("_bk.a")) {
                list.add(file.getPath());
            }
        }
        return list;
    }
}
