// Stands in for the native layout engine (com.torbedor.iReader.JNI), which is not rebuilt: this
// plain-Java engine holds the open book as chapters of text (see BookText), positions as
// "chapter:offset" strings, the catalog and the highlight ranges. UICore lays the chapters out in
// pages. A serial store book (zyepub, type 24) opens once the server's time is set (setMemTime; it
// asks with 90057); its absent chapters are asked for (90009), and a chapter is shown only with its
// DRM token (JNITokenLoader; none: 90056). What it cannot do (other store formats and their DRM,
// dictionary, fan/jian conversion) answers neutrally.
package com.torbedor.iReader.JNI;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class core {
    /** A highlight range: id and type as the app stores them, start and end as positions. */
    protected static final class Mark {
        final long id;
        int type;
        final int[] start;
        final int[] end;

        Mark(long id, int type, int[] start, int[] end) {
            this.id = id;
            this.type = type;
            this.start = start;
            this.end = end;
        }
    }

    /** The server's time (seconds) the app set; 0 until then. Serial books wait for it. */
    private static volatile long memTime;
    /** The engine whose serial book waits for the time, and the book read. */
    private static core waitingForTime;
    private BookText waitingBook;

    private final JNIHandler jniHandler;
    protected JNIEventCallback eventCallback;
    protected JNITokenLoader tokenLoader;
    /** Serial book: chapters whose file is not here yet. */
    protected final Set<Integer> absent = new HashSet<>();
    /** Serial book: the folder of its chapter files. */
    protected File bookFile;
    protected volatile List<String> titles = Collections.emptyList();
    protected volatile List<String> texts = Collections.emptyList();
    protected BookInfo bookInfo;
    private ZLError openError;
    private ZLError lastError;
    private volatile boolean opened;
    /** Counts the opens and closes: what was asked under another count is for a book no longer open. */
    protected int openSerial;
    private List<String> catalog = new ArrayList<>();
    private List<String> catalogBuilding;
    protected final List<Mark> marks = new ArrayList<>();
    protected boolean keyTouchEnabled = true;
    /** Current position. */
    protected int chapIndex;
    protected int chapOffset;

    protected core(JNIHandler handler) {
        jniHandler = handler;
    }

    // ---- positions: "chapter:offset", chapter zero-based, offset in characters ----

    public static String createPosition(int chapIndex, int offset, boolean chapterEnd) {
        return chapIndex + ":" + offset;
    }

    /** {chapter, offset}, or null for a string that is no position. */
    protected static int[] parsePosition(String position) {
        if (position == null) {
            return null;
        }
        int colon = position.indexOf(':');
        try {
            if (colon < 0) {
                return new int[]{Integer.parseInt(position.trim()), 0};
            }
            return new int[]{Integer.parseInt(position.substring(0, colon).trim()), Integer.parseInt(position.substring(colon + 1).trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** -1 for a string that is no position. */
    public static int getPositionChapIndex(String position) {
        int[] p = parsePosition(position);
        return p == null ? -1 : p[0];
    }

    /** Below 0 when a comes first; a string that is no position comes before every position. */
    public static int comparePosition(String a, String b) {
        int[] pa = parsePosition(a);
        int[] pb = parsePosition(b);
        if (pa == null || pb == null) {
            return pa == null ? (pb == null ? 0 : -1) : 1;
        }
        return pa[0] != pb[0] ? Integer.compare(pa[0], pb[0]) : Integer.compare(pa[1], pb[1]);
    }

    // ---- opening ----

    /**
     * Starts reading the book on a worker thread and returns 0. The end is reported on the
     * engine handler's thread through JNIEventCallback.onBookOpened (an opened book also posts
     * 90004, the engine's "book opened" message); a failure also stands in getOpenError().
     */
    public int openBook(String path, String password) {
        final int serial;
        synchronized (this) {
            serial = ++openSerial;
        }
        opened = false;
        marks.clear();
        bookFile = path == null ? null : new File(path);
        Thread worker = new Thread(() -> {
            BookText book = null;
            ZLError error = null;
            try {
                book = BookText.read(path, false);
            } catch (BookText.Failure f) {
                error = new ZLError(f.code, f.getMessage());
            }
            BookText result = book;
            ZLError failure = error;
            handler().post(() -> finishOpen(serial, result, failure));
        }, "engine-open");
        worker.start();
        return 0;
    }

    /** Type, title and author of a book file; null for one the engine cannot read. */
    protected static BookInfo fileInfo(String path) {
        try {
            return info(BookText.read(path, true));
        } catch (BookText.Failure f) {
            return null;
        }
    }

    private static BookInfo info(BookText book) {
        BookInfo info = new BookInfo();
        info.mBookType = book.type;
        info.mBookName = book.title;
        info.mBookAuthor = book.author;
        info.mBookId = book.bookId;
        return info;
    }

    private void finishOpen(int serial, BookText book, ZLError error) {
        synchronized (this) {
            if (serial != openSerial) {
                return; // cancelled or replaced
            }
        }
        if (book != null && book.type == BookText.TYPE_ZYEPUB && memTime == 0) {
            // the serial book's DRM needs the server's time first
            synchronized (core.class) {
                waitingForTime = this;
                waitingBook = book;
            }
            openError = new ZLError(607, "DRM time not set");
            lastError = openError;
            send(90057, book.bookId, 0, null);
            if (eventCallback != null) {
                eventCallback.onBookOpened(openError.code);
            }
            return;
        }
        openError = error;
        lastError = error;
        if (book != null) {
            absent.clear();
            absent.addAll(book.absent);
            bookInfo = info(book);
            titles = book.titles;
            texts = book.texts;
            chapIndex = 0;
            chapOffset = 0;
            opened = true;
            onBookLoaded();
            send(90004, 0, 0, null);
        }
        if (eventCallback != null) {
            eventCallback.onBookOpened(error == null ? 0 : error.code);
        }
    }

    /** Called on the handler's thread once the chapters are in. */
    protected void onBookLoaded() {
    }

    public void cancelOpen() {
        synchronized (this) {
            openSerial++;
        }
    }

    public boolean isBookOpened() {
        return opened;
    }

    protected void closeBook() {
        cancelOpen();
        opened = false;
        titles = Collections.emptyList();
        texts = Collections.emptyList();
        bookInfo = null;
        marks.clear();
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public ZLError getOpenError() {
        return openError;
    }

    public ZLError getLastError() {
        return lastError;
    }

    /**
     * Shows the book at the given position (the start for one that is no position); false while
     * no book is open.
     */
    public boolean openPosition(String position, boolean cacheOnly) {
        if (!opened) {
            return false;
        }
        int[] p = parsePosition(position);
        moveTo(p == null ? 0 : p[0], p == null ? 0 : p[1]);
        return true;
    }

    /** Sets the current position, clamped to the book. UICore also turns to its page. */
    protected void moveTo(int chap, int offset) {
        int count = texts.size();
        chapIndex = Math.max(0, Math.min(chap, count - 1));
        chapOffset = count == 0 ? 0 : Math.max(0, Math.min(offset, texts.get(chapIndex).length()));
    }

    // ---- chapters and catalog ----

    public int getCatalogCount() {
        return texts.size();
    }

    public int getChapIndexCur() {
        return chapIndex;
    }

    public int getCatalogIndexCur() {
        return chapIndex;
    }

    public int getChapterCatalogIndex(int chapIndex) {
        return chapIndex;
    }

    public int getPositionCatalogIndex(String position) {
        return getPositionChapIndex(position);
    }

    public int getPositionChapterIndex(String position) {
        return getPositionChapIndex(position);
    }

    public String getPosition() {
        return opened ? createPosition(chapIndex, chapOffset, false) : "";
    }

    public String getChapterNameByPosition(String position) {
        return chapterName(getPositionChapIndex(position));
    }

    /** A name the app pushed with addCatalogItem wins over the one read from the book. */
    protected String chapterName(int chap) {
        if (chap >= 0 && chap < catalog.size()) {
            return catalog.get(chap);
        }
        return chap >= 0 && chap < titles.size() ? titles.get(chap) : null;
    }

    /** The catalog entry of a chapter, null outside the book. */
    public ChapterItem getCatalogItemByIndex(int chap) {
        String name = chapterName(chap);
        if (name == null) {
            return null;
        }
        ChapterItem item = new ChapterItem(name);
        item.mId = chap;
        item.mWordCount = texts.get(chap).length();
        return item;
    }

    /** A chapter of the book whose text is here: a serial book's chapter not downloaded yet is not. */
    public boolean hasCatalogChapter(int chap) {
        return inCatalog(chap) && !isMissingChap(chap);
    }

    /** A chapter index of the open book's catalog, downloaded or not. */
    protected boolean inCatalog(int chap) {
        return chap >= 0 && chap < texts.size();
    }

    /**
     * Every chapter of a local book is present; a serial book's is missing while its file is not
     * here. A file that came after the open (whoever downloaded it) is read in when first asked.
     */
    public synchronized boolean isMissingChap(int chap) {
        if (!absent.contains(chap)) {
            return false;
        }
        File file = BookText.chapterFile(bookFile, chap);
        if (file.length() == 0 || !inCatalog(chap)) {
            return true;
        }
        try {
            texts.set(chap, BookText.clean(BookText.decode(java.nio.file.Files.readAllBytes(file.toPath()))));
        } catch (java.io.IOException e) {
            return true;
        }
        absent.remove(chap);
        return false;
    }

    /** Text of chapter chap, at most length characters from its start (or its end). */
    public String readStringFromTxt(int chap, int length, boolean fromStart) {
        if (!hasCatalogChapter(chap)) {
            return null;
        }
        String text = texts.get(chap);
        int n = Math.max(0, Math.min(length, text.length()));
        return fromStart ? text.substring(0, n) : text.substring(text.length() - n);
    }

    /**
     * The text of the position's chapter from the position on, cut into sentences (at 。！？!?;；
     * and line ends) for reading aloud; empty outside the book. Blank pieces are left out.
     */
    public JNIPositionContent[] getTTSContent(String position) {
        int[] p = parsePosition(position);
        if (p == null || !hasCatalogChapter(p[0])) {
            return new JNIPositionContent[0];
        }
        String text = texts.get(p[0]);
        List<JNIPositionContent> out = new ArrayList<>();
        int start = Math.max(0, Math.min(p[1], text.length()));
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean end = c == '\n' || "。！？!?；;".indexOf(c) >= 0;
            // closing quotes stay with their sentence
            while (end && i + 1 < text.length() && "”’」』\"）)".indexOf(text.charAt(i + 1)) >= 0) {
                i++;
            }
            if (end || i == text.length() - 1) {
                String piece = text.substring(start, i + 1);
                if (!piece.trim().isEmpty()) {
                    out.add(new JNIPositionContent(piece.trim(), createPosition(p[0], start, false), createPosition(p[0], i + 1, false)));
                }
                start = i + 1;
            }
        }
        return out.toArray(new JNIPositionContent[0]);
    }

    public void clearCatalogList() {
        catalog = new ArrayList<>();
    }

    public void addCatalogStart(int subType, int version) {
        catalogBuilding = new ArrayList<>();
    }

    public void addCatalogItem(String name, int wordCount, int chapIndex, int editVersion, boolean deleted) {
        if (catalogBuilding != null) {
            catalogBuilding.add(name);
        }
    }

    public void addCatalogOver() {
        if (catalogBuilding != null) {
            catalog = catalogBuilding;
            catalogBuilding = null;
        }
    }

    /** No copyright or cover page is inserted into the text. */
    public void insertCover(int index, String path) {
    }

    /** null: resources of the store's formats are not read. */
    public InputStream createResStream(String path) {
        return null;
    }

    // ---- highlights ----

    public void addHighlightItem(long id, int type, String start, String end) {
        int[] s = parsePosition(start);
        int[] e = parsePosition(end);
        if (s != null && e != null) {
            marks.add(new Mark(id, type, s, e));
        }
    }

    // ---- configuration ----

    public void setConfigEnableKeyTouchEvent(boolean enabled) {
        keyTouchEnabled = enabled;
    }

    // ---- the engine's own services ----

    public static String getFileMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Unchanged: no fan/jian conversion table. */
    public static String convertStrFanJian(String text, int mode) {
        return text;
    }

    /** Unchanged: no pinyin table. */
    public static String getPinYinStr(String text) {
        return text;
    }

    /** The server's time the app set (seconds), 0 before. */
    public static long getTimeStamp() {
        return memTime;
    }

    /**
     * The server's time (seconds) for the DRM of serial books: 0 when taken, and a book that waited
     * for it goes on opening; -1 for text that is no time.
     */
    public static int setMemTime(String timeStamp) {
        long seconds;
        try {
            seconds = Long.parseLong(timeStamp.trim());
        } catch (Exception e) {
            return -1;
        }
        if (seconds <= 0) {
            return -1;
        }
        memTime = seconds;
        core waiting;
        synchronized (core.class) {
            waiting = waitingForTime;
            waitingForTime = null;
        }
        if (waiting != null && waiting.waitingBook != null) {
            BookText book = waiting.waitingBook;
            waiting.waitingBook = null;
            int serial = waiting.openSerial;
            waiting.handler().post(() -> waiting.finishOpen(serial, book, null));
        }
        return 0;
    }

    /** -1: the DRM trusts only the server's time, not the phone's. */
    public static int setPhoneCurtTime(long seconds) {
        return -1;
    }

    /** 0: no serial-epub resources. */
    public static int getNormeZaPubResVersion(String path) {
        return 0;
    }

    /** No dictionary. */
    public static void setDictPath(String path) {
    }

    // ---- messages ----

    protected Handler handler() {
        Handler h = jniHandler == null ? null : jniHandler.getHandler();
        return h != null ? h : new Handler(Looper.getMainLooper());
    }

    /** Sends the app an engine message. */
    protected void send(int what, int arg1, int arg2, Object obj) {
        Handler h = handler();
        h.sendMessage(h.obtainMessage(what, arg1, arg2, obj));
    }
}
