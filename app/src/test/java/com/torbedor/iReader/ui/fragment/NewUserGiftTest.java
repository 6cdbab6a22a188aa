package com.torbedor.iReader.ui.fragment;

import static com.vellelor.iReader.ui.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.RecBookDialog;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.ReadingScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A new user who has taken no reward yet: the task server offers the new user's gift, which shows over the store tab; taking it opens its page. */
@RunWith(RobolectricTestRunner.class)
public class NewUserGiftTest {

    @After
    public void closeDatabase() {
        // the books the store's showing asked to offer have come and shown: their answer must not reach the next test
        waitFor(() -> ReadingScreenTest.shownDialog(RecBookDialog.class) != null);
        DBAdapter.getInstance().close();
    }

    private static Dialog gift() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.new_user_gift_cash) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theServersNewUserGiftShowsOverTheStoreAndLeadsToItsPage() {
        Account.getInstance().saveAccountInfo(null, "gift1", "1", "读者", "", "t1", "");
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        GlobalFieldRely.isShowingGlobalDialog = false; // no other test's dialog is up
        GuideUtil.saveNewUser(); // as the launcher records a first launch
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        waitFor(() -> gift() != null);
        Dialog gift = gift();
        assertNotNull(gift);
        assertTrue(gift.isShowing());
        assertEquals("最高可领88元", ((TextView) gift.findViewById(R.id.new_user_gift_cash)).getText().toString());
        assertNotNull(ReadTaskManager.getInstance().getNewUsrGiftData());

        gift.findViewById(R.id.new_user_gift_receive).performClick();
        assertFalse(gift.isShowing());
        assertTrue(shadowOf(shelf).getNextStartedActivity().getDataString().contains("from=new_user_gift"));
    }
}
