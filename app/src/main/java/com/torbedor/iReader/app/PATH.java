package com.torbedor.iReader.app;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Where the app keeps its files: everything lies under the work directory in the app's files
 * directory. The directory getters end with "/" and make the directory where it is missing.
 */
public class PATH {
    private static final String WORK_DIR = "iReader/";
    private static final String CHAP_POSTFIX = ".chp";

    private static Context context() {
        return APP.getAppContext();
    }

    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    private static String fileName(String path) {
        return path == null ? "" : new File(path).getName();
    }

    public static String getWorkDir() {
        return dir(context().getFilesDir().getAbsolutePath() + "/" + WORK_DIR);
    }

    public static String getBookDir() {
        return dir(getWorkDir() + "books/");
    }

    public static String getCacheDir() {
        return dir(getWorkDir() + "cache/");
    }

    /** The system's cache directory of the app, which the user's clearing of the cache empties. */
    public static String getCacheDirInternal() {
        return dir(context().getCacheDir().getAbsolutePath() + "/");
    }

    public static String getCloudCachePath() {
        return dir(getCacheDir() + "cloud/");
    }

    public static String getBackupDir() {
        return dir(getWorkDir() + "backup/");
    }

    /** The file the app's settings are backed up into and restored from. */
    public static String getConfigZipFile_Baidu() {
        return getBackupDir() + "config_backup.zip";
    }

    /** Where the SharedPreferences files lie. */
    public static String getSharePrefsDir() {
        return new File(context().getFilesDir().getParentFile(), "shared_prefs").getAbsolutePath() + "/";
    }

    public static String getSkinDir() {
        return dir(getWorkDir() + "skin/");
    }

    public static String getIdeaDir() {
        return dir(getWorkDir() + "idea/");
    }

    public static String getInsidePluginPath() {
        return dir(context().getFilesDir().getAbsolutePath() + "/plugins/");
    }

    public static String getGuideFilePath() {
        return getWorkDir() + "guide.json";
    }

    public static String getDownloadAtt() {
        return getWorkDir() + "download.att";
    }

    public static String getColdOpenBookFilePath() {
        return getWorkDir() + "cold_open_book.json";
    }

    /** The ids of the book's chapters that show no ad. */
    public static String getBookChapAdShowFilePath(int bookId) {
        return dir(getWorkDir() + "chap_ad/") + bookId;
    }

    public static String getUsrHeadPicPath(String userId) {
        return dir(getCacheDir() + "head/") + userId;
    }

    public static String getCoverDir() {
        return dir(getWorkDir() + "cover/");
    }

    /** The cover of the book at bookPath. */
    public static String getCoverPathName(String bookPath) {
        return getCoverDir() + fileName(bookPath) + ".cover";
    }

    public static String getBookCoverPath(String bookPath) {
        return getCoverPathName(bookPath);
    }

    /** The engine's cache of the book at bookPath, without its ".cache" postfix. */
    public static String getBookCachePathName(String bookPath) {
        return dir(getWorkDir() + "bookcache/") + fileName(bookPath);
    }

    public static String getBookCachePathNamePostfix(String bookPath) {
        return getBookCachePathName(bookPath) + ".cache";
    }

    /** Whether the book lies in the app's own storage, which needs no sdcard. */
    public static boolean isInternalBook(String bookPath) {
        return !TextUtils.isEmpty(bookPath)
                && bookPath.startsWith(context().getFilesDir().getParentFile().getAbsolutePath());
    }

    public static String getChapDir() {
        return dir(getWorkDir() + "chap/");
    }

    /** A downloaded chapter: <chap dir><bookId>_<chapId>.chp */
    public static String getChapPathName(int bookId, int chapId) {
        return getChapDir() + bookId + "_" + chapId + CHAP_POSTFIX;
    }

    public static boolean isChapPathName(String path) {
        String name = fileName(path);
        return name.endsWith(CHAP_POSTFIX) && name.matches("\\d+_\\d+\\" + CHAP_POSTFIX);
    }

    public static int getBookIDByChapPathName(String path) {
        return chapPathPart(path, 0);
    }

    public static int getChapIDByChapPathName(String path) {
        return chapPathPart(path, 1);
    }

    private static int chapPathPart(String path, int index) {
        if (!isChapPathName(path)) {
            return -1;
        }
        String name = fileName(path);
        return Integer.parseInt(name.substring(0, name.length() - CHAP_POSTFIX.length()).split("_")[index]);
    }

    public static String getChapListPathName_New(int bookId) {
        return getChapDir() + bookId + ".chaplist";
    }

    /** Serialized epub books: one directory a book. */
    public static String getValviVioRootDir() {
        return dir(getWorkDir() + "serial/");
    }

    public static String getValviVioBookDir(int bookId) {
        return dir(getValviVioRootDir() + bookId + "/");
    }

    public static String getValviVioChapPathName(int bookId, int chapId) {
        return getValviVioBookDir(bookId) + chapId + ".zyechap";
    }

    /** The book's shared resources, of the given version (0 while downloading). */
    public static String getValviVioResPathName(int bookId, int version) {
        return getValviVioBookDir(bookId) + "pubres_" + version;
    }

    public static String getCartoonDir(String bookId) {
        return dir(getWorkDir() + "cartoon/" + bookId + "/");
    }

    public static String getPaintListPath(String bookId) {
        return getCartoonDir(bookId) + "paint.list";
    }

    /** A downloaded chapter (paint) of a cartoon. */
    public static String getPaintPath(String bookId, String paintId) {
        return getCartoonDir(bookId) + paintId + ".paint";
    }

    public static String getPaintPagePath(String bookId, String paintId, String pageNo) {
        return dir(getCartoonDir(bookId) + paintId + "/") + pageNo;
    }

    public static String getCartoonPaintHeadPath(String bookId, String paintId) {
        return getCartoonDir(bookId) + paintId + ".head";
    }

    public static String getPaintHeadURLDir() {
        return dir(getWorkDir() + "cartoon/head/");
    }
}
