/*
 * Drives DownloadTask over HTTP, with a supplier that hands it a single OkHttpClient. One test
 * reads the file through task.read while the download runs, compares every byte with the bundled
 * resource copy, and checks the target file. The other points at a port with no listener and
 * expects reading to throw rather than end normally. Each test calls setSource before start, and
 * close at the end.
 */
package com.dj.qinxian.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A video is read while it downloads, to its end, and ends up whole in place. */
    @Test
    public void readsWhileDownloading() throws Exception {
        OkHttpClient client = new OkHttpClient();
        DownloadTask task = new DownloadTask(() -> client);
        File file = new File(dir.getRoot(), "v.mp4");
        // The base URL comes from the ireader.backend system property, so the test needs that
        // property set.
        task.setSource(System.getProperty("ireader.backend") + "/static/media/sample.mp4", file.getPath(), true);
        task.start();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The second argument is the offset into the file, here the count of bytes read so far; -1
        // marks the end of the whole file.
        for (int n; (n = task.read(buffer, read.size(), buffer.length)) != -1; ) {
            read.write(buffer, 0, n);
        }
        byte[] whole;
        // The expected bytes are the test resource whose path mirrors the URL's path.
        try (InputStream in = getClass().getResourceAsStream("/backend/static/media/sample.mp4")) {
            whole = in.readAllBytes();
        }
        assertTrue(task.isFinished());
        assertArrayEquals(whole, read.toByteArray());
        assertTrue(file.exists());
        task.close();
    }

    /** A download whose server cannot be reached ends the reading with an error, not as a whole file. */
    @Test
    public void failedDownloadIsNotAnEnd() throws Exception {
        int closedPort;
        // Binding port 0 yields a free port, and closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        OkHttpClient client = new OkHttpClient();
        DownloadTask task = new DownloadTask(() -> client);
        task.setSource("http://localhost:" + closedPort + "/v.mp4", new File(dir.getRoot(), "v.mp4").getPath(), true);
        task.start();
        byte[] buffer = new byte[4096];
        assertThrows(IOException.class, () -> {
            // There are at most 30 reads, each at offset 0; reaching -1 or finishing the loop
            // without an exception fails the assertThrows.
            for (int i = 0; i < 30 && task.read(buffer, 0, buffer.length) != -1; i++) {
            }
        });
        task.close();
    }
}
