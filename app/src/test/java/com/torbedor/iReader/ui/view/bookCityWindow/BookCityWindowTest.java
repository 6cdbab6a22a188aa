/*
 * Checks the book store's operation pop-up. The test seeds the stored data of message task "10"
 * with two pop-ups and opens the bookshelf activity. It then checks which CommonWindow is attached
 * to the content frame, what is left stored, and that closing it empties BookCityWindowManager. A
 * second opening on the same day must show nothing, because WindowUtils.shouldShowToday has turned
 * false.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.msg.channel.MsgBackupStore;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The book store shows the operation pop-up the backend left, the earliest first, once a day. */
@RunWith(RobolectricTestRunner.class)
public class BookCityWindowTest {

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    /**
     * Searches only the direct children of the activity's content frame and returns the first
     * CommonWindow found, or null if there is none. StoreOperationPopupTest reuses it.
     */
    static CommonWindow findWindow(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CommonWindow) {
                return (CommonWindow) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void earliestPopupShowsOnceADayAndCloses() throws Exception {
        // Id 5 is listed before id 3, yet id 3 is the one expected to show, so the choice does not
        // follow list order.
        JSONArray windows = new JSONArray()
                .put(new JSONObject().put("id", 5).put("url", URL.URL_BASE_H5 + "/pop5.html").put("title", "五"))
                .put(new JSONObject().put("id", 3).put("url", URL.URL_BASE_H5 + "/pop3.html").put("title", "新人福利")
                        .put("is_close", true));
        // The pop-ups are stored in the task's JSON envelope, with the list itself carried as a
        // string in "data".
        MsgBackupStore.getInstance().saveData("10", new JSONObject().put("task", 10).put("interval", 3600)
                .put("version", "1").put("flag", "Y").put("data", windows.toString()).toString());

        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        CommonWindow window = findWindow(shelf);
        assertNotNull(window);
        // The shadow WebView's last loaded URL shows which pop-up's page was opened: pop3, not
        // pop5.
        assertEquals(URL.URL_BASE_H5 + "/pop3.html", shadowOf(window.getWebView()).getLastLoadedUrl());
        assertEquals("新人福利", ((android.widget.TextView) window.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(BookCityWindowManager.getInstance().isEmpty());
        // the shown one is used up; the other waits
        String left = new JSONObject(MsgBackupStore.getInstance().loadData("10")).getString("data");
        // Showing a pop-up removes it from the stored list. Of the two, only id 5 remains.
        assertEquals(1, new JSONArray(left).length());
        assertEquals(5, new JSONArray(left).getJSONObject(0).getInt("id"));

        window.findViewById(R.id.iv_window_close).performClick();
        // Advancing the looper one second lets the close's posted or timed work finish before the
        // manager and the content frame are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(BookCityWindowManager.getInstance().isEmpty());
        assertNull(findWindow(shelf));

        // the same day, the store opens without a pop-up
        ActivityBookShelf again = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        // On a second opening the same day no window is added, and the day check reports false.
        assertNull(findWindow(again));
        assertFalse(WindowUtils.shouldShowToday());
    }
}
