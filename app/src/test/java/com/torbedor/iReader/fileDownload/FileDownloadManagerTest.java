/*
 * Walks one FileDownloadInfor of type 6 through FileDownloadManager: add, start, then poll until
 * its status is 4. The manager must then list it and the file must exist. A cancel with true must
 * remove both the entry and the file.
 */
package com.torbedor.iReader.fileDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.stub.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {

    /** An update package is listed, downloaded into place, and dropped with its file on cancel. */
    @Test
    public void listedFileDownloadsAndCancels() throws Exception {
        BackendServer.start();
        String path = FileDownloadConfig.getDownloadFullPathFix("ireader_1.apk");
        // The 6 passed first is the key getFilePropertys(6) groups by, so exactly one entry must
        // come back under it.
        FileDownloadInfor infor = new FileDownloadInfor(6, path,
                System.getProperty("ireader.backend") + "/static/cover_blue.png", "", "ireader_1.apk", "8.2M", 0D, "", true);
        FileDownloadManager manager = FileDownloadManager.getInstance();
        manager.add(infor);
        manager.start(path);
        // Polls up to 500 times of 10 ms until the status on infor reaches 4.
        for (int i = 0; i < 500 && infor.mDownload_INFO.downloadStatus != 4; i++) {
            Thread.sleep(10);
        }
        assertEquals(4, manager.getProperty(path).mDownload_INFO.downloadStatus);
        assertEquals(1, manager.getFilePropertys(6).size());
        assertTrue(new File(path).exists());

        // cancel with true must delete the downloaded file as well as drop the manager's entry.
        manager.cancel(path, true);
        assertNull(manager.getProperty(path));
        assertFalse(new File(path).exists());
    }
}
