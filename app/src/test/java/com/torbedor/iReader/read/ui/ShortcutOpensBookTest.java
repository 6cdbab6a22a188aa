/*
 * Checks that a book shortcut on the launcher leads to the book. The intent goes through the
 * welcome screen to the main screen, which opens the reader when the file exists and the book's
 * online detail page when it has been deleted. bookShortcut first runs the app once as a returning
 * user, then has DesktopShortcut publish the shortcut and reads back its intent. start drives the
 * two screens in order, because the main screen can only be built from the intent the welcome
 * screen started. started then drains what the main screen launched.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.TtsNew.ReadAloudTest.until;
import static com.vellelor.iReader.ui.activity.StartTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Environment;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookLayerTest;
import com.torbedor.iReader.widget.DesktopShortcut;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.Predicate;

/** The launcher's book shortcut (WidgetSchemeHandler): its link goes through the splash to the main screen, which opens the book in the reader, or its store page when the file is gone. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutOpensBookTest {

    /**
     * DBAdapter is a shared instance, so each test closes it and the next test does not reuse this
     * test's connection.
     */
    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    /** The app started from the launcher with the intent (a returning user); returns the main screen. */
    private static ActivityBookShelf start(Intent launch) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // The main looper is paused, so its clock is moved four seconds for the welcome screen's
        // delayed work to run and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // nextScreen gives the intent the welcome screen started, so the main screen receives the
        // shortcut's data as the welcome screen passed it on.
        ActivityBookShelf main = Robolectric.buildActivity(ActivityBookShelf.class, nextScreen(welcome)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The screen the main screen started that the test looks for. */
    private static Intent started(ActivityBookShelf main, Predicate<Intent> wanted) {
        // Each call to getNextStartedActivity removes one intent from the queue, so skipped
        // intents are consumed; the method returns null when none match.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            if (wanted.test(next)) {
                return next;
            }
        }
        return null;
    }

    /** The launcher's book shortcut as the app sets it (a returning user, the main screen opened once). */
    private static Intent bookShortcut(String name, String bookId, String path) {
        // These two flags and the mounted storage are set before the first start so the app runs
        // as for a returning user.
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        SPHelper.getInstance().setBoolean("net_warn_key", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain start, finished at once, opens the main screen once before the shortcut is made.
        start(null).finish();
        DesktopShortcut.updateBookInfo(name, bookId, path);
        // The shortcut is found by its id among the dynamic shortcuts; null means it was not
        // published.
        for (ShortcutInfo info : APP.getAppContext().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (info.getId().equals(DesktopShortcut.RECOMMEND_SHORTCUT_ID)) {
                return info.getIntent();
            }
        }
        return null;
    }

    @Test
    public void theBookShortcutOpensTheBookInTheReader() throws Exception {
        File book = BookLayerTest.txt();
        Intent shortcut = bookShortcut("河边", "0", book.getPath());

        // The reader's intent is matched by its component class name; intents with no component
        // are skipped.
        Intent launch = started(start(shortcut), next -> next.getComponent() != null
                && Activity_BookBrowser_TXT.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(launch);
        assertEquals(book.getPath(), launch.getStringExtra(Activity_BookBrowser_TXT.BOOK_PATH_KEY));
        BookBrowserFragment page = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, launch).setup().get().getBookBrowserFragment();
        until(() -> page.isBookLoaded);
        assertEquals("第1章 河边", page.layoutCore.getChapterNameCur());
    }

    @Test
    public void aShortcutWhoseBookFileIsGoneOpensTheBooksStorePage() throws Exception {
        File book = BookLayerTest.txt();
        Intent shortcut = bookShortcut("山河旧梦", "10001", book.getPath());
        // The file is deleted only after the shortcut was made, so the shortcut still holds the
        // path to a file that is gone.
        book.delete();

        Intent page = started(start(shortcut), next -> Intent.ACTION_VIEW.equals(next.getAction()));
        assertNotNull(page);
        // The expected link is the detail URL with the book id appended, here "10001".
        assertEquals(URL.URL_BOOK_ONLINE_DETAIL1 + "10001", page.getDataString());
    }
}
