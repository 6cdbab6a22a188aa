package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.TtsNew.ReadAloudTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfGridTest;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.read.Book.BookLayerTest;
import com.torbedor.iReader.read.Config.ConfigMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The reading screen as a user reaches it: a book imported to the shelf, tapped, read, left and opened again. */
@RunWith(RobolectricTestRunner.class)
public class ReadingScreenTest {

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    /** Imports the file to the shelf (none: the shelf as it is) and taps the first book there; returns the reader's launch. */
    public static Intent tapOnShelf(File book) {
        if (book != null) {
            BookShelfGridTest.importAll(book.getParentFile());
        }
        BookShelfFragment shelf = BookShelfGridTest.showShelf();
        ViewGridBookShelf grid = shelf.getGridView();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // the shelf goes behind the reader, as on a phone: its pages that come later (the store's channels) do not resume
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(shelf.getActivity());
        instrumentation.callActivityOnStop(shelf.getActivity());
        return shadowOf(shelf.getActivity()).getNextStartedActivity();
    }

    /** Opens the reader and waits for the book; the first-open guide over the page is tapped away. */
    /** BookLayerTest's TXT put in a folder, imported, tapped on the shelf and read. */
    public static ActivityController<Activity_BookBrowser_TXT> openShelfTxt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File book = new File(Environment.getExternalStorageDirectory(), "reading/river.txt");
        book.getParentFile().mkdirs();
        Files.copy(BookLayerTest.txt().toPath(), book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return read(tapOnShelf(book));
    }

