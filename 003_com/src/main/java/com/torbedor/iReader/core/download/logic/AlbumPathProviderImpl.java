/*
 * Builds every album cache path from one root under SDCARD.getCacheSDCardDir(). Per-album metadata
 * lives in info/ with a suffix for each kind, and per-chapter data lives in files/<aid>/ named by
 * chapter id. The two listing methods scan those directories by suffix, so they depend on the same
 * naming the path getters produce.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.tools.SDCARD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class AlbumPathProviderImpl implements AlbumPathProvider {

    public AlbumPathProviderImpl() {}

    @Override
    public String getRootDir() {
        // Every other path is built by string concatenation on this value, so the trailing slash
        // here is what separates it from the info/ and files/ segments.
        return SDCARD.getCacheSDCardDir() + "iReader/album/";
    }

    @Override
    public String getBookKeyPath(String aid) {
        return getRootDir() + "info/" + aid + "_bk.a";
    }

    @Override
    public String getPlayTaskerInfoPath(int aid) {
        return getRootDir() + "info/" + aid + "_playtasker.info";
    }

    @Override
    public String getPlayTaskerInfoFile(String url) {
        return getRootDir() + "info/" + url + "_playtasker.i";
    }

    @Override
    public String getCpInfoPath(String bookId) {
        return getRootDir() + "info/" + bookId + "_cp.a";
    }

    @Override
    public String getTokenPath(String aid, int uid) {
        // Token, temporary, finished and online files for one chapter share the folder
        // files/<aid>/ and differ only by suffix. For example, album "7" and chapter 42 give
        // files/7/42.token, files/7/42.abk.tmp, files/7/42.abk and files/7/42.online.
        return getRootDir() + "files/" + aid + "/" + uid + ".token";
    }

    @Override
    public String getTempChapterPath(String aid, int uid) {
        return getRootDir() + "files/" + aid + "/" + uid + ".abk.tmp";
    }

    @Override
    public String getChapterFilePath(String aid, int uid) {
        return getRootDir() + "files/" + aid + "/" + uid + ".abk";
    }

    @Deprecated
    @Override
    public String getDownloadListPath() {
        return getRootDir() + "downlist.info";
    }

    @Override
    public String getFilesDir() {
        return getRootDir() + "files/";
    }

    @Deprecated
    @Override
    public String getBookInfoById(int aid) {
        return getRootDir() + "info/" + aid + "_book.info";
    }

    @Override
    public List<Integer> getDownloadedChapterIds(String aidStr) {
        List<Integer> uids = new ArrayList<>();
        // Builds the same folder that getChapterFilePath uses, so only finished .abk files written
        // there are counted.
        String filesDir = getRootDir() + "files/" + aidStr;
        File fd = new File(filesDir);
        // A missing album folder gives an empty list rather than an error.
        if (!fd.isDirectory()) {
            return uids;
        }

        File[] abkFiles = fd.listFiles();
        for (File abkFile : abkFiles) {
            String fileName = abkFile.getName();
            // "42.abk.tmp" ends with ".tmp", so partial downloads are skipped. "42.abk" passes,
            // and the text before the last dot becomes 42.
            if (fileName.endsWith(".abk")) {
                String suid = fileName.substring(0, fileName.lastIndexOf("."));
                // A finished file whose name is not a decimal integer makes parseInt throw
                // NumberFormatException. Ids come back in directory listing order, unsorted.
                uids.add(Integer.parseInt(suid));
            }
        }
        return uids;
    }

    @Override
    public List<String> getBookKeyFiles() {
        List<String> booksKeys = new ArrayList<>();
        String infosDir = getRootDir() + "info/";
        File infoDir = new File(infosDir);
        if (!infoDir.isDirectory()) return booksKeys;
        File[] bookKeyFiles = infoDir.listFiles();
        for (File bookKeyFile : bookKeyFiles) {
            String fileName = bookKeyFile.getName();
            // Matches the suffix that getBookKeyPath writes. The full path is added, so callers
            // must extract the album id themselves.
            if (fileName.endsWith("_bk.a")) {
                booksKeys.add(bookKeyFile.getPath());
            }
        }

        return booksKeys;
    }

    @Deprecated
    @Override
    public List<String> getInfoFiles() {
        List<String> bookInfos = new ArrayList<String>();
        String infosDir = getRootDir() + "info/";
        File infoDir = new File(infosDir);
        if (!infoDir.isDirectory()) return bookInfos;
        File[] bookKeyFiles = infoDir.listFiles();
        for (File bookKeyFile : bookKeyFiles) {
            String fileName = bookKeyFile.getName();
            // Matches the suffix that getBookInfoById writes.
            if (fileName.endsWith("_book.info")) {
                bookInfos.add(bookKeyFile.getPath());
            }
        }

        return bookInfos;
    }

    @Deprecated
    @Override
    public String getChaptersInfoPath(int aid) {
        return getRootDir() + "info/" + aid + "_chapters.info";
    }

    @Override
    public String getOnlineChapterPath(String aid, int cuid) {
        return getRootDir() + "files/" + aid + "/" + cuid + ".online";
    }

}
