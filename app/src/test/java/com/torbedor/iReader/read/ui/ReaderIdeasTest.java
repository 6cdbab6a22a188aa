package com.torbedor.iReader.read.ui;

import static com.torbedor.app.shortplay.ShortPlayTest.find;
import static com.torbedor.iReader.read.TtsNew.ReadAloudTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.content.DialogInterface;
import android.widget.EditText;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.AccountTestSupport;
import com.torbedor.iReader.read.Book.BookLayerTest;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** What the reading screen offers on a long-pressed line: its selection menu adds a highlight (cleared again by tapping it), or a note through the idea dialog. */
@RunWith(RobolectricTestRunner.class)
public class ReaderIdeasTest {

    private ActivityController<Activity_BookBrowser_TXT> reader;

    /** The reader is left, as the user leaves it, so that nothing of it runs on into the next test. */
    @After
    public void close() {
        if (!reader.get().isDestroyed()) {
            reader.pause().stop().destroy();
        }
        DBAdapter.getInstance().close();
    }

    private BookBrowserFragment open() throws Exception {
        reader = ReadingScreenTest.openShelfTxt();
        return reader.get().getBookBrowserFragment();
    }

    /** Long-presses a line of the page and taps the menu's button. */
    private static void selectAndTap(BookBrowserFragment page, int button) {
        page.layoutCore.onLongPress(page.bookView.getWidth() / 2, page.bookView.getHeight() / 3);
        shadowOf(Looper.getMainLooper()).idle();
        AbsWindow menu = page.mControl.getWindow(900000003);
        menu.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<com.torbedor.iReader.JNI.runtime.BookHighLight> kept(BookBrowserFragment page) {
        return DBAdapter.getInstance().queryHighLightList(page.book.getBookItem().mID);
    }

    @Test
    public void aLongPressedLineIsHighlightedInTheColourPicked() throws Exception {
        BookBrowserFragment page = open();
        selectAndTap(page, com.dj.qinxian.R.id.tex_read_highlight_green);
        assertEquals(1, kept(page).size());
        assertEquals(-11093194, kept(page).get(0).color);

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the menu's guide, shown after it
        reader.pause().stop().destroy();
        BookBrowserFragment again = open();
        again.layoutCore.onSingleTap(again.bookView.getWidth() / 2, again.bookView.getHeight() / 3);
        shadowOf(Looper.getMainLooper()).idle();
        // the line is highlighted again: tapped, its menu offers to clear it, and clearing deletes it
        android.widget.TextView line = again.mControl.getWindow(900000003).findViewById(com.dj.qinxian.R.id.tex_read_highlight_line_clear);
        assertEquals(again.getString(com.dj.qinxian.R.string.read_clear), line.getText().toString());
        line.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, kept(again).size());
    }

    @Test
    public void aNoteWrittenOnALineIsKeptWithItAndListedInTheCatalog() throws Exception {
        AccountTestSupport.loginByPhone("13800000011");
        BookBrowserFragment page = open();
        writeNote(page, "rivers run in spring");
        assertEquals("rivers run in spring", kept(page).get(0).remark);

        // the catalog's notes tab lists it and goes back to it
        ReadingScreenTest.menu(page, "Next");
        WindowUIChapList.gTabIndex = WindowUIChapList.NOTES_INDEX;
        catalog(page).performItemClick(null, 0, 0);
        assertEquals(0, page.layoutCore.getChapIndexCur());
    }

    /** Writes the note on a long-pressed line through the idea dialog, as shared (the dialog's default), and waits till it is kept. */
    private static void writeNote(BookBrowserFragment page, String text) throws Exception {
        selectAndTap(page, com.dj.qinxian.R.id.tex_read_highlight_note);
        ZyEditorView editor = page.alertDialog2.findViewById(com.dj.qinxian.R.id.zyeditor_view);
        editor.getViewEditText().setText(text);
        page.alertDialog2.submitIdea();
        // the first post asks for a nick name (the backend stand-in's rule); the note goes on once it is set
        setNick("noter");
        until(() -> !kept(page).isEmpty());
    }

