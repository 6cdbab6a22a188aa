package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.TtsNew.ReadAloudTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.valviVio.NormeZaUtil;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.core.valviVio.task.NormeZaResTask;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.RetainUsersManager;
import com.vellelor.iReader.ui.activity.AppStartRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Leaving the reader opened from the shelf: pages shown, back pressed, a book that cannot open. */
@RunWith(RobolectricTestRunner.class)
public class ReaderLeaveTest {

    @After
    public void close() {
        NormeZaQueue.getInstance().cancelAll();
        AppVipHelper.getInstance().setVipExpireTime(0);
        DBAdapter.getInstance().close();
    }

    /** Each page shown runs the show steps whole, once: the pages counted (the first and each turned to the book's end) reach the reading's quit report, and the end is reported once. */
    @Test
    public void eachPageShownRunsItsStepsWithoutAnException() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.openShelfTxt();
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        List<JSONObject> quit = ReadingScreenTest.tracked("quit_reading");
        List<JSONObject> end = ReadingScreenTest.tracked("v3_finish_reading");
        int turned = 0;
        for (; turned < 20 && (page.layoutCore.hasNextChap() || !page.layoutCore.isChapterLastPageCur(true)); turned++) {
            ReadingScreenTest.press(reader.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        reader.pause();
        assertEquals(List.of(), ShadowLog.getLogsForTag("event_type_page_event_change"));
        assertEquals(quit.toString(), 1 + turned, quit.get(0).getInt("page_add_up"));
        assertEquals(1, end.size());
        reader.stop().destroy();
    }

    /** Back closes the reader through its exit steps: the engine closed, result 4 for the shelf. */
    @Test
    public void backRunsTheExitStepsAndClosesTheReader() throws Exception {
        noExitOfferStandsFirst();
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.openShelfTxt();
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        ReadingScreenTest.press(reader.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        reader.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.get().isFinishing());
        assertEquals(4, shadowOf(reader.get()).getResultCode());
        assertTrue(shadowOf(reader.get()).getResultIntent().hasExtra("isOverStatus"));
        assertFalse(page.layoutCore.isBookOpened());
        assertEquals(List.of(), ShadowLog.getLogsForTag("LOG")); // what exitReader2 logs when a step of its throws
        reader.pause().stop().destroy();
    }

    /**
     * Back while the serial book's chapters download (the read menu's download): a second start says one runs; the prompt
     * shows both its buttons below its text, level, each worded whole on one line; its exit cancels the chapters' downloads
     * and closes the reader.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChapterDownloadPromptShowsItsButtonsAndItsExitClosesTheReader() throws Exception {
        AppStartRun.warmUpNativeGraphics();
        noExitOfferStandsFirst();
        File book = SerialBookTest.serialBook();
        // the book's chapters from the second on are asked of the server and not yet answered
        Set<NormeZaResTask> cancelled = new HashSet<>();
        for (int chapter = 2; chapter <= 8; chapter++) {
            NormeZaQueue.getInstance().addTask(new NormeZaResTask(10004, "", PATH.getValviVioChapPathName(10004, chapter)) {
                @Override
                public void start() {
                }

                @Override
                public void cancel() {
                    cancelled.add(this);
                }
            }, null);
        }
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(SerialBookTest.tapOnShelf(book));
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        SerialBookTest.until(() -> SerialBookTest.shows(page, 0));
        // the read menu's download for a VIP reader (the billing stand-in's paid answer, set here): from the first chapter not here
        AppVipHelper.getInstance().setVipExpireTime(PluginRely.getServerTimeOrPhoneTime() / 1000 + 3600);
        page.downloadCurrentChapter();
        page.downloadCurrentChapter();
        assertEquals(reader.get().getString(com.dj.qinxian.R.string.chap_download_ing), ShadowToast.getTextOfLatestToast());
        reader.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reader.get().isFinishing());
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        TextView text = prompt.findViewById(com.dj.qinxian.R.id.dialog_content);
        assertEquals(reader.get().getString(com.dj.qinxian.R.string.chap_download_cache_tip), text.getText().toString());
        View exit = prompt.findViewById(com.dj.qinxian.R.id.dialog_left_btn);
        View stay = prompt.findViewById(com.dj.qinxian.R.id.dialog_right_btn);
        assertButtonBelow(text, exit, reader.get().getString(com.dj.qinxian.R.string.chap_download_exit));
        assertButtonBelow(text, stay, reader.get().getString(com.dj.qinxian.R.string.chap_download_continue));
        assertEquals(exit.getTop(), stay.getTop());
        exit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertFalse(NormeZaQueue.getInstance().isDownloading(NormeZaUtil.bookKey("10004")));
        assertEquals(7, cancelled.size());
        assertTrue(reader.get().isFinishing());
        reader.pause().stop().destroy();
    }

    /** No exit offer of an earlier test's book stands first. */
    private static void noExitOfferStandsFirst() {
        RetainUsersManager.getInstance().resetRetain();
        ((java.util.Deque<?>) ReflectionHelpers.getField(ChapterRecBookManager.getInstance(), "mBackStack")).clear();
    }

    private static void assertButtonBelow(TextView text, View button, String words) {
        assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
        int[] textAt = new int[2];
        int[] buttonAt = new int[2];
        text.getLocationInWindow(textAt);
        button.getLocationInWindow(buttonAt);
        assertTrue(buttonAt[1] >= textAt[1] + text.getHeight());
        TextView label = (TextView) button;
        assertEquals(words, label.getText().toString());
        assertEquals(1, label.getLineCount());
        assertTrue(label.getPaint().measureText(words) <= label.getWidth() - label.getTotalPaddingLeft() - label.getTotalPaddingRight());
    }

    /** A file named .epub that is no zip, tapped on the shelf: the open failure is told and the reader closes with its code. */
    @Test
    public void aBrokenEpubTellsTheOpenFailureAndClosesWithItsCode() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File broken = new File(Environment.getExternalStorageDirectory(), "broken/torn.epub");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "no zip here".getBytes(StandardCharsets.UTF_8));
        ActivityController<Activity_BookBrowser_TXT> reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, ReadingScreenTest.tapOnShelf(broken)).setup();
        until(() -> reader.get().isFinishing());
        assertTrue(ShadowToast.showedToast(reader.get().getString(com.dj.qinxian.R.string.tip_openbook_fail)));
        Intent result = ReflectionHelpers.getField(reader.get().getBookBrowserFragment(), "mResultData");
        assertEquals(9, result.getIntExtra("OpenFailCode", 0));
        reader.pause().stop().destroy();
    }
}
