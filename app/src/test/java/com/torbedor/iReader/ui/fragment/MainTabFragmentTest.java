/*
 * Builds ActivityBookShelf and checks the top MainTabFragment's bottom bar against
 * MainTabConfig.getBottomTabs(). The first test checks the store's channels from the backend, the
 * welfare tip before and after a visit, and the page each tapped tab shows. The second checks the
 * welfare bubble the server sends for a signed-in user. The third checks that recreating the
 * activity leaves one fragment. texts flattens a view tree's text so a string can be found
 * anywhere on a page. waitFor polls while backend answers update views. The DBAdapter database is
 * closed after each test.
 */
package com.torbedor.iReader.ui.fragment;

import static com.vellelor.iReader.ui.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.app.shortplay.bottomBar.ShortPlayerContainerFragment;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.ui.MainTabNavigator;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfItem;
import com.torbedor.iReader.read.Book.BookItem;


import java.net.HttpURLConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen: each bottom tab, tapped, shows its first screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabFragmentTest {

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    /**
     * Walks the tree depth first. A TextView adds its text plus a newline and is not searched
     * further; a ViewGroup joins its children's results in child order; any other view adds
     * nothing. Example: a LinearLayout holding TextViews "a" and "b" gives "a\nb\n".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void eachTabShowsItsFirstScreen() {
        // The book is inserted before the activity is built, so the shelf tab can later find it as
        // its first row.
        BookItem book = new BookItem();
        book.mFile = "/sdcard/books/西游记.txt";
        book.mName = "西游记";
        DBAdapter.getInstance().insertBook(book);

        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        // Both are statics that building the activity is expected to set: the created flag and the
        // app-wide shelf handler.
        assertTrue(ActivityBookShelf.isCreated);
        assertEquals(shelf.getHandler(), APP.mBookShelfHandler);
        MainTabFragment main = (MainTabFragment) shelf.getCoverFragmentManager().getTopFragment();
        NightAnimateMainTabFrameLayout bar = main.getView().findViewById(R.id.main_tab_frame);
        // The bar holds exactly one tab per configured bottom tab, so bar positions and list
        // positions line up in the loop below.
        assertEquals(MainTabConfig.getBottomTabs().size(), bar.getTabCount());

        // the book store first: its channels come from the backend
        BookLibraryFragment store = (BookLibraryFragment) main.getCurrentFragment();
        LinearLayout channels = store.getView().findViewById(R.id.book_library_channels);
        // More than one child means the backend's channels were added to the row, and then the
        // row's text must include the 男生 channel.
        waitFor(() -> channels.getChildCount() > 1);
        assertTrue(texts(channels).contains("男生"));
        assertTrue(shadowOf(((WebFragment) store.getChannelFragment()).getWebView()).getLastLoadedUrl()
                .contains("/zybk/channel/index"));

        // the welfare tab asks for today's sign-in until it was visited today
        int welfare = MainTabConfig.getBottomTabs().indexOf(MainTabConfig.getBottomTabs().stream()
                .filter(t -> t.type == MainTabConfig.TAB_TYPE_WELFARE).findFirst().get());
        // The tip is kept so it can be checked again after the loop has visited the welfare tab.
        TextView tip = bar.getTab(welfare).findViewById(R.id.main_tab_tip);
        assertEquals("立即签到", tip.getText().toString());

        // Taps every tab in bar order and checks that currentTabType follows each tap before
        // looking at the page.
        for (int i = 0; i < bar.getTabCount(); i++) {
            bar.getTab(i).performClick();
            MainTabConfig.BookStoreBottomTab tab = MainTabConfig.getBottomTabs().get(i);
            assertEquals(tab.type, MainTabConfig.currentTabType);
            View page = main.getCurrentFragment().getView();
            // isShown is true only if the page and all its ancestors are visible, so a page left
            // hidden behind another would fail here.
            assertTrue(page.isShown());
            switch (tab.type) {
                case MainTabConfig.TAB_TYPE_BOOKSTORE:
                    assertTrue(main.getCurrentFragment() instanceof BookLibraryFragment);
                    break;
                case MainTabConfig.TAB_TYPE_SHORT_PLAY:
                    assertTrue(main.getCurrentFragment() instanceof ShortPlayerContainerFragment);
                    // The short-play page is expected to show its empty text, 暂无短剧, found anywhere
                    // in its view tree.
                    assertTrue(texts(page).contains("暂无短剧"));
                    break;
                case MainTabConfig.TAB_TYPE_WELFARE:
                    String url = shadowOf(((WebFragment) main.getCurrentFragment()).getWebView()).getLastLoadedUrl();
                    // The welfare page is a WebFragment, and its last loaded URL is checked only
                    // by prefix against the default welfare URL.
                    assertTrue(url.startsWith(URL.URL_WELFARE_DEFAULT));
                    break;
                case MainTabConfig.TAB_TYPE_BOOKSHELF:
                    assertTrue(main.getCurrentFragment() instanceof BKShelfContainerFragment);
                    BookShelfFragment shelfPage = (BookShelfFragment) ((BKShelfContainerFragment) main.getCurrentFragment()).getCurrentFragment();
                    // The first row's id must lead back, through BookShelfManager, to the book
                    // inserted at the start of the test.
                    ShelfItem first = shelfPage.getAdapter().getRows().get(0);
                    assertEquals("西游记", BookShelfManager.getInstance().getShelfBook(first.id).mBookName);
                    break;
                default:
                    // Any tab type not listed above is expected to be the mine page, which shows
                    // the logged-out text 未登录.
                    assertTrue(main.getCurrentFragment() instanceof MineFragment);
                    assertTrue(texts(page).contains("未登录"));
            }
        }
        // The welfare tab was tapped during the loop, so the tip has changed from the sign-in
        // prompt to 赚钱.
        assertEquals("赚钱", tip.getText().toString());
    }

    /** The server's bubble over the welfare tab takes the place of the tip of the day. */
    @Test
    public void welfareTabShowsTheServerBubble() throws Exception {
        // An account and privacy consent are saved before the activity is built, so the startup
        // requests run for user bubble1.
        Account.getInstance().saveAccountInfo(null, "bubble1", "1", "读者", "", "t1", "");
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        HttpURLConnection sign = (HttpURLConnection) new java.net.URL(URL.URL_BASE_PHP + "/zybk/welfare/sign?usr=bubble1").openConnection();
        // The sign request to the backend must answer 200, after which the server's bubble for
        // this user reads one day signed.
        assertEquals(200, sign.getResponseCode());

        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        MainTabFragment main = (MainTabFragment) shelf.getCoverFragmentManager().getTopFragment();
        NightAnimateMainTabFrameLayout bar = main.getView().findViewById(R.id.main_tab_frame);
        // Here the welfare index comes from MainTabNavigator by key rather than from the
        // configured tab list.
        int welfare = MainTabNavigator.getTabIndex("welfare");
        TextView tip = bar.getTab(welfare).findViewById(R.id.main_tab_tip);
        // The bubble arrives asynchronously after startup, so the test polls until it replaces the
        // default tip.
        waitFor(() -> "已签到1天".contentEquals(tip.getText()));
        assertEquals("已签到1天", tip.getText().toString());
    }

    /** Turning the phone makes the main screen again: one set of tabs, its page alone shown. */
    @Test
    public void turningThePhoneLeavesOnePageShown() {
        ActivityController<ActivityBookShelf> controller = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        ((MainTabFragment) controller.get().getCoverFragmentManager().getTopFragment()).selectTab(MainTabNavigator.getTabIndex("bookshelf"));
        // recreate destroys the activity and builds it again from saved state. Exactly one
        // fragment in the support manager afterwards means the restored fragment was not joined by
        // a second copy.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
