/*
 * Downloads one queued club audio (album 701, audio 3, file manager key 27) from the local
 * backend, then checks what the club file manager reports about it. The task runs asynchronously,
 * and a latch released by onFinish or onError lets the test wait up to ten seconds. The int status
 * must then be 4, with the served bytes at the provider's chapter path. The file manager must list
 * the audio as downloaded and keep a saved AlbumAssetBean. setChapterStatus must remove both the
 * file and the asset.
 */
package com.torbedor.iReader.core.download.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.stub.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClubChapterDownloadTest {

    /**
     * A club audio queued for download comes from the backend into the club album's folder; the
     * club file manager then counts it as downloaded and keeps its play right for the fee queue.
     */
    @Test
    public void clubChapterDownloadsIntoItsAlbumAndKeepsItsPlayRight() throws Exception {
        BackendServer.start();
        byte[] whole;
        try (InputStream in = getClass().getResourceAsStream("/backend/static/cover_green.png")) {
            whole = in.readAllBytes();
        }
        DownloadTask task = new DownloadTask(701, "会员专辑", 3, "第三期", 27);
        task.mMediaUrl = System.getProperty("ireader.backend") + "/static/cover_green.png";
        final CountDownLatch done = new CountDownLatch(1);
        task.start(new DownloadCallback() {
            public void onProgress(DownloadTask t) {}
            public void onFileTotalSize(DownloadTask t) {}
            public void onFinish(DownloadTask t) { done.countDown(); }
            // Releasing the latch on error as well keeps the wait from running the full ten
            // seconds; the status check that follows then reports the failure.
            public void onError(int aid, int cuid, int type, Exception e) { done.countDown(); }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertEquals(4, task.getStatus());
        // Passing the int status back through setStatus fills the enum field mStatus, which must
        // map 4 to DownloadStatus.FINISH.
        task.setStatus(task.getStatus());
        assertEquals(DownloadStatus.FINISH, task.mStatus);
        File file = new File(task.mMediaFilePath);
        // getPathProvider(27) computes the expected path for album "701", audio 3; the task must
        // have written to exactly that path.
        assertEquals(DownloadTaskManager.getInstance().getPathProvider(27).getChapterFilePath("701", 3), file.getPath());
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));

        DownloadFileManager files = DownloadTaskManager.getInstance().getFileManager(27);
        assertTrue(files.hasChapter(701, 3));
        // filterDownloaded keeps only audios whose files exist, so of 2 and 3 only 3 remains.
        assertEquals(Arrays.asList(3), files.filterDownloaded(701, Arrays.asList(2, 3)));
        // No asset is stored until saveAlbumAsset is called, so the lookup starts null.
        assertNull(files.getAlbumAsset(701, 3));

        AlbumAssetBean asset = new AlbumAssetBean();
        asset.mAlbumId = 701;
        asset.mAudioId = 3;
        asset.mToken = "t-701-3";
        asset.mUrl = task.mMediaUrl;
        files.saveAlbumAsset(asset);
        AlbumAssetBean kept = files.getAlbumAsset(701, 3);
        assertTrue(kept.isValid());
        assertEquals(task.mMediaUrl, kept.mUrl);

        // setChapterStatus with album "701" and audio 3 must remove both the downloaded file and
        // its saved asset, as the combined check below shows.
        files.setChapterStatus("701", 3);
        assertTrue(!file.exists() && files.getAlbumAsset(701, 3) == null);
    }
}
