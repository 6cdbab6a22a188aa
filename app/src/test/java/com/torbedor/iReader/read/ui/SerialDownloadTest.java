package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.ui.SerialBookTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.AccountTestSupport;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.valviVio.NormeZaUtil;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.stream.IntStream;

/** The read menu's download of the serial store book (云上书院, 10004: chapters 4-5 locked, from 6 paid) for a VIP reader. */
@RunWith(RobolectricTestRunner.class)
public class SerialDownloadTest {

    @After
    public void close() {
        NormeZaQueue.getInstance().cancelAll();
        AppVipHelper.getInstance().setVipExpireTime(0);
        DBAdapter.getInstance().close();
    }

    private static File chapter(int id) {
        return new File(PATH.getValviVioChapPathName(10004, id));
    }

    /**
     * From the first chapter not on disk to the book's end, the chapters the server gives land and then read without
     * being fetched again; the paid ones it refuses leave the pack unfinished, so 章节下载完成 is not told.
     */
    @Test
    public void theReadMenusDownloadLandsTheChaptersGivenAndTellsNoSuccessForThoseRefused() throws Exception {
        AccountTestSupport.loginByPhone("13800004501");
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(SerialBookTest.tapOnShelf(SerialBookTest.serialBook()));
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        until(() -> SerialBookTest.shows(page, 0));
        // the chapters fetched ahead at the open have come (2 and 3, free) or been refused
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        until(() -> chapter(3).exists() && IntStream.rangeClosed(2, 7).noneMatch(c -> NormeZaQueue.getInstance().isDownloading(chapter(c).getPath())));
        chapter(3).setLastModified(1_000_000L);
        // the user has since unlocked chapter 4 (a reward video, none to be had) on another device
        try (InputStream in = new java.net.URL(URL.appendURLParam(URL.URL_CHAP_UNLOCK_STATUS + "?freeData=10004_4&closeStatus=10")).openStream()) {
            assertEquals(0, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("code"));
        }

        // VIP: the billing stand-in's paid answer, set here
        AppVipHelper.getInstance().setVipExpireTime(PluginRely.getServerTimeOrPhoneTime() / 1000 + 3600);
        ReadingScreenTest.findText(SerialBookTest.moreMenu(page), "\u4e0b\u8f7d").performClick();
        assertEquals("\u5f00\u59cb\u4e0b\u8f7d", ShadowToast.getTextOfLatestToast());
        until(() -> !NormeZaQueue.getInstance().isDownloading(NormeZaUtil.bookKey("10004")));
        Thread.sleep(200); // the last chapter's observers, told on its download's thread once it left the queue
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1_000_000L, chapter(3).lastModified()); // on disk already: not in the pack
        assertTrue(chapter(4).exists());
        assertTrue(IntStream.rangeClosed(5, 8).noneMatch(c -> chapter(c).exists()));
        assertFalse(ShadowToast.showedToast(reader.get().getString(com.dj.qinxian.R.string.chap_download_success)));
        assertEquals("", ((TextView) ReflectionHelpers.getField(page.readMenuBar, "downloadText")).getText().toString());

        // the chapter downloaded reads from its file: no lock page, not fetched again
        chapter(4).setLastModified(1_000_000L);
        page.layoutCore.onGotoChap(3);
        until(() -> SerialBookTest.shows(page, 3));
        assertFalse(page.layoutCore.isHtmlFeePageCur());
        assertEquals(1_000_000L, chapter(4).lastModified());
        reader.pause().stop().destroy();
    }
}
