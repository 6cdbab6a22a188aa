/*
 * Implements AlbumDownloadController over the file layout of DownloadPathProvider, keeping chapter
 * state as files rather than database rows. A chapter counts as downloaded when its .abk file
 * exists, and an asset is stored as a token file plus an .online2 file, both passed through
 * Util.encrypt on write and again on read. clear() walks files/ for album folders and, for each
 * album whose _book.info and chapter list can be read, rewrites the chapter list to the _cp.a path
 * and the album summary to the _bk.a path, deleting the older files. startBatchDownload refreshes
 * the timeStamp in an album's _bk.a on a background thread before reporting to the listener.
 */
package com.torbedor.iReader.core.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dj.guaman.parser.MediaChapterParser;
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
import com.torbedor.iReader.voice.media.TtsPlayer;
import com.torbedor.iReader.voice.util.FileCacheTrimmer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class VoiceAlbumDownloader implements AlbumDownloadController {
    public static final String TAG = "gggMggNgNNN";

    /**
     * Both limits are handed to FileCacheTrimmer, together with the ".a" suffix, each time a .a
     * metadata file is written.
     */
    private static final int MAX_RETRY = 10;
    private static final int CHUNK_SIZE = 1000;

    private static Object LOCK = new Object();
    protected MediaDataResult mediaResult;
    /**
     * Fixed to DownloadPathProvider, so every path built below resolves under its root.
     */
    private AlbumPathProvider pathProvider = new DownloadPathProvider();

    public VoiceAlbumDownloader() {}

    /**
     * Copies each book item into one VoiceAlbumInfo; the cover and picture URL both take mPicUrl,
     * and the album type is always the string "26".
     */
    private List<VoiceAlbumInfo> toAlbumInfos(List<MediaBookItem> items) {
        List<VoiceAlbumInfo> list = new ArrayList<>();
        for (MediaBookItem item : items) {
            VoiceAlbumInfo info = new VoiceAlbumInfo();
            info.mVoiceAlbumId = item.mBookId;
            info.mAlbumName = item.mBookName;
            info.mTotalPrograms = String.valueOf(item.mChapterCount);
            info.mAuthor = item.mAuthor;
            info.mCoverPic = info.mPicUrl = item.mPicUrl;
            info.mPlayer = item.mPlayer;
            info.count = item.count;
            info.storageSpace = item.storageSpace;
            info.mAlbumType = String.valueOf(26);
            list.add(info);
        }
        return list;
    }

    /**
     * Converts the legacy chapter items into ChapterBean objects and saves them through
     * saveJsonFile, which writes the _cp.a path and deletes the old _chapters.info file.
     */
    private void migrateChapters(int albumId, String albumName, List<MediaChapterItem> mediaChapters) {
        List<ChapterBean> chapters = new ArrayList<>();
        for (MediaChapterItem item : mediaChapters) {
            ChapterBean chapter = new ChapterBean();
            chapter.mBookId = albumId;
            chapter.mChapterId = item.mChapterId;
            chapter.mChapterName = item.mChapterName;
            chapter.mBookName = albumName;
            chapter.mType = 26;
            chapter.mDuration = item.getDuration();
            // The boolean flag is stored as 1 or 0.
            chapter.isFree = item.mIsFree ? 1 : 0;
            chapter.mSize = String.valueOf(item.mSize);
            chapters.add(chapter);
        }
        // The outer envelope is a literal string with code 0 and an empty pageInfo; only
        // programList is produced by fastjson.
        String json = "{\"code\":0,\"msg\":\"success\",\"body\":{\"pageInfo\":{},\"programList\":"
                + JSON.toJSONString(chapters) + "}}";
        saveJsonFile(pathProvider.getChaptersInfoPath(albumId), pathProvider
                .getCpInfoPath(String.valueOf(albumId)), json);
        LOG.D(TAG, "迁移节目信息 " + JSON.toJSONString(chapters));
    }

    /**
     * Returns null both when the file is missing and when parsing fails; on a failure the
     * unreadable file is deleted, so the next scan finds it missing and skips that album.
     */
    @Deprecated
    private List<MediaChapterItem> readChapterList(String path, int freeChapterNum) throws JSONCodeException,
            JSONException {
        if (FILE.isExist(path)) {
            try {
                String data = FILE.read(path);
                List<MediaChapterItem> chapters = MediaChapterParser.parseChapterList(data, freeChapterNum);
                return chapters;
            } catch (Exception e) {
                e.printStackTrace();
                FILE.delete(path);
                return null;
            }
        }
        return null;
    }

    @Deprecated
    private List<MediaBookItem> scanLegacyBooks() throws Exception {
        List<MediaBookItem> bookList = new ArrayList<>();
        String path = pathProvider.getFilesDir();
        if (!FILE.isDirExist(path)) {
            return bookList;
        }
        File root = new File(path);
        // 从文件判断下载列表信息
        Map<Integer, List<Integer>> map = new LinkedHashMap<Integer, List<Integer>>();
        for (File dir : root.listFiles()) {
            if (FILE.isDirExist(dir.getAbsolutePath())) {
                List<Integer> chapterList = new ArrayList<>();
                int bookId = -1;
                for (File file : dir.listFiles()) {
                    if (FILE.isExist(file.getAbsolutePath()) && !STR.isEmptyNull(file.getName())
                            && file.getName().endsWith(".abk")) {
                        // The id is the part before the last dot, e.g. 7.abk gives 7; a
                        // non-numeric name throws and ends the whole scan, which clear catches and
                        // logs.
                        chapterList.add(Integer.parseInt(file.getName().substring(0, file.getName().lastIndexOf("."))));
                    }
                }
                if (!STR.isEmptyNull(dir.getName())) {
                    // Folder names are parsed as album ids; a folder with no .abk files still maps
                    // to an empty list and so gets count 0 and storageSpace 0.
                    bookId = Integer.parseInt(dir.getName());
                    map.put(bookId, chapterList);
                }
            }
        }
        if (map.isEmpty()) {
            return bookList;
        }
        // 循环每一个有效的书籍
        for (Map.Entry<Integer, List<Integer>> book : map.entrySet()) {
            String bookInfoPath = pathProvider.getBookInfoById(book.getKey());
            MediaBookItem bookItem = readBookItem(bookInfoPath);
            if (bookItem == null) {
                continue;
            }
            List<MediaChapterItem> mediaChapters = readChapterList(pathProvider
                    .getChaptersInfoPath(bookItem.mBookId), bookItem.mFreeChapterNum);
            if (mediaChapters == null) {
                continue;
            }
            migrateChapters(bookItem.mBookId, bookItem.mBookName, mediaChapters);
            long totalSize = 0L;
            for (int chapterId : book.getValue()) {
                String chapterPath = pathProvider.getChapterFilePath(String.valueOf(bookItem.mBookId), chapterId);
                File mediaFile = new File(chapterPath);
                // Example: chapter files of 100 and 250 bytes give storageSpace 350 and count 2; a
                // file missing at this point has length 0 and adds nothing.
                long fileSize = mediaFile.length();
                totalSize += fileSize;
            }
            bookItem.count = book.getValue().size();
            bookItem.storageSpace = totalSize;
            bookList.add(bookItem);
        }
        return bookList;
    }

    @Deprecated
    private static void saveJsonFile(String deleteFilePath, String json, String content) {
        FILE.deleteFileSafe(deleteFilePath);
        File jsonFile = FILE.createDirWithFile(json);
        FILE.writeFile(content.getBytes(), json);

        FileCacheTrimmer checker = new FileCacheTrimmer(jsonFile, ".a", CHUNK_SIZE, MAX_RETRY);
        checker.trim();
    }

    @Deprecated
    private MediaBookItem readBookItem(String bookInfoPath) {
        File bookInfo = new File(bookInfoPath);
        if (bookInfo.exists()) {
            String bookInfoString = FILE.read(bookInfoPath);
            if (!TextUtils.isEmpty(bookInfoString)) {
                try {
                    return PluginRely.jsonToObject(bookInfoString, MediaBookItem.class);
                } catch (JSONCodeException | JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void removeAlbum(String albumId) {
        String albumPath = pathProvider.getRootDir() + "files/" + albumId;
        FILE.deleteDirectorySafe(new File(albumPath));
        FILE.delete(pathProvider.getPlayTaskerInfoFile(albumId));

        if (!STR.isEmptyNull(albumId)) {
            TtsPlayer.getInstance().onAlbumDeleted(26, Integer.parseInt(albumId));
        }
    }

    @Override
    public boolean isChapterDownloaded(int albumId, int chapterId) throws Exception {
        String path = pathProvider.getChapterFilePath(String.valueOf(albumId), chapterId);
        return FILE.isExist(path);
    }

    @Override
    public void clear() {
        // Only migrates legacy metadata: each scanned album is saved as JSON to its _bk.a path and
        // its _book.info is deleted. Any exception stops the migration and is only logged, so
        // albums after the failing one stay as they were.
        try {
            List<MediaBookItem> mediaBooks = scanLegacyBooks();
            if (mediaBooks.isEmpty()) {
                return;
            }

            List<VoiceAlbumInfo> albumInfos = toAlbumInfos(mediaBooks);
            for (VoiceAlbumInfo info : albumInfos) {
                saveJsonFile(pathProvider.getBookInfoById(info.mVoiceAlbumId), pathProvider
                        .getBookKeyPath(String.valueOf(info.mVoiceAlbumId)), JSON.toJSONString(info));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.E(TAG, "数据迁移异常 " + e.getMessage());
        }
    }

    @Override
    public void startBatchDownload(final String albumId, final BatchDownloaderManager.BatchTaskListener listener) {
        final String bookKeyPath = pathProvider.getBookKeyPath(albumId);
        final File bookKeyFile = new File(bookKeyPath);

        // Runs on a new thread, so the listener is called off the caller's thread; a missing or
        // empty key file still counts as success, and only a JSON parse error reports failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bookKeyFile.exists()) {
                    String fileString = FILE.read(bookKeyPath);
                    if (!TextUtils.isEmpty(fileString)) {
                        try {
                            VoiceAlbumInfo albumInfo = PluginRely.jsonToObject(fileString, VoiceAlbumInfo.class);
                            // Only timeStamp changes; the whole file is rewritten and then trimmed
                            // like other .a files.
                            albumInfo.timeStamp = System.currentTimeMillis();
                            String json = JSON.toJSONString(albumInfo);
                            File file = FILE.createDirWithFile(bookKeyPath);
                            FILE.writeFile(json.getBytes(), bookKeyPath);

                            FileCacheTrimmer checker = new FileCacheTrimmer(file, ".a", CHUNK_SIZE, MAX_RETRY);
                            checker.trim();
                        } catch (JSONCodeException | JSONException e) {
                            e.printStackTrace();
                            listener.onFailure();
                            return;
                        }
                    }
                }
                listener.onSuccess();
            }
        }).start();
    }

    /**
     * Reads the token file, passes it through Util.encrypt and parses it; the asset is accepted
     * only when its album and audio ids equal the request, and the .online2 content, passed
     * through Util.encrypt as well, becomes mUrl. An unparsable token or an id mismatch returns
     * null.
     */
    @Override
    public AlbumAssetBean getAsset(int albumId, int chapterId) {
        String token = null;
        String content = null;
        AlbumAssetBean asset = null;
        try {
            // 先拿到文件路径 读取一个默认为.token后缀 读取另一个为.online2后缀
            token = pathProvider.getTokenPath(String.valueOf(albumId), chapterId);
            content = pathProvider.getOnlineChapterPath(String.valueOf(albumId), chapterId);
            String tokenSecret = FILE.read(token);
            // 解密
            tokenSecret = Util.encrypt(tokenSecret);
            // 转成assetBean对象
            asset = ZYJSON.parseObject(tokenSecret, AlbumAssetBean.class);
            if (asset != null && asset.mAlbumId == albumId && asset.mAudioId == chapterId) {
                String contentSecret = FILE.read(content);
                contentSecret = Util.encrypt(contentSecret);
                // 合并
                asset.mUrl = contentSecret;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 有token读取的时候,异常返回和没有的话返回的模型不一样
            if (!TextUtils.isEmpty(token) && FILE.isExist(token)) {
                try {
                    asset = new AlbumAssetBean();
                    // 没有解密的情况
                    asset.mToken = FILE.read(token);
                    asset.mAlbumId = albumId;
                    asset.mAudioId = chapterId;
                    asset.mTokenType = "3";

                    if (asset.mAlbumId == albumId && asset.mAudioId == chapterId) {
                        if (!TextUtils.isEmpty(content) && FILE.isExist(content)) {
                            // 没有解密的情况
                            asset.mUrl = FILE.read(content);
                        }
                    } else {
                        // 不一致为空
                        return null;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }

            }

        }
        return asset;
    }

    @Override
    public void addAsset(AlbumAssetBean assetBean) {
        if (assetBean == null) {
            return;
        }
        String contentFile = pathProvider.getOnlineChapterPath(String.valueOf(assetBean.mAlbumId), assetBean.mAudioId);
        String tokenFile = pathProvider.getTokenPath(String.valueOf(assetBean.mAlbumId), assetBean.mAudioId);
        FILE.createDir(contentFile);
        FILE.createDir(tokenFile);
        // tokenBean 加密
        String json = ZYJSON.toJSONString(assetBean);
        json = Util.encrypt(json);
        FILE.writeFile(json.getBytes(), tokenFile);
        // 文件添加地址加密
        if (!STR.isEmpty(assetBean.mUrl)) {
            FILE.writeFile(Util.encrypt(assetBean.mUrl).getBytes(), contentFile);
        }

    }

    @Override
    public List<Integer> filterDownloaded(int albumId, List<Integer> audioIds) {
        List<Integer> ret = new ArrayList<>();
        for (int audioId : audioIds) {
            String music = pathProvider.getChapterFilePath(String.valueOf(albumId), audioId);
            if (FILE.isExist(music)) {
                ret.add(audioId);
            }
        }
        return ret;
    }

    /**
     * 删除章节的音频文件、token文件和临时文件
     */
    @Override
    public void setChapterStatus(String albumId, int chapterId) {
        String resultFile = pathProvider.getChapterFilePath(albumId, chapterId);
        String tokenFile = pathProvider.getTokenPath(albumId, chapterId);
        // Appending ".tmp" here gives the same name as getTempChapterPath, so the partial download
        // is removed too.
        String cacheFile = resultFile + ".tmp";

        FILE.delete(resultFile);
        FILE.delete(tokenFile);
        FILE.delete(cacheFile);
    }

}
