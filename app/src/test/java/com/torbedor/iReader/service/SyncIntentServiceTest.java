package com.torbedor.iReader.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SyncIntentServiceTest {

    /** A logged-in user's store books get their extra info once a day (the service the start starts). */
    @Test
    public void dailySyncFetchesExtraInfoOfShelfBooks() throws Exception {
        DBAdapter.getInstance().close(); // an earlier test's app may hold its database
        Account.getInstance().saveAccountInfo(null, "u100", "1", "读者", "", "token", "zy");
        Account.getInstance().saveLoginType("13800000000", LoginType.Phone);
        BookItem book = new BookItem(RuntimeEnvironment.getApplication().getFilesDir() + "/山河旧梦.txt");
        book.mBookID = 10001;
        DBAdapter.getInstance().insertBook(book);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!SyncIntentService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(SyncIntentService.class, started).create().startCommand(0, 1);
        long until = System.currentTimeMillis() + 10000;
        while (!(DBAdapter.getInstance().tableIsExist("extra") && DBAdapter.getInstance().getAllExtraBookid().contains(10001))
                && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList(10001), DBAdapter.getInstance().getAllExtraBookid());
    }
}
