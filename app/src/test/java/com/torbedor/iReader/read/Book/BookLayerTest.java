/*
 * Tests the book layer with a real LayoutCore engine. Helpers write a three-chapter TXT and a
 * two-chapter EPUB as temp files. open gives the book a fresh engine whose event callback is a
 * dynamic proxy that only records the onBookOpened code. shown creates the book, opens it and
 * places it at its stored position. The tests turn pages and chapters, save and release the book,
 * and check that the position stored in the database row is restored when the same file is shown
 * again; other tests cover EPUB metadata and bad input.
 */
package com.torbedor.iReader.read.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torbedor.iReader.read.TtsNew.ReadAloudTest.until;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The book layer: a local TXT or EPUB is made a book, opened by the engine, read and reopened where it was left. */
@RunWith(RobolectricTestRunner.class)
public class BookLayerTest {

    /**
     * Each chapter is a heading line plus 400 copies of one sentence. The text is long enough that
     * a page turn moves the position within a chapter, and the three headings give three chapters.
     */
    public static File txt() throws Exception {
        File file = File.createTempFile("river", ".txt");
        StringBuilder sb = new StringBuilder();
        for (int c = 1; c <= 3; c++) {
            sb.append("第").append(c).append("章 河边\n");
            for (int i = 0; i < 400; i++) {
                sb.append("春天来了，小草绿了，河水慢慢地流着。");
            }
            sb.append('\n');
        }
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static File epub() throws Exception {
        // The default book, with one short paragraph per chapter.
        return epub("<p>花园里的花开了。</p>", "<p>下雨了，花喝饱了水。</p>");
    }

    /** The same book with the paragraphs of its two chapters given. */
    public static File epub(String first, String second) throws Exception {
        // A minimal EPUB: a mimetype entry, a container pointing to OEBPS/content.opf, and a
        // package with title, creator and a two-item spine over c1 and c2.
        File file = File.createTempFile("garden", ".epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package><metadata><dc:title>花园</dc:title><dc:creator>小明</dc:creator></metadata>"
                    + "<manifest><item id=\"c1\" href=\"c1.xhtml\"/><item id=\"c2\" href=\"c2.xhtml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/c1.xhtml", "<html><body><h1>花开</h1>" + first + "</body></html>");
            put(zip, "OEBPS/c2.xhtml", "<html><body><h1>下雨</h1>" + second + "</body></html>");
        }
        return file;
    }

    /**
     * Writes one UTF-8 entry and closes it, so the next putNextEntry starts a new entry.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** Opens the book's file in a new engine, as the reader does; returns the engine's open code. */
    static int open(AbsBook book) throws InterruptedException {
        Handler handler = new Handler(Looper.getMainLooper());
        // The engine posts its events through a handler on the main looper, which until drains
        // while waiting.
        LayoutCore engine = new LayoutCore(() -> handler);
        // The code starts at -1, meaning not reported yet; the wait below ends once any code of 0
        // or more arrives.
        AtomicInteger code = new AtomicInteger(-1);
        InvocationHandler h = (proxy, m, args) -> {
            if ("onBookOpened".equals(m.getName())) {
                code.set((Integer) args[0]);
            }
            // Every other callback is ignored: methods returning boolean answer false and the rest
            // answer null.
            return m.getReturnType() == boolean.class ? false : null;
        };
        engine.setEventCallback((JNIEventCallback) Proxy.newProxyInstance(JNIEventCallback.class.getClassLoader(),
                new Class<?>[]{JNIEventCallback.class}, h));
        // The engine must be set before openIfNeeded, which opens the file through it.
        book.setCore(engine);
        book.openIfNeeded();
        until(() -> code.get() >= 0);
        return code.get();
    }

    /** Made from the file, opened, and shown at its position. */
    static AbsBook shown(File file, Class<?> type) throws InterruptedException {
        // createBook picks the book class from the file, and the assert checks it matches the type
        // the caller expects.
        AbsBook book = AbsBook.createBook(file.getPath());
        assertTrue(type.isInstance(book));
        assertEquals(0, open(book));
        // openAtPosition must succeed after an open code of 0 for the book to count as shown.
        assertTrue(((BaseBook) book).openAtPosition());
        return book;
    }

    @Test
    public void aTxtBookOpensTurnsAndReopensWhereItWasLeft() throws Exception {
        File file = txt();
        AbsBook book = shown(file, TxtBook.class);
        core engine = book.getCore();
        assertEquals(3, book.getTotalPages());
        assertEquals(0, engine.getChapIndexCur());

        LayoutCore layout = (LayoutCore) engine;
        String first = engine.getPosition();
        // A page turn changes the position but stays in chapter 0. A previous-chapter call from
        // chapter 0 stays at index 0, and next-chapter then moves to 1.
        layout.onNextPage(0, 0);
        assertNotEquals(first, engine.getPosition());
        layout.onPrevChap();
        assertEquals(0, engine.getChapIndexCur());
        layout.onNextChap();
        assertEquals(1, engine.getChapIndexCur());
        String left = engine.getPosition();
        book.handleTap(0, 0); // the position is kept in the book's row
        ((BaseBook) book).releaseResources();

        // After release, the row's mReadPosition equals the position left in chapter 1. A second
        // shown of the same file restores both that position and the chapter index.
        assertEquals(left, DBAdapter.getInstance().queryBook(file.getPath()).mReadPosition);
        AbsBook again = shown(file, TxtBook.class);
        assertEquals(left, again.getCore().getPosition());
        assertEquals(1, again.getCore().getChapIndexCur());
    }

    @Test
    public void anEpubBookOpensWithItsSpineAsChapters() throws Exception {
        File file = epub();
        AbsBook book = shown(file, EpubBook.class);
        // loadChapters(false) yields one chapter per spine item, and the row's name comes from the
        // package's dc:title.
        assertEquals(2, book.loadChapters(false).size());
        assertEquals("花园", DBAdapter.getInstance().queryBook(file.getPath()).mName);
        ((LayoutCore) book.getCore()).onNextChap();
        // The tap saves the chapter-1 position, so reopening lands on index 1.
        book.handleTap(0, 0);
        AbsBook again = shown(file, EpubBook.class);
        assertEquals(1, again.getCore().getChapIndexCur());
    }

    @Test
    public void aNewEpubIsStoredWithTheBookIdItsFileCarries() throws Exception {
        // A bare EPUB whose metadata holds only a numeric identifier. createBook alone, without
        // opening, stores that identifier as the row's mBookID.
        File file = File.createTempFile("shop", ".epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>");
            put(zip, "content.opf", "<?xml version=\"1.0\"?><package><metadata><dc:identifier>10003</dc:identifier></metadata></package>");
        }
        AbsBook.createBook(file.getPath());
        assertEquals(10003, DBAdapter.getInstance().queryBook(file.getPath()).mBookID);
    }

    @Test
    public void aMissingFileIsNoBookAndABrokenOneFailsToOpen() throws Exception {
        // createBook returns null for a path that does not exist.
        assertNull(AbsBook.createBook(new File("/no/such/book.txt").getPath()));
        File broken = File.createTempFile("broken", ".epub");
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        AbsBook book = AbsBook.createBook(broken.getPath());
        // A file that is not a zip still yields a book object. The engine reports a non-zero open
        // code, and openAtPosition then returns false.
        assertNotEquals(0, open(book));
        assertTrue(!((BaseBook) book).openAtPosition());
    }
}
