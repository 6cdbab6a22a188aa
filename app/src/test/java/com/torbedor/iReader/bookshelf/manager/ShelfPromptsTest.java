/*
 * Tests the prompts the bookshelf tab shows by itself. The first test expects a notification
 * dialog on the first showing, whose positive button opens the app's details settings, and exactly
 * one launcher shortcut broadcast that points at the splash activity; after a pause and resume it
 * expects neither a new dialog nor a second broadcast. The second test expects a guest to see a
 * login tip whose row opens the login screen, and expects the tip to stay hidden, on this shelf
 * and on a newly shown one, once its close button is tapped.
 */
package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfGridTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShelfPromptsTest {

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    @Test
    public void theShelfAsksOnceForNotificationsAndAddsItsShortcutOnce() {
        BookShelfFragment shelf = BookShelfGridTest.showShelf();
        // The dialog is shown from work posted to the main looper, so the looper is idled before
        // the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());

        Application app = RuntimeEnvironment.getApplication();
        // Counts every shortcut install broadcast recorded since the test began, so a second add
        // would make the count 2.
        long installs = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
        assertEquals(1, installs);
        Intent launch = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get()
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.vellelor.iReader.ui.activity.WelcomeActivity", launch.getComponent().getClassName());

        // Clears the recorded dialogs so that getLatestDialog below returns null unless the resume
        // shows a new one.
        ShadowDialog.reset();
        // Pause then resume runs the shelf's resume path again without rebuilding the activity.
        shelf.onPause();
        shelf.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        // asked less than five days ago: not again; the shortcut is there already
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count() > 1);
    }

    @Test
    public void aGuestSeesTheLoginTipUntilClosingIt() {
        BookShelfFragment shelf = BookShelfGridTest.showShelf();
        assertTrue(shelf.isLoginGuideShowing());
        View tip = shelf.getView().findViewById(com.dj.qinxian.R.id.label);
        assertEquals("登录后书架自动云端备份，换手机也不丢", ((TextView) tip).getText().toString());
        ((View) tip.getParent()).performClick();
        assertEquals("com.torbedor.iReader.account.Login.ui.LoginActivity",
                shadowOf(shelf.getActivity()).getNextStartedActivity().getComponent().getClassName());

        shelf.getView().findViewById(com.dj.qinxian.R.id.close).performClick();
        assertFalse(shelf.isLoginGuideShowing());
        // A newly shown shelf checks that closing the tip is remembered beyond this fragment
        // instance.
        assertFalse(BookShelfGridTest.showShelf().isLoginGuideShowing());
    }
}
