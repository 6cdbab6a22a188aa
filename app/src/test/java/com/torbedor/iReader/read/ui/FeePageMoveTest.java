package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.ui.SerialBookTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.core.valviVio.task.NormeZaResTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The serial book's fee pages (云上书院, billing unpaid) walked with the read menu's chapter buttons after
 * the day's unlock: a move lands on the chapter asked for, even while the page it leaves is asked again
 * (the app asks a fee page again when its fetch ahead of the chapter is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class FeePageMoveTest {
    /** A chapter's download, put in the app's queue, that goes to the server only when let go; the fetch ahead joins it. */
    private static final class HeldDownload extends NormeZaResTask {
        HeldDownload(int chapter) {
            super(10004, URL.appendURLParam(URL.URL_CHAP_DOWNLOAD + "?bid=10004&cid=" + chapter), PATH.getValviVioChapPathName(10004, chapter));
            NormeZaQueue.getInstance().addTask(this, null);
        }

        @Override
        public void start() {
        }

        void letGo() {
            super.start();
        }
    }

    @After
    public void close() throws InterruptedException {
        new SerialBookTest().close();
    }

    private static boolean onFeePage(BookBrowserFragment page, int chapter) {
        return page.layoutCore.isHtmlFeePageCur() && page.layoutCore.getChapIndexCur() == chapter;
    }

    /** The chapter the engine has asked the app for and waits for, -1 none. */
    private static int asked(BookBrowserFragment page) {
        return ReflectionHelpers.getField(page.layoutCore, "pendingChap");
    }

    @Test
    public void thePreviousChapterFromAFeePageAskedAgainLandsThere() throws Exception {
        // the fetch ahead of the paid chapters 6 and 7 is refused only when the test lets it go
        new HeldDownload(6);
        HeldDownload seventh = new HeldDownload(7);
        // the day's unlock taken on chapter 4's lock page (the retain pop's 领取)
        ActivityController<Activity_BookBrowser_TXT> reader = SerialBookTest.onLockPage("13800000039");
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        SerialBookTest.backShowsTheRetainPop(reader);
        SerialBookTest.tapOnTheRetainPop("\u9886\u53d6");
        until(() -> SerialBookTest.shows(page, 3));

        // fee pages 6 → 7 → 8 → 7
        page.layoutCore.onGotoChap(5);
        until(() -> onFeePage(page, 5));
        for (int chapter : new int[]{6, 7, 6}) {
            ReadingScreenTest.menu(page, chapter > page.layoutCore.getChapIndexCur() ? "Next" : "Pre");
            until(() -> onFeePage(page, chapter));
        }
        // chapter 7's download refused, the app asks its fee page again; 上一章 while that is on its way
        // (the main looper run a task at a time) lands on chapter 6, and the answer for 7 moves nothing
        if (!page.mControl.isShowing(900000000)) {
            page.onCenterTapped();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        seventh.letGo();
        long end = System.currentTimeMillis() + 30000;
        while (asked(page) != 6 && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        ReadingScreenTest.find(page.readMenuBar, "Pre").performClick();
        until(() -> asked(page) < 0 && page.layoutCore.isHtmlFeePageCur());
        assertEquals(5, page.layoutCore.getChapIndexCur());
        reader.pause().stop().destroy();
    }
}