    /** Waits for the nick name dialog (the latest one showing, with its input) and sets the name in it. */
    static void setNick(String name) throws InterruptedException {
        AccountTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.custom) instanceof android.view.ViewGroup
                && ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0) instanceof EditText);
        android.app.AlertDialog nick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) nick.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A shared note on a store book's line goes to the idea server as the reader closes; other readers of the book find it counted at its paragraph. */
    @Test
    public void aSharedNoteOfAStoreBookReachesTheIdeaServerForOtherReaders() throws Exception {
        AccountTestSupport.loginByPhone("13800000013");
        reader = ReadingScreenTest.read(SerialBookTest.tapOnShelf(SerialBookTest.serialBook()));
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        SerialBookTest.until(() -> SerialBookTest.shows(page, 0));
        writeNote(page, "lamps along the river");
        com.torbedor.iReader.JNI.runtime.BookHighLight note = kept(page).get(0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the menu's guide, shown after it
        reader.pause().stop().destroy();
        SerialBookTest.until(() -> com.dj.qinxian.db2.NoteDao.getInstance().queryChapters(10004).isEmpty()); // sent, the server took it
        com.torbedor.iReader.core.valviVio.task.NormeZaQueue.getInstance().cancelAll(); // no chapter fetch runs on into the next test

        String counts = new String(new java.net.URL(System.getProperty("ireader.backend") + "/zyapi/idea/sync?usr=another&sign=s&bookId=10004&chapterIds="
                + note.getChapterId()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertEquals(1, new org.json.JSONObject(counts).getJSONObject("body").getJSONObject("chapter_counts")
                .getJSONObject(String.valueOf(note.getChapterId())).getInt(String.valueOf(note.getParagraphId())));
    }

    /** The dialog hook (idea.DialogMidDrawAdProxy): while the note's dialog is up on the page, its mid-draw ad is held back. */
    @Test
    public void theNoteDialogHoldsTheMidDrawAdBackWhileItShows() throws Exception {
        AccountTestSupport.loginByPhone("13800000012");
        BookBrowserFragment page = open();
        selectAndTap(page, com.dj.qinxian.R.id.tex_read_highlight_note);
        assertEquals(true, page.alertDialog2.isShowing());
        assertEquals(true, com.zalmevel.AdShowState.dialogShowingInReading);
        page.alertDialog2.dismiss();
        assertEquals(false, page.alertDialog2.isShowing());
        assertEquals(false, com.zalmevel.AdShowState.dialogShowingInReading);
    }

    /** Closing the note's dialog with words typed in its editor asks before dropping them. */
    @Test
    public void closingTheNoteDialogWithTypedWordsAsksFirst() throws Exception {
        AccountTestSupport.loginByPhone("13800000014");
        BookBrowserFragment page = open();
        selectAndTap(page, com.dj.qinxian.R.id.tex_read_highlight_note);
        ZyEditorView editor = page.alertDialog2.findViewById(com.dj.qinxian.R.id.zyeditor_view);
        editor.getViewEditText().setText("a half thought");
        page.alertDialog2.findViewById(com.dj.qinxian.R.id.iv_idea_close).performClick();
        assertEquals(true, page.alertDialog2.isShowing());
        assertEquals(true, reader.get().getAlertDialogController().isShowing());
    }

    @Test
    public void anErrorReportedOnALineReachesTheServer() throws Exception {
        BookBrowserFragment page = open();
        selectAndTap(page, com.dj.qinxian.R.id.tex_read_highlight_err);
        android.widget.ListView reasons = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
        reasons.performItemClick(null, 1, 1);
        String ok = page.getString(com.dj.qinxian.R.string.feedback_ok);
        until(() -> ok.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** A tap that wakes the menu is counted (20 a day at most, kept over restarts); the more menu's report opens the book's report page. */
    @Test
    public void menuTapsAreCountedToTheDaysCapAndTheMoreMenuReportsTheBook() throws Exception {
        com.torbedor.iReader.DB.SPHelper.getInstance().setLong("BookBrowserEventReportTime", System.currentTimeMillis());
        com.torbedor.iReader.DB.SPHelper.getInstance().setInt("BookBrowserEventReportCount", 19); // 19 sent today
        List<org.json.JSONObject> taps = ReadingScreenTest.tracked("click_Page");
        BookBrowserFragment page = open();
        page.layoutCore.onSingleTap(page.bookView.getWidth() / 2, page.bookView.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(1, taps.size());
        assertEquals("\u5524\u9192\u83dc\u5355", taps.get(0).optString("action"));

        ReadingScreenTest.findText(page.readMenuBar, "\u66f4\u591a").performClick(); // more
        page.mControl.getWindow(ReadMoreWindow.WINDOW_ID).findViewWithTag(10).performClick(); // report
        String report = shadowOf(reader.get()).getNextStartedActivity().getDataString();
        assertEquals(true, report.contains("/zyapi/book/report?") && report.contains("chapterId=1"));
        page.layoutCore.onSingleTap(page.bookView.getWidth() / 2, page.bookView.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(1, taps.size()); // the day's 20th was the last
    }

    @Test
    public void theSearchKeyFindsTheWordsAndGoesToEachHit() throws Exception {
        BookBrowserFragment page = open();
        page.getActivity().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_SEARCH));
        shadowOf(Looper.getMainLooper()).idle();
        com.torbedor.iReader.ui.window.WindowReadSearch search = (com.torbedor.iReader.ui.window.WindowReadSearch) page.mControl.getWindow(800000000);
        search.findViewWithTag("SEARCH").performClick(); // nothing to search: the window asks for words
        assertEquals(true, ReadingScreenTest.findText(search, "\u8bf7\u8f93\u5165") != null);
        find(search, EditText.class).setText("\u6cb3\u8fb9"); // in each chapter's heading
        search.findViewWithTag("SEARCH").performClick();
        until(() -> search.mSearchBaseAdapter.getCount() == 3);
        String hit = search.mSearchBaseAdapter.getItem(1).mSearchPositionS;
        String last = search.mSearchBaseAdapter.getItem(2).mSearchPositionS;
        find(search, android.widget.ListView.class).performItemClick(null, 1, 1);
        assertEquals(1, page.layoutCore.getChapIndexCur());
        assertEquals(true, page.layoutCore.isPositionInCurPage(hit));
        page.mControl.getWindow(900000002).findViewById(com.dj.qinxian.R.id.search_next).performClick(); // the quick bar's next hit
        assertEquals(2, page.layoutCore.getChapIndexCur());
        assertEquals(true, page.layoutCore.isPositionInCurPage(last));
    }

    @Test
    public void aBookmarkAndAChapterAreReachedFromTheCatalogAndTheMarkIsDeleted() throws Exception {
        BookBrowserFragment page = open();
        page.onCenterTapped();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ReadingScreenTest.findText(page.readMenuBar, "\u66f4\u591a").performClick(); // more
        page.mControl.getWindow(ReadMoreWindow.WINDOW_ID).findViewWithTag(3).performClick(); // add a bookmark
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.book.getBookMarks().size());
        ReadingScreenTest.menu(page, "Next");
        assertEquals(1, page.layoutCore.getChapIndexCur());

        WindowUIChapList.gTabIndex = WindowUIChapList.MARK_INDEX;
        catalog(page).performItemClick(null, 0, 0);
        assertEquals(0, page.layoutCore.getChapIndexCur());
        ReadingScreenTest.findText(page.readMenuBar, "\u66f4\u591a").performClick(); // more: the marked page offers to delete it
        page.mControl.getWindow(ReadMoreWindow.WINDOW_ID).findViewWithTag(16).performClick();
        assertEquals(0, page.book.getBookMarks().size());

        WindowUIChapList.gTabIndex = WindowUIChapList.CHAPTER_INDEX;
        catalog(page).performItemClick(null, 2, 2);
        assertEquals(2, page.layoutCore.getChapIndexCur());
    }

    private static android.widget.ListView catalog(BookBrowserFragment page) {
        ReadingScreenTest.menu(page, 5);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        return find(page.mControl.getWindow(900000001), android.widget.ListView.class);
    }
}
