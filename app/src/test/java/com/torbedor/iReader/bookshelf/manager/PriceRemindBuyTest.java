/*
 * Checks where a purchase request for a shelf book leads: with no logged-in account the login
 * screen opens, and once account info is saved the fee screen opens with an order URL carrying the
 * book key and user name. waitForStart polls for the next started activity while idling the main
 * looper, because the purchase flow starts its screen asynchronously.
 */
package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfGridTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceRemindBuyTest {

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent started = null;
        // At most 250 rounds of 20 ms, about five seconds; it returns null if nothing started, and
        // the caller's getComponent then throws.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void buyingAShelfBookAsksAGuestToLogInAndShowsAUserTheUnpaidOrder() throws Exception {
        BookShelfFragment shelf = BookShelfGridTest.showShelf();
        Activity activity = shelf.getActivity();
        // Discards any activity the shelf started on its own, so waitForStart sees only what the
        // purchase flow starts.
        shadowOf(activity).getNextStartedActivity();

        PriceRemindManager.getInstance().openBookPurchase(activity, "10001", "dk10001");
        assertEquals("com.torbedor.iReader.account.Login.ui.LoginActivity", waitForStart(activity).getComponent().getClassName());

        // Saving account info with user name reader7 turns the guest into a logged-in user; that
        // name is expected in the order URL's usr parameter.
        Account.getInstance().saveAccountInfo(null, "reader7", "1", "读者", "", "t", "");
        PriceRemindManager.getInstance().openBookPurchase(activity, "10001", "dk10001");
        Intent order = waitForStart(activity);
        assertEquals("com.torbedor.iReader.online.ui.ActivityFee", order.getComponent().getClassName());
        assertTrue(order.getStringExtra("feeUrl").contains("/zybk/api/book/order?dk=dk10001&usr=reader7"));
    }
}