    public static ActivityController<Activity_BookBrowser_TXT> read(Intent launch) throws InterruptedException {
        ActivityController<Activity_BookBrowser_TXT> reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, launch).setup();
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        until(() -> page.isBookLoaded);
        View guide = findText(reader.get().findViewById(android.R.id.content), "\u70b9\u51fb\u5c4f\u5e55\u4e2d\u95f4");
        if (guide != null) {
            ((View) guide.getParent()).performClick();
        }
        return reader;
    }

    /** The first dialog of the type shown in this test, null if none (an earlier one may stand over it). */
    public static <T extends Dialog> T shownDialog(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    public static View findText(View root, String prefix) {
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().startsWith(prefix)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void press(Activity_BookBrowser_TXT reader, int key) {
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the page at the given fraction of its width, in the middle of its height. */
    private static void tap(View page, float x) {
        long now = android.os.SystemClock.uptimeMillis();
        float px = page.getWidth() * x;
        float py = page.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, px, py, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, px, py, 0);
        page.dispatchTouchEvent(down);
        page.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    /** Swipes across the page from one fraction of its width to another, fast. */
    private static void swipe(View page, float from, float to) {
        long now = android.os.SystemClock.uptimeMillis();
        float py = page.getHeight() / 2f;
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, page.getWidth() * from, py, 0));
        for (int i = 1; i <= 4; i++) {
            float x = page.getWidth() * (from + (to - from) * i / 4f);
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10 * i, android.view.MotionEvent.ACTION_MOVE, x, py, 0));
        }
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, page.getWidth() * to, py, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    /** The properties of each analytics event of the name tracked from now on. */
    public static java.util.List<org.json.JSONObject> tracked(String event) {
        java.util.List<org.json.JSONObject> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.torbedor.analytics.SensorsDataAPI.sharedInstance().addEventListener(new com.torbedor.analytics.listener.SAEventListener() {
            @Override
            public void trackEvent(org.json.JSONObject json) {
                if (event.equals(json.optString("event"))) {
                    sent.add(json.optJSONObject("properties"));
                }
            }

            @Override
            public void login() {
            }

            @Override
            public void logout() {
            }

            @Override
            public void identify() {
            }

            @Override
            public void resetAnonymousId() {
            }
        });
        return sent;
    }

    static View find(View root, Object tag) {
        if (tag.equals(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the read menu with a tap in the page's middle (unless it is open), and taps its button of the tag. */
    static void menu(BookBrowserFragment page, Object tag) {
        if (!page.mControl.isShowing(900000000)) {
            page.onCenterTapped();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        find(page.readMenuBar, tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The progress under the first book of the shelf (the chapters left to read). */
    private static String shelfLabel() {
        return ((BookImageView) BookShelfGridTest.showShelf().getGridView().getChildAt(0)).getChapLabel();
    }

    @Test
    public void aShelfTxtTurnsPagesAndChaptersAndReopensWhereLeftWithItsSettings() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File book = new File(Environment.getExternalStorageDirectory(), "reading/river.txt");
        book.getParentFile().mkdirs();
        Files.copy(BookLayerTest.txt().toPath(), book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent launch = tapOnShelf(book);

        ActivityController<Activity_BookBrowser_TXT> reader = read(launch);
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        assertEquals(0, page.layoutCore.getChapIndexCur());
        String first = page.layoutCore.getPosition();

        press(reader.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        assertNotEquals(first, page.layoutCore.getPosition());
        String second = page.layoutCore.getPosition();
        tap(page.bookView, 0.1f); // the left zone turns back
        assertEquals(first, page.layoutCore.getPosition());
        tap(page.bookView, 0.9f); // the right zone turns on
        assertEquals(second, page.layoutCore.getPosition());
        swipe(page.bookView, 0.2f, 0.8f); // a swipe to the right turns back, one to the left on
        assertEquals(first, page.layoutCore.getPosition());
        swipe(page.bookView, 0.8f, 0.2f);
        assertEquals(second, page.layoutCore.getPosition());

        int chapter = page.layoutCore.getChapIndexCur();
        menu(page, "Next");
        assertEquals(chapter + 1, page.layoutCore.getChapIndexCur());
        String left = page.layoutCore.getPosition();

        boolean night = ConfigMgr.getInstance().getReadConfig().isNightMode();
        menu(page, 14);
        assertNotEquals(night, ConfigMgr.getInstance().getReadConfig().isNightMode());
        float size = ConfigMgr.getInstance().getReadConfig().mFontSize;
        menu(page, 1); // the settings panel: a bigger font
        find(reader.get().findViewById(android.R.id.content), "FONT_BIGGER").performClick();
        float bigger = ConfigMgr.getInstance().getReadConfig().mFontSize;
        assertTrue(bigger > size);

        reader.pause().stop().destroy();
        assertEquals(left, DBAdapter.getInstance().queryBook(book.getPath()).mReadPosition);
        assertTrue(DBAdapter.getInstance().queryBook(book.getPath()).mReadPercent > 0);
        ConfigMgr.getInstance().load(); // the settings as kept, not as held in memory

        ActivityController<Activity_BookBrowser_TXT> again = read(tapOnShelf(book));
        BookBrowserFragment reopened = again.get().getBookBrowserFragment();
        assertEquals(left, reopened.layoutCore.getPosition());
        assertEquals(chapter + 1, reopened.layoutCore.getChapIndexCur());
        assertNotEquals(night, ConfigMgr.getInstance().getReadConfig().isNightMode());
        assertEquals(bigger, ConfigMgr.getInstance().getReadConfig().mFontSize, 0f);
        again.pause().stop().destroy();
    }

    /** Under a book read, the shelf tells the chapters left after the one the reader left it at. */
    @Test
    public void theShelfTellsTheChaptersLeftToRead() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = openShelfTxt();
        reader.pause().stop().destroy();
        assertEquals("剩2章未读", shelfLabel()); // on chapter 1 of 3

        reader = read(tapOnShelf(null));
        menu(reader.get().getBookBrowserFragment(), "Next");
        menu(reader.get().getBookBrowserFragment(), "Next");
        reader.pause().stop().destroy();
        assertEquals("已读完最新章节", shelfLabel()); // on the last chapter (a local book bears no mark that it is complete)
    }

    @Test
    public void aShelfEpubOpensWithItsSpineAsChapters() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File book = new File(Environment.getExternalStorageDirectory(), "epub/garden.epub");
        book.getParentFile().mkdirs();
        Files.copy(BookLayerTest.epub().toPath(), book.toPath(), StandardCopyOption.REPLACE_EXISTING);

        ActivityController<Activity_BookBrowser_TXT> reader = read(tapOnShelf(book));
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        assertEquals(2, page.layoutCore.getCatalogCount());
        assertEquals("\u82b1\u5f00", page.layoutCore.getChapterNameCur());
        reader.pause().stop().destroy();
        assertEquals("剩1章未读", shelfLabel()); // on chapter 1 of 2
    }

    @Test
    public void aMissingFileShowsTheOpenFailureAndCloses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = new Intent().putExtra("FilePath", new File(Environment.getExternalStorageDirectory(), "gone.txt").getPath());
        ActivityController<Activity_BookBrowser_TXT> reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(reader.get().getString(com.dj.qinxian.R.string.tip_openbook_fail)));
        assertTrue(reader.get().isFinishing());
    }
}
