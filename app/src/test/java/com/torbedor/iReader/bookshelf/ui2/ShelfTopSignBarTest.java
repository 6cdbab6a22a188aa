package com.torbedor.iReader.bookshelf.ui2;

import static org.junit.Assert.assertEquals;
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

    /** A logged-in reader's shelf shows today's reading minutes and the sign-in from the sign data; a tap opens the welfare tab. */
    @Test
    public void shelfBarShowsTodaysReadingAndOpensTheSignIn() throws Exception {
        Account.getInstance().saveUserInfo(null, "sign_reader", "0", "", "", "", "");
        Account.getInstance().saveLoginType("13800000000", LoginType.Phone);
        BookShelfFragment shelf = BookShelfGridTest.showShelf();
        ShelfTopSignBar bar = shelf.getView().findViewById(R.id.Id_shelf_top_signBar);
        TextView button = bar.findViewById(R.id.Id_shelf_top_sign_btn);
        for (int i = 0; i < 500 && !"签到".contentEquals(button.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("签到", button.getText().toString());
        assertEquals(String.format(APP.getString(R.string.shelf_digest_readtime_str), 0),
                ((TextView) bar.findViewById(R.id.Id_shelf_top_time)).getText().toString());

        bar.performClick();
        Intent next = shadowOf(shelf.getActivity()).getNextStartedActivity();
        assertEquals(MainTabNavigator.getTabIndex("welfare"), next.getIntExtra(MainTabNavigator.KEY_TAB_INDEX, -1));
    }
}
