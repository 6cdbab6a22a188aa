/*
 * Moves audio downloads from a legacy layout into newer archive files and handles per-chapter file
 * operations, all through paths from DownloadPathProvider2. clearAll drives the migration.
 * loadLegacyBooks scans files/ for album directories and their finished chapters, reads the legacy
 * book and chapter info, and has migrateChapters rewrite each chapter list as a pack file;
 * convertToAlbumInfos then turns the books into album archives. writeJsonFile deletes a legacy
 * file, writes its replacement and trims that directory. The other methods check, delete, read and
 * write chapter files, token files and album archives, keyed by album and chapter id.
 */
package com.torbedor.iReader.core.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ZYJSON;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.MediaBookItem;
import com.torbedor.iReader.voice.entity.MediaChapterItem;
import com.torbedor.iReader.voice.entity.MediaDataResult;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.iReader.voice.util.FileCleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class LegacyDownloadMigrator implements DownloadFileManager {
    protected MediaDataResult mediaDataResult;
    public static final String TAG = "qqXqqN";
    private DownloadPathProvider pathProvider;
    /**
     * Passed with the ".a" suffix to each FileCleaner built here, after every archive write.
     */
    private static final int MAX_COUNT = 1000;
    private static final int REMOVE_COUNT = 10;
    private static Object LOCK = new Object();

    public LegacyDownloadMigrator() {
        pathProvider = new DownloadPathProvider2();
    }

    @Override
    public void clearAll() {

        try {
            // Any exception from the scan, such as a directory or chapter name that is not a
            // number, lands in the catch below and stops the whole migration, while files already
            // written stay in place.
            List<MediaBookItem> bookItemList = loadLegacyBooks();
            if (bookItemList.isEmpty()) {
                return;
            }
            List<VoiceAlbumInfo> voiceAlbumInfoList = convertToAlbumInfos(bookItemList);
            for (VoiceAlbumInfo book : voiceAlbumInfoList) {
                // The legacy _book.info file is deleted and the new _bk.a archive written only
                // after loadLegacyBooks has written every book's chapter pack.
                writeJsonFile(pathProvider.getBookInfoFilePath(book.mVoiceAlbumId),
                        pathProvider.getBookArchivePath(String.valueOf(book.mVoiceAlbumId)), JSON.toJSONString(book));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.E(TAG, "数据迁移异常 " + e.getMessage());
        }
    }

    @Deprecated
    private List<MediaBookItem> loadLegacyBooks() throws Exception {
        List<MediaBookItem> list = new ArrayList<>();

        String rootPath = pathProvider.getFilesDir();
        if (!FILE.isDirExist(rootPath)) {
            return list;
        }
        File filesRoot = new File(rootPath);

        // Maps each album id to the ids of its finished .abk chapters; the linked map keeps
        // directory listing order.
        Map<Integer, List<Integer>> chapterTemp = new LinkedHashMap<>();
        File[] fileBookArray = filesRoot.listFiles();
        for (File bookDir : fileBookArray) {

            if (!FILE.isDirExist(bookDir.getAbsolutePath())) {
                continue;
            }
            List<Integer> idList = new ArrayList<>();
            File[] fileAbkArray = bookDir.listFiles();
            for (File chapterFile : fileAbkArray) {
                if (!FILE.isExist(chapterFile.getAbsolutePath())) {
                    continue;
                }
                if (!STR.isEmptyNull(chapterFile.getName()) && chapterFile.getName().endsWith(".abk")) {
                    idList.add(Integer.parseInt(
                            chapterFile.getName().substring(0, chapterFile.getName().lastIndexOf("."))));
                }
            }
            if (!STR.isEmptyNull(bookDir.getName())) {
                // Directory names are parsed as album ids, so a non-numeric name throws and ends
                // the scan.
                chapterTemp.put(Integer.parseInt(bookDir.getName()), idList);
            }
        }

        if (chapterTemp.isEmpty()) {
            return list;
        }
        for (Map.Entry<Integer, List<Integer>> entry : chapterTemp.entrySet()) {
            // A book with no readable legacy info file, or whose chapter list is missing or fails
            // to parse, is left out of the result, and its chapter files are not counted.
            MediaBookItem bookItem = readBookItem(pathProvider.getBookInfoFilePath(entry.getKey()));
            if (bookItem == null) {
                continue;
            }
            List<MediaChapterItem> chapterItemList = readChapterItems(
                    pathProvider.getChaptersInfoPath(bookItem.mBookId), bookItem.mFreeChapterNum);
            if (chapterItemList == null) {
                continue;
            }
            // 迁移章节数据
            migrateChapters(bookItem.mBookId, bookItem.mBookName, chapterItemList);
            // count is the number of .abk files and storageSpace the sum of their sizes: chapters
            // 3 and 5 of 1000 and 2500 bytes give count 2 and 3500 bytes.
            long bookSize = 0;
            for (int id : entry.getValue()) {
                String filePath = pathProvider.getChapterFilePath(String.valueOf(bookItem.mBookId), id);
                bookSize += new File(filePath).length();
            }
            bookItem.count = entry.getValue().size();
            bookItem.storageSpace = bookSize;
            list.add(bookItem);
        }

        return list;
    }

    /**
     * 迁移章节列表数据
     */
    private void migrateChapters(int bookId, String bookName, List<MediaChapterItem> chapterItemList) {
        List<ChapterBean> chapterBeans = new ArrayList<>();
        for (MediaChapterItem chapterItem : chapterItemList) {
            ChapterBean chapterBean = new ChapterBean();
            chapterBean.mBookId = bookId;
            chapterBean.mChapterId = chapterItem.mChapterId;
            chapterBean.mChapterName = chapterItem.mChapterName;
            chapterBean.mBookName = bookName;
            // The same constant 26 is written as the album type in convertToAlbumInfos and passed
            // to onAlbumRemoved in removeAlbum.
            chapterBean.mType = 26;
            chapterBean.mDuration = chapterItem.getDuration();
            chapterBean.isFree = chapterItem.mIsFree ? 1 : 0;
            chapterBean.mSize = String.valueOf(chapterItem.mSize);
            chapterBeans.add(chapterBean);
        }
        // Wraps the chapter beans in an envelope with code 0, a success message, an empty pageInfo
        // and the list under body.programList.
        String jsonPack = "{\"code\":0,\"msg\":\"success\",\"body\":{\"pageInfo\":{},\"programList\":"
                + JSON.toJSONString(chapterBeans) + "}}";
        writeJsonFile(pathProvider.getChaptersInfoPath(bookId),
                pathProvider.getChapterPackPath(String.valueOf(bookId)), jsonPack);
        LOG.D(TAG, "迁移节目信息 " + JSON.toJSONString(chapterBeans));
    }

    private List<VoiceAlbumInfo> convertToAlbumInfos(List<MediaBookItem> mBookItems) {
        List<VoiceAlbumInfo> list = new ArrayList<>();
        for (MediaBookItem mediaBookItem : mBookItems) {
            VoiceAlbumInfo albumInfo = new VoiceAlbumInfo();

            albumInfo.mVoiceAlbumId = mediaBookItem.mBookId;
            albumInfo.mAlbumName = mediaBookItem.mBookName;
            albumInfo.mTotalPrograms = String.valueOf(mediaBookItem.mChapterCount);
            albumInfo.mAuthor = mediaBookItem.mAuthor;
            albumInfo.mPicUrl = mediaBookItem.mPicUrl;
            albumInfo.mPlayer = mediaBookItem.mPlayer;
            // Both the picture URL and the cover come from the same legacy mPicUrl field.
            albumInfo.mCoverPic = mediaBookItem.mPicUrl;

            albumInfo.count = mediaBookItem.count;
            albumInfo.storageSpace = mediaBookItem.storageSpace;
            albumInfo.mAlbumType = String.valueOf(26);
            list.add(albumInfo);
        }
        return list;
    }

    @Deprecated
    private MediaBookItem readBookItem(String filePath){
        MediaBookItem bookItem = null;
        // Returns null when the file is absent, empty or fails to parse, which makes
        // loadLegacyBooks skip that book.
        if (new File(filePath).exists()) {
            String content = FILE.read(filePath);
            if (TextUtils.isEmpty(content)) {
                return bookItem;
            }
            try {
                bookItem = PluginRely.jsonToObject(content, MediaBookItem.class);
            } catch (JSONCodeException | JSONException e) {
                e.printStackTrace();
            }
        }
        return bookItem;
    }

    @Deprecated
    private List<MediaChapterItem> readChapterItems(String chaptersInfoPath, int firstSellChapterNum) throws JSONCodeException, JSONException {
        List<MediaChapterItem> chapterItemList = null;
        if (FILE.isExist(chaptersInfoPath)) {
            try {
                chapterItemList = com.dj.qinxian.util.MediaChapterParser.parseChapterList(
                        FILE.read(chaptersInfoPath), firstSellChapterNum);
            } catch (Exception e) {
                // A chapters file that fails to parse is deleted and null returned, so later
                // migration runs also skip that book.
                e.printStackTrace();
                FILE.delete(chaptersInfoPath);
            }
        }
        return chapterItemList;
    }

    @Deprecated
    private static void writeJsonFile(String legacyFilePath, String newFilePath, String content) {
        // Once this runs, the legacy file is gone, so a later loadLegacyBooks no longer finds that
        // book and a rerun does not migrate it twice.
        FILE.deleteFileSafe(legacyFilePath);
        File dir = FILE.createDirWithFile(newFilePath);
        FILE.writeFile(content.getBytes(), newFilePath);
        // 清理旧文件
        FileCleaner cleaner = new FileCleaner(dir, ".a", MAX_COUNT, REMOVE_COUNT);
        cleaner.trimOldFiles();
    }

    @Override
    public void removeAlbum(String mAlbumId) {
        if (STR.isEmptyNull(mAlbumId)) {
            return;
        }
        // Deletes the album's chapter directory and its _playtasker.i file; the _bk.a archive and
        // the chapter pack in info/ are kept.
        String dir = pathProvider.getRootDir() + "files/" + mAlbumId;
        FILE.deleteDirectorySafe(new File(dir));
        FILE.delete(pathProvider.getPlayTaskerPath(mAlbumId));

        if (!STR.isEmptyNull(mAlbumId)) {
            // parseInt requires mAlbumId to be a decimal integer string; the player is told only
            // after the files are deleted.
            VoicePlayerManager.getInstance().onAlbumRemoved(26, Integer.parseInt(mAlbumId));
        }
    }

    /**
     * 过滤已下载的章节
     */
    @Override
    public List<Integer> filterDownloaded(int mAlbumId, List<Integer> chapterIds) {
        // Returns the ids from chapterIds whose finished .abk file exists, in input order with
        // duplicates kept; temp files do not count.
        List<Integer> result = new ArrayList<>();
        for (int id : chapterIds) {
            String filepath = pathProvider.getChapterFilePath(String.valueOf(mAlbumId), id);
            if (FILE.isExist(filepath)) {
                result.add(id);
            }
        }
        return result;
    }

    @Override
    public void setDownloadListener(String mAlbumId, final BatchDownloaderManager.DownloadCallback callback) {
        String path = pathProvider.getBookArchivePath(mAlbumId);
        final File albumFile = new File(path);
        // Runs on a fresh thread for each call, so the callback fires on that thread and not on
        // the caller's.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing or empty archive is reported as complete, not as an error.
                if (!albumFile.exists()) {
                    callback.onComplete();
                    return;
                }
                String content = FILE.read(path);
                if (TextUtils.isEmpty(content)) {
                    callback.onComplete();
                    return;
                }

                try {
                    VoiceAlbumInfo albumInfo = PluginRely.jsonToObject(content, VoiceAlbumInfo.class);
                    // Rewrites the archive with the current time in timeStamp; only a parse
                    // failure reports onError.
                    albumInfo.timeStamp = System.currentTimeMillis();
                    String json = JSON.toJSONString(albumInfo);
                    File dir = FILE.createDirWithFile(path);
                    FILE.writeFile(json.getBytes(), path);
                    FileCleaner cleaner = new FileCleaner(dir, ".a", MAX_COUNT, REMOVE_COUNT);
                    cleaner.trimOldFiles();
                } catch (JSONCodeException | JSONException e) {
                    e.printStackTrace();
                    callback.onError();
                    return;
                }
                callback.onComplete();
            }
        });
        thread.start();
    }

    /**
     * 查询章节是否已下载
     */
    @Override
    public boolean hasChapter(int mAlbumId, int mAudioId) throws Exception {
        return FILE.isExist(pathProvider.getChapterFilePath(String.valueOf(mAlbumId), mAudioId));
    }

    @Override
    public void setChapterStatus(String mAlbumId, int mAudioId) {
        String saveAudioPath = pathProvider.getChapterFilePath(mAlbumId, mAudioId);
        String saveTokenPath = pathProvider.getTokenPath(mAlbumId, mAudioId);
        // This temp name matches getChapterTempPath, so all three files of one chapter are
        // removed.
        String tempAudioPath = saveAudioPath + ".tmp";
        // 清理章节文件
        FILE.delete(saveAudioPath);
        FILE.delete(saveTokenPath);
        FILE.delete(tempAudioPath);
    }

    /** 查询离线数据*/
    @Override
    public AlbumAssetBean getAlbumAsset(int mAlbumId, int mAudioId) {
        AlbumAssetBean assetBean = null;
        String tokenPath = null;
        String offlineUrlPath = null;
        try {
            tokenPath = pathProvider.getTokenPath(String.valueOf(mAlbumId), mAudioId);
            offlineUrlPath = pathProvider.getOnlineChapterPath(String.valueOf(mAlbumId), mAudioId);
            // Runs the token file's text through Util.encrypt and parses the result as a bean; a
            // bean for a different album or chapter returns null at once, without the fallback
            // below.
            assetBean = ZYJSON.parseObject(Util.encrypt(FILE.read(tokenPath)), AlbumAssetBean.class);
            if (assetBean == null || assetBean.mAlbumId != mAlbumId || assetBean.mAudioId != mAudioId) {
                return null;
            }
            assetBean.mUrl = Util.encrypt(FILE.read(offlineUrlPath));

        } catch (Exception e) {
            e.printStackTrace();

            // If anything above throws, the token file's raw text becomes the token with type "3",
            // and the URL file's raw text becomes the URL when that file exists; with no token
            // file nothing is rebuilt here.
            if (!TextUtils.isEmpty(tokenPath) && FILE.isExist(tokenPath)) {
                try {
                    assetBean = new AlbumAssetBean();
                    assetBean.mToken = FILE.read(tokenPath);
                    assetBean.mAlbumId = mAlbumId;
                    assetBean.mAudioId = mAudioId;
                    assetBean.mTokenType = "3";

                    if (assetBean.mAlbumId != mAlbumId || assetBean.mAudioId != mAudioId) {
                        return null;
                    }

                    if (!TextUtils.isEmpty(offlineUrlPath) && FILE.isExist(offlineUrlPath)) {
                        assetBean.mUrl = FILE.read(offlineUrlPath);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    assetBean = null;
                }
            }
        }
        return assetBean;
    }

    /** 存储离线数据 token 和 mUrl */
    @Override
    public void saveAlbumAsset(AlbumAssetBean assetBean) {
        if (assetBean == null) {
            return;
        }
        // tokenPath here is the .online2 file that receives the URL, and storedPath is the .token
        // file that receives the whole bean; getAlbumAsset reads them in the same roles.
        String tokenPath = pathProvider.getOnlineChapterPath(String.valueOf(assetBean.mAlbumId), assetBean.mAudioId);
        String storedPath = pathProvider.getTokenPath(String.valueOf(assetBean.mAlbumId), assetBean.mAudioId);

        FILE.createDir(tokenPath);
        FILE.createDir(storedPath);

        String allStoredTokenInfo = Util.encrypt(ZYJSON.toJSONString(assetBean));

        FILE.writeFile(allStoredTokenInfo.getBytes(), storedPath);

        // An empty URL leaves any existing .online2 file unchanged.
        if (!STR.isEmpty(assetBean.mUrl)) {
            String encryptTokenInfo = Util.encrypt(assetBean.mUrl);
            FILE.writeFile(encryptTokenInfo.getBytes(), tokenPath);
        }
    }

}
