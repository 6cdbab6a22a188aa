package com.torbedor.iReader.bookshelf.manager;

import static com.vellelor.iReader.ui.activity.StartTest.nextScreen;
import static com.vellelor.iReader.ui.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.account.K12RegisterHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookItem;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Links of the djireadertf:// scheme from a web page reach the splash, then the main screen acts on them (WidgetSchemeHandler). */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    /** The link opened as a browser opens it, with the app started before (a returning user); returns the main screen. */
    private static ActivityController<ActivityBookShelf> open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(WelcomeActivity.class.getName(),
                APP.getAppContext().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return open(view);
    }

    /** The splash started with the intent (a link or a launcher shortcut); returns the main screen. */
    public static ActivityController<ActivityBookShelf> open(Intent launch) {
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        SPHelper.getInstance().setBoolean("net_warn_key", true);
        // the returning user's device account is made (on a device without one, the link is opened once more when it
        // is: OpenTFBookHelper), also when an earlier test asked for one within the handler's 20 s
        if (!Account.getInstance().isRegistered()) {
            ReflectionHelpers.setStaticField(K12RegisterHandler.class, "lastRequestTime", 0L);
            AccountHandler.ensureAccountReady();
            waitFor(() -> Account.getInstance().isRegistered());
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ActivityController<ActivityBookShelf> main = Robolectric.buildActivity(ActivityBookShelf.class, nextScreen(welcome)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void aBookLinkPutsTheBookOnTheShelfAndOpensItAWrongOneNothingAndATabLinkOpensTheTab() {
        // the book: its store page now, its file on the shelf once downloaded
        ActivityBookShelf main = open("djireadertf://com.dj.qinxian/readbook?bookid=10002&type=1&addshelf=1&from=h5").get();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(URL.URL_BOOK_ONLINE_DETAIL1 + "10002", page.getDataString());
        waitFor(() -> DBAdapter.getInstance().queryBookID(10002) != null);
        BookItem book = DBAdapter.getInstance().queryBookID(10002);
        assertEquals("星海之约", book.mName);

        // a book link without a type opens the book all the same
        main = open("djireadertf://com.dj.qinxian/readbook?bookid=10001&from=h5").get();
        assertEquals(URL.URL_BOOK_ONLINE_DETAIL1 + "10001", shadowOf(main).getNextStartedActivity().getDataString());

        // a book link whose id is no number opens nothing
        ActivityBookShelf wrong = open("djireadertf://com.dj.qinxian/readbook?bookid=abc&type=1").get();
        assertNull(shadowOf(wrong).getNextStartedActivity());

        // the welfare tab: the main screen is brought up on it
        ActivityController<ActivityBookShelf> tabs = open("djireadertf://com.dj.qinxian/tab?tab=welfare");
        tabs.newIntent(shadowOf(tabs.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainTabConfig.TAB_TYPE_WELFARE, MainTabConfig.currentTabType);
    }

    @Test
    public void webDetailAndDownloadLinksOpenTheirPagesADetailLinkWithoutABookNothing() {
        String web = URL.URL_BASE_H5 + "/act.html?id=1";
        ActivityBookShelf main = open("djireadertf://com.dj.qinxian/openurl?url=" + Uri.encode(web) + "&from=h5").get();
        assertEquals(web + "&appkey=h5", shadowOf(main).getNextStartedActivity().getDataString());

        main = open("djireadertf://com.dj.qinxian/showdetail?bookid=10002").get();
        assertEquals(URL.URL_BOOK_ONLINE_DETAIL3 + "10002", shadowOf(main).getNextStartedActivity().getDataString());

        main = open("djireadertf://com.dj.qinxian/showdetail?from=h5").get();
        assertNull(shadowOf(main).getNextStartedActivity());

        // a download link puts the book on the shelf
        open("djireadertf://com.dj.qinxian/downloadbook?bookid=10001");
        waitFor(() -> DBAdapter.getInstance().queryBookID(10001) != null);
        assertEquals("山河旧梦", DBAdapter.getInstance().queryBookID(10001).mName);
    }
}
