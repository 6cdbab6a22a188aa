/*
 * Tests the read-recall push from start-up to the tap. It puts a book on the shelf and stores a
 * start-up config whose push entry names that book. APPInitConfig.init then reads the config, and
 * one notification must be posted. A second countdown the same day must post nothing. The
 * notification's saved intent is replayed into ReadRecallPushClickActivity, which must open the
 * reader on the book, and then, after the static pushConfig's link is changed, the welfare tab and
 * a web page. ReadRecallNotificationManager.pushConfig is static, so the test keeps a reference to
 * change it, and closeDatabase clears it.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.TtsNew.ReadAloudTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.MainTabNavigator;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ReadRecallNotificationManager;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The read-recall push: with the start-up config's push set and little read today, the start's countdown
 * ends in one notification a day, and tapping it opens the shelf's book in the reader (or the tab,
 * or the web page, that the push names).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadRecallTest {

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
        // Clearing the static config makes the next test read its push from its own start-up
        // config, not from this one.
        ReadRecallNotificationManager.pushConfig = null;
    }

    @Test
    public void countdownNotifiesOnceADayAndTheTapOpensTheBookInTheReader() throws Exception {
        PluginRely.addToBookShelf(10003);
        // Adding to the shelf finishes asynchronously, so the test waits for the book's row before
        // the push config points at it.
        until(() -> DBAdapter.getInstance().queryBookID(10003) != null);
        // the start-up config the server gave (kept from the last start) names the push; the start reads it
        SPHelper.getInstance().setString("sp_init_config", new JSONObject().put("code", 0).put("body", new JSONObject()
                .put("push", new JSONObject().put("incrId", 1).put("pushTime", 0).put("readTime", 30).put("link", 10)
                        .put("bookId", "10003").put("title", "继续阅读").put("content", "你的书还没读完"))).toString());
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The notification is checked at once after init returns, so the push has to be posted
        // synchronously within init.
        APPInitConfig.init();
        // Keeps the parsed config, because the later link changes work only if the click activity
        // reads this same static object.
        ReadRecallPushConfig config = ReadRecallNotificationManager.pushConfig;
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("继续阅读", shown.extras.getString(Notification.EXTRA_TITLE));

        manager.cancelAll();
        // With the day's notification already sent, a second countdown posts nothing, even though
        // cancelAll emptied the list.
        ReadRecallNotificationManager.tryStartCountdown(false);
        assertEquals(0, notifications.size());

        // Replays the notification's tap through the intent saved in its PendingIntent rather than
        // sending the PendingIntent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ReadRecallPushClickActivity.class.getName(), tap.getComponent().getClassName());
        ReadRecallPushClickActivity click = Robolectric.buildActivity(ReadRecallPushClickActivity.class, tap).setup().get();
        // The click activity only forwards: it starts the target and finishes itself during setup.
        assertTrue(click.isFinishing());
        // Takes the oldest activity start queued on the application that has not been read yet.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), next.getComponent().getClassName());
        // The reader is opened by the file path kept in the shelf database for book 10003.
        assertEquals(DBAdapter.getInstance().queryBookID(10003).mFile, next.getStringExtra(Activity_BookBrowser_TXT.BOOK_PATH_KEY));
        BookBrowserFragment page = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, next).setup().get().getBookBrowserFragment();
        // The book loads asynchronously, so the test waits before reading the opening text of the
        // page.
        until(() -> page.isBookLoaded);
        assertEquals("长街灯火", page.layoutCore.readStringFromTxt(0, 4, true));

        // the push's other targets: a tab of the main screen (3: welfare), a web page (6)
        config.setLink(3);
        // Reuses the same tap intent; only the static config's link changed, so the click activity
        // picks a different target.
        Robolectric.buildActivity(ReadRecallPushClickActivity.class, tap).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityBookShelf.class.getName(), main.getComponent().getClassName());
        // The default of -2 tells a missing extra apart from a real index, and the check below
        // rules out a match on a tab that does not exist.
        assertEquals(MainTabNavigator.getTabIndex("welfare"), main.getIntExtra(MainTabNavigator.KEY_TAB_INDEX, -2));
        assertTrue(MainTabNavigator.getTabIndex("welfare") >= 0);
        config.setLink(6);
        // The web target is built on the backend base URL that the test run puts in the
        // ireader.backend system property.
        config.setUrl(System.getProperty("ireader.backend") + "/zybk/welfare/index");
        Robolectric.buildActivity(ReadRecallPushClickActivity.class, tap).setup();
        Intent web = shadowOf(app).getNextStartedActivity();
        // A prefix match, so extra query parameters added to the opened URL do not fail the check.
        assertTrue(web.getDataString().startsWith(config.getUrl()));
    }
}
