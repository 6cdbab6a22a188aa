/*
 * Checks note posting through AccountHelper.submitNoteOrLogin before and after login. With no
 * user, the call shows a dialog whose positive button starts the login page. After a phone login
 * the same call shows a nick-name prompt. The posting action runs only once a nick name is entered
 * and accepted. Dialogs are found through ShadowDialog, and their input field through a recursive
 * view search.
 */
package com.torbedor.iReader.account;

import static com.torbedor.iReader.account.AccountTestSupport.await;
import static com.torbedor.iReader.account.AccountTestSupport.loginByPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.ui.ActivityBase;

import com.torbedor.iReader.idea.ActionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PostAuthTest {
    /** The login pages of a test are gone with it: their receivers must not hear the next one's. */
    @After
    public void forgetLoginPages() {
        ActionManager.unregisterAll();
    }


    @Test
    public void postingAsksForLoginThenForANickNameAndGoesOnOnceTheServerAllows() throws Exception {
        ActivityBase page = Robolectric.buildActivity(ActivityBase.class).setup().get();
        AtomicBoolean posted = new AtomicBoolean();

        // No user yet, so the action is held and a dialog asking for login is shown.
        AccountHelper.submitNoteOrLogin("", () -> posted.set(true), null, "请先登录", "请先绑定手机", "note", null);
        await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted, so the login page's start is recorded before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

        loginByPhone("13800000006");
        AccountHelper.submitNoteOrLogin("", () -> posted.set(true), null, "请先登录", "请先绑定手机", "note", null);
        // Waits for a platform AlertDialog, not the AndroidX one above, that is showing and holds
        // an input field: that dialog is the nick-name prompt.
        await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        assertFalse("code 53007 asks for a nick name first", posted.get());
        android.app.AlertDialog nick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(nick.getWindow().getDecorView());
        input.setText("读者一号");
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The action runs only after the nick name is accepted.
        await(posted::get);
        assertEquals("读者一号", Account.getInstance().getNickName());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
