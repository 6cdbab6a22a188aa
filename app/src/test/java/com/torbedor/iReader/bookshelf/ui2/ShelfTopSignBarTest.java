package com.torbedor.iReader.bookshelf.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfGridTest;
import com.torbedor.iReader.bookshelf.ui.MainTabNavigator;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.ReadTimeTest;
import com.torbedor.iReader.task.TaskMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShelfTopSignBarTest {

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    /** A logged-in reader's shelf shows the minutes the server counted of today's reading and the sign-in from the sign data; a tap opens the welfare tab. */
    @Test
    public void shelfBarShowsTodaysReadingAndOpensTheSignIn() throws Exception {
        Account.getInstance().saveUserInfo(null, "sign_reader", "0", "", "", "", "");
        Account.getInstance().saveLoginType("13800000000", LoginType.Phone);
        BookShelfGridTest.showShelf();
        // 12 minutes read and sent to the server; the shelf's next showing has the server's count
        ReadTimeTest.read("9003", ReadDuration.TYPE_READ, 12 * 60);
        for (int i = 0; i < 100 && ReadTimeTest.serverSeconds("sign_reader", "reading") < 12 * 60; i++) {
            TaskMgr.getInstance().uploadTasks();
            Thread.sleep(50);
        }
        BookShelfFragment shelf = BookShelfGridTest.showShelf();
        ShelfTopSignBar bar = shelf.getView().findViewById(R.id.Id_shelf_top_signBar);
        TextView button = bar.findViewById(R.id.Id_shelf_top_sign_btn);
        TextView timeView = bar.findViewById(R.id.Id_shelf_top_time);
        for (int i = 0; i < 500 && !timeView.getText().toString().endsWith("金币待领取"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("签到", button.getText().toString());
        String time = timeView.getText().toString();
        assertTrue(time, time.startsWith(String.format(APP.getString(R.string.shelf_digest_readtime_str), 12)));
        assertTrue("the server's unclaimed coins: " + time, time.endsWith("金币待领取"));

        bar.performClick();
        Intent next = shadowOf(shelf.getActivity()).getNextStartedActivity();
        assertEquals(MainTabNavigator.getTabIndex("welfare"), next.getIntExtra(MainTabNavigator.KEY_TAB_INDEX, -1));
    }
}
