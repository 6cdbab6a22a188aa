/*
 * Checks that Download resumes from a partial file, using the local backend server. A .tmp file
 * with the first 50 bytes of the served image is written beside the target, and the status is set
 * to 2 before start. The test then waits while the status stays 1. The finished download must
 * report status 4 and a total size equal to the image, with identical bytes in the target and no
 * .tmp left.
 */
package com.torbedor.iReader.core.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torbedor.stub.backend.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A paused download resumes after the bytes it has and ends with the whole file in place. */
    @Test
    public void pausedDownloadResumesToWholeFile() throws Exception {
        BackendServer.start();
        byte[] whole;
        try (InputStream in = getClass().getResourceAsStream("/backend/static/cover_green.png")) {
            whole = in.readAllBytes();
        }
        File file = new File(dir.getRoot(), "cover.png");
        Download download = new Download();
        download.init(System.getProperty("ireader.backend") + "/static/cover_green.png", file.getPath(), 0, true, true);
        // The partial file is written after init and before start, so the download finds 50 bytes
        // present; a 1000-byte image would then need only bytes 50 to 999.
        Files.write(new File(file.getPath() + ".tmp").toPath(), Arrays.copyOf(whole, 50));
        download.setDownloadStatus(2);

        download.start();
        // At most 500 polls of 10 ms; the loop ends as soon as the status leaves 1.
        for (int i = 0; i < 500 && download.mDownloadInfo.downloadStatus == 1; i++) {
            Thread.sleep(10);
        }
        assertEquals(4, download.mDownloadInfo.downloadStatus);
        assertEquals(whole.length, download.mDownloadInfo.fileTotalSize);
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        assertFalse(new File(file.getPath() + ".tmp").exists());
    }
}
