/*
 * Tests the store book's chapter comment and forum from the reading menu. tapInMenu opens the menu
 * with a centre tap only when the menu window is not already showing, then clicks a button found
 * by its text. The test logs in and opens book 10001. It checks the toast for an empty submit,
 * posts a comment, sets the nick name that the first post asks for and waits for the success
 * toast. It then opens the forum and fetches the forum URL over HTTP to find the comment in the
 * page.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.TtsNew.ReadAloudTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.AccountTestSupport;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The reading menu's chapter comment and the book's forum, for a store book. */
@RunWith(RobolectricTestRunner.class)
public class ReaderCommentsTest {

    /**
     * Kept in a field so close can take the reader through pause, stop and destroy after each
     * test.
     */
    private ActivityController<Activity_BookBrowser_TXT> reader;

    @After
    public void close() {
        reader.pause().stop().destroy();
        DBAdapter.getInstance().close();
    }

    private static void tapInMenu(BookBrowserFragment page, String button) {
        // A second centre tap on an open menu would close it again, so the tap only happens when
        // that window is not showing.
        if (!page.mControl.isShowing(900000000)) {
            page.onCenterTapped();
        }
        // The idle lets the menu's show animation and its post-click work finish before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ReadingScreenTest.findText(page.readMenuBar, button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    @Test
    public void aChapterCommentIsPostedAndShownInTheBooksForum() throws Exception {
        AccountTestSupport.loginByPhone("13800000021");
        reader = ReaderShareTest.openStoreBook(10001);
        BookBrowserFragment page = reader.get().getBookBrowserFragment();

        tapInMenu(page, "\u5199\u7ae0\u8bc4"); // 写章评
        ZyEditorView editor = ShadowDialog.getLatestDialog().findViewById(com.dj.qinxian.R.id.zyeditor_view);
        // Submitting before any text is typed must be refused with a toast, not posted.
        editor.findViewById(com.dj.qinxian.R.id.editor_submit).performClick(); // nothing written yet
        assertEquals("\u6ca1\u8f93\u5165\u6587\u5b57", ShadowToast.getTextOfLatestToast());
        editor.getViewEditText().setText("the river chapter is calm");
        editor.findViewById(com.dj.qinxian.R.id.editor_submit).performClick();
        // the first post asks for a nick name (the backend stand-in's rule); the comment goes on once it is set
        ReaderIdeasTest.setNick("commenter");
        // The post completes asynchronously after the nick name is set, so the test polls for the
        // toast; String.valueOf turns a missing toast into "null" instead of failing.
        until(() -> "\u7ae0\u8bc4\u53d1\u5e03\u6210\u529f".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))); // 章评发布成功

        tapInMenu(page, "\u4e66\u53cb\u5708"); // 书友圈
        // The forum opens as a started activity whose data is the forum URL for book 10001.
        Intent forum = shadowOf(reader.get()).getNextStartedActivity();
        assertTrue(forum.getDataString(), forum.getDataString().contains("/zyapi/book/bbs?bid=10001"));
        // Opens a real HTTP connection to the forum URL, so the comment must have reached the
        // server, not only the local screen.
        try (InputStream in = new java.net.URL(forum.getDataString()).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("the river chapter is calm"));
        }
    }
}
