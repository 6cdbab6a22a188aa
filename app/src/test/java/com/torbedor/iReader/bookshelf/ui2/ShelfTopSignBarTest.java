package com.torbedor.iReader.bookshelf.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.app.shortplay.player.ui.fragment.BaseRedPackAndAdFragment;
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
import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShelfTopSignBarTest {

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    /**
     * A logged-in reader's shelf shows the minutes the server counted of today's reading, this device's and another's,
     * and the sign-in from the sign data; a tap opens the welfare tab.
     */
    @Test
    public void shelfBarShowsTodaysReadingAndOpensTheSignIn() throws Exception {
        // the short-play pages' play timer is one for the process: started in an earlier test, on that test's clock, an
        // answer that reaches its page's float in this test would count its time since then as this reader's
        BaseRedPackAndAdFragment.Companion.getPlayReadDuration().reset();
        Account.getInstance().saveUserInfo(null, "sign_reader", "0", "", "", "", "");
        Account.getInstance().saveLoginType("13800000000", LoginType.Phone);
        BookShelfGridTest.showShelf();
        readOnAnotherDevice("sign_reader", 30 * 60);
        // 12 minutes read and sent to the server; the shelf's next showing has the server's count
        ReadTimeTest.read("9003", ReadDuration.TYPE_READ, 12 * 60);
        for (int i = 0; i < 100 && ReadTimeTest.serverSeconds("sign_reader", "reading") < 42 * 60; i++) {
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
        assertTrue(time, time.startsWith(String.format(APP.getString(R.string.shelf_digest_readtime_str), 42)));
        assertEquals(12 * 60, Util.getTodayReadingTime()); // this device's
        assertTrue("the server's unclaimed coins: " + time, time.endsWith("金币待领取"));

        bar.performClick();
        Intent next = shadowOf(shelf.getActivity()).getNextStartedActivity();
        assertEquals(MainTabNavigator.getTabIndex("welfare"), next.getIntExtra(MainTabNavigator.KEY_TAB_INDEX, -1));
    }

    /** Another device's upload of the user's reading today, as the reading-time report sends it. */
    private static void readOnAnotherDevice(String user, int seconds) throws Exception {
        JSONObject day = new JSONObject().put("d1", new JSONArray().put(new JSONObject().put("resType", "read").put("bid", "1").put("time", seconds)));
        JSONObject post = new JSONObject().put("user_name", user)
                .put("data", new JSONArray().put(new JSONObject().put("data", new JSONObject().put(LocalDate.now().toString(), day))).toString());
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("ireader.backend") + "/zyapi/readTime/report").openConnection();
        http.setDoOutput(true);
        try (GZIPOutputStream out = new GZIPOutputStream(http.getOutputStream())) {
            out.write(post.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
    }
}
