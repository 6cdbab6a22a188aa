package com.torbedor.iReader.read.ui;

import static com.torbedor.app.shortplay.ShortPlayTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.account.AccountTestSupport;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfGridTest;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.ui.manager.RetainUsersManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.StoreDetailLinksTest;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A serial store book (云上书院, 10004; chapters 4-5 locked, from 6 paid) on the shelf, read: each
 * chapter comes from the backend when the reader turns to it and shows with its DRM token; without
 * a token the buy dialog shows; a paid one shows its order on the fee page and stays locked; a
 * locked one offers the retain pop on leaving, and opens when the server grants its unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialBookTest {
    private static final String[] NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八"};

    @After
    public void close() throws InterruptedException {
        // downloads whose end was still queued on this test's main looper would hold their chapter's
        // key; those on the way are let end before the next test clears the book's folder
        NormeZaQueue.getInstance().cancelAll();
        Thread.sleep(500);
        // a progress dialog of a download still up goes with this test's windows
        com.torbedor.iReader.app.APP.hideProgressDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DBAdapter.getInstance().close();
    }

    /** The book's shell as the store hands it (its chapters come one by one), in the book's folder. */
    static File serialBook() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the book's folder as the store leaves it (no chapters an earlier test fetched or left half-written)
        FILE.deleteDirectory(new File(PATH.getValviVioBookDir(10004)));
        File file = new File(PATH.getValviVioBookDir(10004), "云上书院.zyepub");
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        for (int i = 1; i <= NUMBERS.length; i++) {
            manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\"/>");
            spine.append("<itemref idref=\"c").append(i).append("\"/>");
            nav.append("<navPoint><navLabel><text>第").append(NUMBERS[i - 1]).append("章</text></navLabel><content src=\"c")
                    .append(i).append(".xhtml\"/></navPoint>");
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>");
            put(zip, "content.opf", "<package><metadata><dc:title>云上书院</dc:title><dc:creator>江离</dc:creator>"
                    + "<dc:identifier>10004</dc:identifier></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\"/>" + manifest
                    + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "toc.ncx", "<ncx><navMap>" + nav + "</navMap></ncx>");
        }
        return file;
    }

    /** The store's book on the shelf (as its download leaves it), tapped there; returns the reader's launch. */
    static Intent tapOnShelf(File book) {
        BookItem item = new BookItem(book.getPath());
        item.mBookID = 10004;
        item.mType = 24;
        item.mName = "云上书院";
        DBAdapter.getInstance().insertBook(item);
        BookShelfFragment shelf = BookShelfGridTest.showShelf();
        shelf.getGridView().performItemClick(shelf.getGridView().getChildAt(0), 0, 0);
        return shadowOf(shelf.getActivity()).getNextStartedActivity();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * Runs the main looper until done, or 30 s have passed (the backend's answers come on other threads);
     * while it waits, the app's clock goes on with the real one, so what the app posts for later runs too.
     */
    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            } else {
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean shows(BookBrowserFragment page, int chapter) {
        return page.layoutCore.getChapIndexCur() == chapter && !page.layoutCore.isMissingChap(chapter)
                && page.layoutCore.getPageContent() != null && page.layoutCore.getPageContent().startsWith("第" + NUMBERS[chapter]);
    }

    @Test
    public void theChapterTurnedToIsFetchedAndShownAndItsUpdateReminderIsKeptAtTheServer() throws Exception {
        AccountTestSupport.loginByPhone("13800000031");
        Intent launch = tapOnShelf(serialBook());
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(launch);
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        until(() -> shows(page, 0));
        assertTrue(FILE.isExist(PATH.getValviVioChapPathName(10004, 1)));

        ReadingScreenTest.menu(page, "Next");
        until(() -> shows(page, 1));
        assertTrue(FILE.isExist(PATH.getValviVioChapPathName(10004, 2)));

        // the unfinished serial book's update reminder: the read menu's "more" turns it on at the
        // server, and the book opened again finds it on there
        ReadingScreenTest.findText(moreMenu(page), "\u66f4\u65b0\u63d0\u9192").performClick();
        until(() -> page.serialNotified);
        reader.pause().stop().destroy();
        ActivityController<Activity_BookBrowser_TXT> again = ReadingScreenTest.read(launch);
        BookBrowserFragment reopened = again.get().getBookBrowserFragment();
        until(() -> reopened.serialNotified);
        assertTrue(ReadingScreenTest.findText(moreMenu(reopened), "\u5df2\u5f00\u542f\u66f4\u65b0\u63d0\u9192") != null);
        again.pause().stop().destroy();
    }

    /** The read menu's "more" window. */
    static View moreMenu(BookBrowserFragment page) {
        if (!page.mControl.isShowing(900000000)) {
            page.onCenterTapped();
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ReadingScreenTest.findText(page.readMenuBar, "\u66f4\u591a").performClick();
        return page.mControl.getWindow(ReadMoreWindow.WINDOW_ID);
    }

    @Test
    public void aChapterWithoutItsDrmTokenDoesNotOpenAndTheBuyDialogShows() throws Exception {
        File book = serialBook();
        // chapter 6, downloaded while the book was read free, is here; its token is not given now
        java.nio.file.Files.write(new File(PATH.getValviVioChapPathName(10004, 6)).toPath(), "第六章\n山门".getBytes(StandardCharsets.UTF_8));
        // the engine keeps the server's time once taken: cleared, as at a fresh start, so that this open asks it
        // also when an earlier test's serial book took it
        ReflectionHelpers.setStaticField(core.class, "memTime", 0L);
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(tapOnShelf(book));
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        until(() -> shows(page, 0));
        // the DRM's time check took the server's clock
        assertTrue(Math.abs(core.getTimeStamp() - System.currentTimeMillis() / 1000) < 60);

        page.layoutCore.onGotoChap(5);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ReadingScreenTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本章需要购买") != null);
        assertTrue(ReadingScreenTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "购买") != null);
        assertTrue(shows(page, 0));
        reader.pause().stop().destroy();
    }

    /** Back while the next chapter's token is still on its way: the reader closes, and the token, come after, is dropped. */
    @Test
    public void backWhileAChaptersTokenIsOnItsWayClosesTheReaderAndTheLateTokenIsDropped() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(tapOnShelf(serialBook()));
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        until(() -> shows(page, 0));
        // chapter 2's token, asked once its file has come, is fetched only when the reader has closed
        java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicReference<Thread> asking = new java.util.concurrent.atomic.AtomicReference<>();
        page.layoutCore.setTokenLoader((bookId, chapterId) -> {
            if (chapterId == 2) {
                asking.set(Thread.currentThread());
                try {
                    closed.await();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return page.loadToken(bookId, chapterId);
        });
        ReadingScreenTest.menu(page, "Next");
        until(() -> asking.get() != null);
        noExitOfferStandsFirst();
        reader.get().onBackPressed();
        until(() -> reader.get().isFinishing());
        assertFalse(page.layoutCore.isBookOpened());
        closed.countDown();
        asking.get().join();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        reader.pause().stop().destroy();
    }

    /** No other exit offer stands first (an earlier test's lock page may have left the retain pop). */
    private static void noExitOfferStandsFirst() {
        GlobalFieldRely.isShowingGlobalDialog = false;
        RetainUsersManager.getInstance().resetRetain();
    }

    /** The store's book opened off the shelf, on chapter 6's fee page (its order from the store). */
    static ActivityController<Activity_BookBrowser_TXT> onFeePage() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(tapOnShelf(serialBook()));
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        until(() -> shows(page, 0) && ReflectionHelpers.getField(page, "lannoRiaBean") != null);
        page.layoutCore.onGotoChap(5);
        until(() -> page.layoutCore.isHtmlFeePageCur());
        return reader;
    }

    @Test
    public void aPaidChapterShowsItsOrderOnTheFeePageAndStaysLockedAndAJumpToAnotherLandsThere() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = onFeePage();
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        assertEquals(5, page.layoutCore.getChapIndexCur());
        assertEquals("30", BookBrowserPresenter.readOrderMap.get("100046").mFeePreInfo.mAmount);
        View buy = ReadingScreenTest.findText(reader.get().findViewById(android.R.id.content), "购买本章");
        assertTrue(buy != null && buy.isShown());

        // the order page opens; no payment is taken there, so the chapter stays locked
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        buy.performClick();
        Intent order = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(ActivityReFee.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getStringExtra("feeUrl").contains("/zybk/api/book/order?bid=10004&cid=6"));
        assertTrue(page.layoutCore.isHtmlFeePageCur());
        assertFalse(FILE.isExist(PATH.getValviVioChapPathName(10004, 6)));

        // from this fee page to another paid chapter's (while the chapters after it are fetched
        // ahead, each refreshing its fee page): the reader lands on the chapter asked
        page.layoutCore.onGotoChap(7);
        until(() -> page.layoutCore.isHtmlFeePageCur() && page.layoutCore.getChapIndexCur() == 7);
        reader.pause().stop().destroy();
    }

    /** The fee page's auto-buy tick is drawn at its size, and a tap that switches the choice shows it switched. */
    @Test
    public void theFeePagesAutoBuyTickIsDrawnAndShowsTheChoice() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = onFeePage();
        TextView tick = (TextView) ReadingScreenTest.findText(reader.get().findViewById(android.R.id.content), "\u81ea\u52a8\u8d2d\u4e70");
        assertTrue(tick.isShown());
        until(() -> tick.getWidth() > 0); // the fee page, just shown, laid out
        android.graphics.Rect bounds = tick.getCompoundDrawables()[0].getBounds();
        assertTrue(bounds.width() > 0 && bounds.height() > 0);
        Bitmap before = picture(tick);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        tick.performClick();
        assertFalse(picture(tick).sameAs(before));
        reader.pause().stop().destroy();
    }

    private static Bitmap picture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A user new to the book (one who unlocked none of it and took no unlock today) on chapter 4's lock page. */
    static ActivityController<Activity_BookBrowser_TXT> onLockPage(String phone) throws Exception {
        // no other app dialog is up and the pop was not shown today (an earlier test may have left either)
        GlobalFieldRely.isShowingGlobalDialog = false;
        SPHelper.getInstance().setLong(RetainUsersManager.KEY_EXIT_BOOK_SHOW_TIME, 0);
        SPHelper.getInstance().setLong(RetainUsersManager.KEY_CONTENT_UNLOCK_TIME, 0);
        RetainUsersManager.getInstance().resetRetain();
        AccountTestSupport.loginByPhone(phone);
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(tapOnShelf(serialBook()));
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        until(() -> shows(page, 0) && ReflectionHelpers.getField(page, "lannoRiaBean") != null);
        page.layoutCore.onGotoChap(3);
        until(() -> page.layoutCore.isHtmlFeePageCur());
        assertTrue(BookBrowserPresenter.readOrderMap.get("100044").isLockPage());
        return reader;
    }

    @Test
    public void aLockedChapterOffersTheRetainPopOnLeavingWhoseUnlockTakenShowsIt() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = onLockPage("13800000034");
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        DirectUnlockOrderView lock = find(reader.get().findViewById(android.R.id.content), DirectUnlockOrderView.class);
        assertTrue(lock.isShown());
        assertTrue(ReadingScreenTest.findText(lock, "看视频免费解锁本章") != null);
        // the lock page fetched the offer that keeps a reader leaving; back shows it once
        backShowsTheRetainPop(reader);
        assertFalse(reader.get().isFinishing());
        assertFalse(RetainUsersManager.getInstance().shouldShowRetain(RetainUsersManager.SCENE_READER_EXIT));

        // staying, the day's unlock taken: the chapter comes and shows
        tapOnTheRetainPop("\u9886\u53d6");
        until(() -> shows(page, 3));
        reader.pause().stop().destroy();
    }

    @Test
    public void theRetainPopsCloseClosesIt() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = onLockPage("13800003102");
        backShowsTheRetainPop(reader);
        tapOnTheRetainPop("\u5173\u95ed");
        assertFalse(reader.get().isFinishing());
        // the reader stays; the day's unlock, granted when the pop was reported, still comes
        until(() -> shows(reader.get().getBookBrowserFragment(), 3));
        reader.pause().stop().destroy();
    }

    /** Back on the lock page, once the offer has come: the retain pop shows (the day's unlock granted as it is reported). */
    static void backShowsTheRetainPop(ActivityController<Activity_BookBrowser_TXT> reader) throws InterruptedException {
        until(() -> RetainUsersManager.getInstance().shouldShowRetain(RetainUsersManager.SCENE_READER_EXIT));
        reader.get().onBackPressed();
        until(() -> RetainUsersManager.getInstance().isContentUnlockedToday() && retainPop() != null);
    }

    /** The retain pop's button of that name tapped (not as a quick second tap): the pop closes. */
    static void tapOnTheRetainPop(String button) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ReadingScreenTest.findText(retainPop().getWindow().getDecorView(), button).performClick();
        assertNull(retainPop());
    }

    /**
     * The retain pop, up. The server grants the day's unlock when the pop is reported, before it shows, so the
     * locked chapter, fetched again meanwhile, may already come, its download's progress dialog shown after the pop.
     */
    private static RetainUserDialog retainPop() {
        RetainUserDialog pop = ReadingScreenTest.shownDialog(RetainUserDialog.class);
        return pop != null && pop.isShowing() ? pop : null;
    }

    @Test
    public void aLockedChapterOpensOnTheServersForcedUnlock() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = onLockPage("13800000033");
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        DirectUnlockOrderView lock = find(reader.get().findViewById(android.R.id.content), DirectUnlockOrderView.class);
        // the unlock asks the ad module for a reward video; with none, the forced unlock asks the
        // server, which grants it (today's free unlocks not used up): the chapter comes and shows
        assertFalse(FILE.isExist(PATH.getValviVioChapPathName(10004, 4)));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        lock.findViewById(com.dj.qinxian.R.id.Id_button_bottom).performClick();
        until(() -> shows(page, 3));
        assertTrue(FILE.isExist(PATH.getValviVioChapPathName(10004, 4)));
        // its order said the chapter, unlocked by an ad, shows no ads
        assertTrue(com.torbedor.iReader.read.ui.manager.NoAdChapterManager.getInstance().isNoAdChapter(4));
        reader.pause().stop().destroy();
    }

    /** From the store: the detail page's "read" puts 云上书院 on the shelf in its serial form; read again, it opens that. */
    @Test
    public void aStoreSerialBookOpenedFromItsDetailPageReadsItsFreeChaptersAndStopsAtItsLockAndFeePages() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FILE.deleteDirectory(new File(PATH.getValviVioBookDir(10004)));
        ActivityBookShelf main = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        BookLibraryFragment store = (BookLibraryFragment) ((MainTabFragment) main.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        until(() -> store.getChannelFragment() != null);
        WebView web = ((WebFragment) store.getChannelFragment()).getWebView();
        String read = StoreDetailLinksTest.link(URL.URL_BOOK_ONLINE_DETAIL3 + "10004", "read");

        // not on the device yet: its detail page opens in the app, and the book comes to the shelf
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, read));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityOnline.class.getName(), detail.getComponent().getClassName());
        try (java.io.InputStream in = new java.net.URL(detail.getStringExtra("url")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("云上书院"));
        }
        until(() -> DBAdapter.getInstance().queryBookID(10004) != null);
        BookItem book = DBAdapter.getInstance().queryBookID(10004);
        assertEquals(PATH.getValviVioBookDir(10004) + "云上书院.zyepub", book.mFile);
        assertEquals(24, book.mType);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, read));
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(shadowOf(main).getNextStartedActivity());
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        until(() -> shows(page, 0) && ReflectionHelpers.getField(page, "lannoRiaBean") != null);
        page.layoutCore.onGotoChap(3);
        until(() -> page.layoutCore.isHtmlFeePageCur() && page.layoutCore.getChapIndexCur() == 3);
        assertTrue(BookBrowserPresenter.readOrderMap.get("100044").isLockPage());
        page.layoutCore.onGotoChap(5);
        until(() -> page.layoutCore.isHtmlFeePageCur() && page.layoutCore.getChapIndexCur() == 5);
        assertFalse(FILE.isExist(PATH.getValviVioChapPathName(10004, 6)));
        reader.pause().stop().destroy();
    }

    @Test
    public void aCoinLockedChapterOpensForTheUsersCoins() throws Exception {
        // a user with the 10 coins a coin task paid at the reward server
        AccountTestSupport.loginByPhone("13800000032");
        java.net.HttpURLConnection task = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("ireader.backend")
                + "/zyapi/gold/push?usr=" + com.torbedor.iReader.account.Account.getInstance().getUserName()).openConnection();
        task.setDoOutput(true);
        task.getOutputStream().write("data={\"incrId\":170,\"coin\":10}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, task.getResponseCode());
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(tapOnShelf(serialBook()));
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        until(() -> shows(page, 0) && ReflectionHelpers.getField(page, "lannoRiaBean") != null);

        // chapter 5's lock page offers its coins; they unlock it at the server and it comes and shows
        page.layoutCore.onGotoChap(4);
        until(() -> page.layoutCore.isHtmlFeePageCur());
        UnlockOrderView lock = find(reader.get().findViewById(android.R.id.content), UnlockOrderView.class);
        assertTrue(lock.isShown());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ReadingScreenTest.findText(lock, "10 \u91d1\u5e01\u89e3\u9501").performClick();
        until(() -> shows(page, 4));
        assertTrue(FILE.isExist(PATH.getValviVioChapPathName(10004, 5)));
        reader.pause().stop().destroy();
    }

    @Test
    public void aStoreBookOpenedAgainAndLeftAsksToGoOnTheShelf() throws Exception {
        // a store book opened off the shelf (kept only while it is read), opened a second time
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "store/garden.epub");
        file.getParentFile().mkdirs();
        java.nio.file.Files.copy(com.torbedor.iReader.read.Book.BookLayerTest.epub().toPath(), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        BookItem item = new BookItem(file.getPath());
        item.mBookID = 10003;
        item.mName = "garden";
        DBAdapter.getInstance().setTmpInsertBookIdAndPath(item.mBookID, item.mFile);
        DBAdapter.getInstance().insertBook(item);
        Intent launch = new Intent().putExtra(Activity_BookBrowser_TXT.BOOK_PATH_KEY, file.getPath());
        ReadingScreenTest.read(launch).pause().stop().destroy();
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(launch);
        assertFalse(com.torbedor.iReader.plugin.PluginRely.isExistInBookshelf(10003));
        noExitOfferStandsFirst();
        com.torbedor.iReader.read.ui.manager.RetentionPopManager retention = ReflectionHelpers.getField(
                reader.get().getBookBrowserFragment(), "retentionPopManager");
        until(() -> retention.getAddBookSelfBean() != null);

        // leaving, the reader keen on it is asked to put it on the shelf; it is put there
        reader.get().onBackPressed();
        until(() -> ShadowDialog.getLatestDialog() instanceof RetentionAddBookSelfDialog && ShadowDialog.getLatestDialog().isShowing());
        View add = ReadingScreenTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "\u52a0\u5165\u4e66\u67b6");
        add.performClick();
        until(() -> com.torbedor.iReader.plugin.PluginRely.isExistInBookshelf(10003));
        reader.pause().stop().destroy();
    }
}
