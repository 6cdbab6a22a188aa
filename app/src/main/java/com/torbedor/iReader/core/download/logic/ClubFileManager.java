/*
 * Reads and writes the club album files on the device, taking every path from one
 * DefaultDownloadPathProvider. A chapter counts as downloaded when its audio file exists.
 * getAlbumAsset reads back the encrypted token and online files that saveAlbumAsset writes, and
 * falls back to a plain-text token. setDownloadListener rewrites the album's archive record with a
 * new time stamp on its own thread and then trims old records. removeAlbum and setChapterStatus
 * delete files.
 */
package com.torbedor.iReader.core.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ZYJSON;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.iReader.voice.util.FileCleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded files of the club (member column, type 27) albums, laid out by
 * DefaultDownloadPathProvider: files/<albumId>/<audioId>.abk with its .token (the play right,
 * kept with Util.encrypt) and .online (its address) beside it; info/<albumId>_bk.a the album.
 * Their old records are moved by DownloadTaskManager.
 */
class ClubFileManager implements DownloadFileManager {
    /**
     * These limits are passed to FileCleaner, with the .a suffix, when trimming album records
     * after a time stamp update.
     */
    private static final int MAX_COUNT = 1000;
    private static final int REMOVE_COUNT = 10;

    private final DownloadPathProvider pathProvider = new DefaultDownloadPathProvider();

    /** The club albums have no files of the old layout to move: DownloadTaskManager moves their lists. */
    @Override
    @Deprecated
    public void clearAll() {
    }

    @Override
    public boolean hasChapter(int albumId, int audioId) throws Exception {
        return FILE.isExist(pathProvider.getChapterFilePath(String.valueOf(albumId), audioId));
    }

    @Override
    public void removeAlbum(String albumId) {
        // An empty or null id returns before anything is deleted and before parseInt, which would
        // throw on it.
        if (STR.isEmptyNull(albumId)) {
            return;
        }
        FILE.deleteDirectorySafe(new File(pathProvider.getFilesDir() + albumId));
        FILE.delete(pathProvider.getPlayTaskerPath(albumId));
        // The player is told only after the files are gone, under type 27.
        VoicePlayerManager.getInstance().onAlbumRemoved(27, Integer.parseInt(albumId));
    }

    @Override
    public List<Integer> filterDownloaded(int albumId, List<Integer> chapterIDs) {
        List<Integer> result = new ArrayList<>();
        // The result keeps the order of chapterIDs and holds only ids whose audio file exists;
        // duplicates in the input stay duplicated.
        for (int id : chapterIDs) {
            if (FILE.isExist(pathProvider.getChapterFilePath(String.valueOf(albumId), id))) {
                result.add(id);
            }
        }
        return result;
    }

    @Override
    public AlbumAssetBean getAlbumAsset(int albumId, int audioId) {
        String tokenPath = pathProvider.getTokenPath(String.valueOf(albumId), audioId);
        String urlPath = pathProvider.getOnlineChapterPath(String.valueOf(albumId), audioId);
        // Without a token file there is no play right, so this returns null even if the online
        // file exists.
        if (!FILE.isExist(tokenPath)) {
            return null;
        }
        try {
            AlbumAssetBean asset = ZYJSON.parseObject(Util.encrypt(FILE.read(tokenPath)), AlbumAssetBean.class);
            // A decoded token that names another album or audio id is rejected rather than
            // returned.
            if (asset == null || asset.mAlbumId != albumId || asset.mAudioId != audioId) {
                return null;
            }
            if (FILE.isExist(urlPath)) {
                asset.mUrl = Util.encrypt(FILE.read(urlPath));
            }
            return asset;
        } catch (Exception e) {
            // a token kept before it was encrypted: the file is the token itself
            AlbumAssetBean asset = new AlbumAssetBean();
            asset.mAlbumId = albumId;
            asset.mAudioId = audioId;
            asset.mToken = FILE.read(tokenPath);
            // The fallback asset gets token type "3", and its url is also read as plain text with
            // no decryption tried.
            asset.mTokenType = "3";
            if (FILE.isExist(urlPath)) {
                asset.mUrl = FILE.read(urlPath);
            }
            return asset;
        }
    }

    @Override
    public void saveAlbumAsset(AlbumAssetBean asset) {
        if (asset == null) {
            return;
        }
        String tokenPath = pathProvider.getTokenPath(String.valueOf(asset.mAlbumId), asset.mAudioId);
        String urlPath = pathProvider.getOnlineChapterPath(String.valueOf(asset.mAlbumId), asset.mAudioId);
        FILE.createDir(tokenPath);
        // The whole asset is stored as encrypted JSON, which getAlbumAsset reverses with the same
        // Util.encrypt call; an empty url leaves any earlier online file untouched.
        FILE.writeFile(Util.encrypt(ZYJSON.toJSONString(asset)).getBytes(), tokenPath);
        if (!STR.isEmpty(asset.mUrl)) {
            FILE.writeFile(Util.encrypt(asset.mUrl).getBytes(), urlPath);
        }
    }

    /** Stamps the album's record with the time now (the newest albums are kept when trimming), on a thread of its own. */
    @Override
    public void setDownloadListener(final String albumId, final BatchDownloaderManager.DownloadCallback callBack) {
        final String path = pathProvider.getBookArchivePath(albumId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = FILE.isExist(path) ? FILE.read(path) : null;
                // A missing or empty record counts as complete, since there is nothing to stamp.
                if (TextUtils.isEmpty(content)) {
                    callBack.onComplete();
                    return;
                }
                try {
                    VoiceAlbumInfo albumInfo = PluginRely.jsonToObject(content, VoiceAlbumInfo.class);
                    albumInfo.timeStamp = System.currentTimeMillis();
                    File dir = FILE.createDirWithFile(path);
                    FILE.writeFile(JSON.toJSONString(albumInfo).getBytes(), path);
                    new FileCleaner(dir, ".a", MAX_COUNT, REMOVE_COUNT).trimOldFiles();
                } catch (Exception e) {
                    // A record that fails to parse or write reports onError and skips onComplete,
                    // so each call fires exactly one callback.
                    callBack.onError();
                    return;
                }
                callBack.onComplete();
            }
        }).start();
    }

    /** Deletes the audio's file, its token and its unfinished download. */
    @Override
    public void setChapterStatus(String albumId, int audioId) {
        // The online address file is left in place.
        String audioPath = pathProvider.getChapterFilePath(albumId, audioId);
        FILE.delete(audioPath);
        FILE.delete(pathProvider.getTokenPath(albumId, audioId));
        FILE.delete(pathProvider.getChapterTempPath(albumId, audioId));
    }
}
