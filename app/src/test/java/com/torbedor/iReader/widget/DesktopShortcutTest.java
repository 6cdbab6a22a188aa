/*
 * Checks the launcher's dynamic shortcuts end to end. It walks a returning user through the
 * launcher into the main screen, which publishes the shortcuts, and reads them back from
 * ShortcutManager by id. It checks the clear-cache target and link and the recommend label. It
 * waits for the welfare label to become the one the backend sends, then confirms
 * setDefaultShortcuts keeps it. Each shortcut's intent is opened through DeepLinkTest and the page
 * it lands on is checked; the uninstall shortcut is not published, so its intent is built
 * directly.
 */
package com.torbedor.iReader.widget;

import static com.vellelor.iReader.ui.activity.StartTest.nextScreen;
import static com.vellelor.iReader.ui.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.DeepLinkTest;
import com.torbedor.iReader.bookshelf.ui.MainTabNavigator;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;
import com.torbedor.iReader.ui.fragment.UnInstallFragment;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launcher's shortcuts, set when the main screen opens; each one opens the launcher with its link. */
@RunWith(RobolectricTestRunner.class)
public class DesktopShortcutTest {

    /**
     * DBAdapter is a process-wide singleton, so it is closed after each test and no open
     * connection carries into the next one.
     */
    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    private static ShortcutInfo shortcut(String id) {
        // Returns the first published shortcut with the id, or null when none matches; the
        // uninstall check relies on that null.
        for (ShortcutInfo info : APP.getAppContext().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (info.getId().equals(id)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void mainScreenSetsTheShortcutsAndTheServerLabelsTheWelfareOne() {
        // With both consent flags set, the launcher treats this as a returning user and shows no
        // consent dialogs.
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        SPHelper.getInstance().setBoolean("net_warn_key", true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Four seconds of main-looper time lets the launcher's timed start screen pass and start
        // the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent main = nextScreen(welcome);
        // Setting up the main screen is the step that publishes the shortcuts read below.
        Robolectric.buildActivity(ActivityBookShelf.class, main).setup();

        Intent clearCache = shortcut(DesktopShortcut.CLEAR_CACHE_SHORTCUT_ID).getIntent();
        assertEquals(WelcomeActivity.class.getName(), clearCache.getComponent().getClassName());
        // The label travels as a percent-encoded query parameter on the clear_cache link.
        assertEquals("djireadertf://com.dj.qinxian/clear_cache?shortcutLabel=" + android.net.Uri.encode(DesktopShortcut.CLEAR_CACHE_LABEL),
                clearCache.getData().toString());
        assertEquals(DesktopShortcut.RECOMMEND_LABEL, shortcut(DesktopShortcut.RECOMMEND_SHORTCUT_ID).getShortLabel());
        // not signed in today: the server asks for it
        waitFor(() -> "今日签到领金币".contentEquals(shortcut(DesktopShortcut.WELFARE_SHORTCUT_ID).getShortLabel()));
        assertEquals("今日签到领金币", shortcut(DesktopShortcut.WELFARE_SHORTCUT_ID).getShortLabel().toString());

        // the main screen again: the defaults do not replace what the server set
        DesktopShortcut.setDefaultShortcuts();
        assertEquals("今日签到领金币", shortcut(DesktopShortcut.WELFARE_SHORTCUT_ID).getShortLabel().toString());

        // each shortcut, tapped, starts the app on its page
        ActivityBookShelf shelf = DeepLinkTest.open(clearCache).get();
        assertTrue(shelf.getCoverFragmentManager().getTopFragment() instanceof ClearCacheFragment);
        shelf = DeepLinkTest.open(shortcut(DesktopShortcut.WELFARE_SHORTCUT_ID).getIntent()).get();
        // The welfare shortcut makes the shelf start a further activity on the welfare page under
        // URL_BASE_PHP.
        assertEquals(URL.URL_BASE_PHP + "/zybk/welfare/index", shadowOf(shelf).getNextStartedActivity().getDataString());
        shelf = DeepLinkTest.open(shortcut(DesktopShortcut.RECOMMEND_SHORTCUT_ID).getIntent()).get();
        Intent store = shadowOf(shelf).getNextStartedActivity();
        // The default of -1 makes a missing tab extra fail the comparison instead of matching a
        // real tab index.
        assertEquals(MainTabNavigator.getTabIndex("bookstore"), store.getIntExtra(MainTabNavigator.KEY_TAB_INDEX, -1));
        // the uninstall shortcut is offered only when the server's switch is on (the stand-in's is off)
        assertNull(shortcut(DesktopShortcut.UNINSTALL_SHORTCUT_ID));
        // Built directly because it is absent from the published set, so its deep link can still
        // be checked.
        shelf = DeepLinkTest.open(DesktopShortcut.buildUninstallShortcut().getIntent()).get();
        assertTrue(shelf.getCoverFragmentManager().getTopFragment() instanceof UnInstallFragment);
    }
}
