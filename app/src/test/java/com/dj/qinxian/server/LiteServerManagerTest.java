/*
 * Starts LiteServerManager on its fixed port and talks to it over loopback. The tests send a
 * multipart upload shaped as a browser form, a raw upload cut off inside a part's headers, and a
 * request for a file the page lacks. The @After hook stops the server so the next test's start can
 * listen on the same port. The get helper retries the connection while the server is not yet
 * listening, and the two later tests call it first for that reason.
 */
package com.dj.qinxian.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LiteServerManagerTest {
    /**
     * Loopback address with the manager's configured port constant.
     */
    private static final String BASE = "http://127.0.0.1:" + LiteServerManager.PORT_CONFIG;

    @After
    public void stop() {
        LiteServerManager.getInstance().stop();
    }

    /** The page's form, as a browser sends it, puts the book in the book folder and on the shelf. */
    @Test
    public void browserUploadLandsOnShelf() throws Exception {
        LiteServerManager.getInstance().start();
        // The served page must contain the form action that the upload below posts to.
        String page = new String(get("/").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("action=addBook"));

        byte[] book = "第一章\n　　风从河面上吹过来。\n".getBytes(StandardCharsets.UTF_8);
        // The body has three parts, Filename, Filedata and Upload, and ends with the boundary
        // followed by "--". The CRLF written before each later boundary belongs to the delimiter,
        // so the stored file must equal the book bytes exactly.
        String boundary = "----WebKitFormBoundaryAb12";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"Filename\"\r\n\r\nbook\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"河边.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(book);
        body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"Upload\"\r\n\r\nSubmit Query\r\n"
                + "--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/?action=addBook").openConnection();
        c.setDoOutput(true);
        // The boundary in this header must match the one used in the body, or the parts cannot be
        // split.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // getResponseCode sends the body and blocks until the server answers.
        assertEquals(200, c.getResponseCode());
        // Work the server posted to the main looper runs here, before the file and database
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The stored name comes from the filename of the Filedata part, inside the book directory.
        File file = new File(PATH.getBookDir() + "河边.txt");
        assertEquals(new String(book, StandardCharsets.UTF_8), Files.readString(file.toPath()));
        assertNotNull(DBAdapter.getInstance().queryBook(file.getPath()));
        // The book list action must now name the uploaded file.
        assertTrue(new String(get("/?action=getBooksList").readAllBytes(), StandardCharsets.UTF_8).contains("河边.txt"));
    }

    /** An upload whose connection ends inside the form's headers is closed, not read on forever. */
    @Test
    public void uploadCutShortIsClosed() throws Exception {
        LiteServerManager.getInstance().start();
        get("/").close();
        // A raw socket is used because HttpURLConnection would send the full declared body. Only a
        // fragment of the 500 announced bytes is written, then output is shut down. The server
        // must close its side so read returns -1, and the 10 s timeout turns a hang into a
        // SocketTimeoutException instead of blocking.
        try (Socket socket = new Socket("127.0.0.1", LiteServerManager.PORT_CONFIG)) {
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(("POST /?action=addBook HTTP/1.1\r\nContent-Length: 500\r\n\r\n"
                    + "------WebKitFormBoundaryAb12\r\nContent-Disposition: form-data; name=\"Filename\"\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            socket.shutdownOutput();
            assertEquals(-1, socket.getInputStream().read());
        }
    }

    /** A file that the page does not have, such as the browser's icon, is answered "not found". */
    @Test
    public void missingPageFileIsNotFound() throws Exception {
        LiteServerManager.getInstance().start();
        get("/").close();
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/favicon.ico").openConnection();
        // HttpURLConnection returns a 404 status from getResponseCode instead of throwing.
        assertEquals(404, c.getResponseCode());
    }

    /** The page at the path; the server may take a moment after its start to listen. */
    private static java.io.InputStream get(String path) throws Exception {
        // There are at most 101 attempts with 50 ms sleeps between them, about 5 s in all. Only
        // ConnectException is retried, and the last one is rethrown; other errors propagate at
        // once.
        for (int i = 0; ; i++) {
            try {
                return new URL(BASE + path).openStream();
            } catch (java.net.ConnectException notYet) {
                if (i == 100) {
                    throw notYet;
                }
                Thread.sleep(50);
            }
        }
    }
}
