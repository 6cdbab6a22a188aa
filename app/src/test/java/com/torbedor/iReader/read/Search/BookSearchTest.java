/*
 * Drives in-book search end to end. A LayoutCore opens a generated three-chapter TXT, and a
 * Searcher bound to it reports progress through a listener that forwards to a WindowReadSearch
 * panel. Panel views are located by type and text. The test checks the prompt for an empty
 * keyword, the hit count and the first hit's chapter name, then steps through each hit with
 * gotoNextPage.
 */
package com.torbedor.iReader.read.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BookSearchTest {

    /**
     * Polls up to 200 times at 20 ms, about four seconds, idling the main looper each pass. On
     * timeout it returns without failing, so callers assert afterwards.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the first view, depth-first, that has the given type and, when text is non-null,
     * exactly that text. The text check casts to TextView, so a non-null text only suits TextView
     * types.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The search panel finds each place of the words in a book, and the quick bar's next goes to each in turn. */
    @Test
    public void searchFindsEachPlaceAndGoesThere() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File txt = new File(activity.getFilesDir(), "lighthouse.txt");
        // The keyword appears once in each of the three chapters. The 400 filler lines push
        // chapter two far past the first page.
        Files.write(txt.toPath(), ("第一章 海边\n远处的灯塔亮了。\n" + "风很大。\n".repeat(400)
                + "第二章 夜里\n他走向灯塔，又回头看。\n第三章 早晨\n灯塔熄了。\n").getBytes(StandardCharsets.UTF_8));
        LayoutCore core = new LayoutCore(() -> new Handler(Looper.getMainLooper()));
        core.openBook(txt.getPath(), null);
        idleUntil(core::isBookOpened);
        // The surface size is set before positioning so the engine has a page to lay out. The book
        // then opens at chapter 0, offset 0.
        core.onSurfaceChange(1080, 1920);
        core.openPosition(LayoutCore.createPosition(0, 0, false), false);

        Searcher searcher = new Searcher(core);
        WindowReadSearch window = new WindowReadSearch(activity, searcher);
        // Forwards search events to the panel; of the two completion flags, only isAddOver reaches
        // onSearchEnd.
        searcher.setListener(new Searcher.OnSearchListener() {
            @Override
            public void onSearchStart() {
                window.onSearchStart();
            }

            @Override
            public void onSearchChange() {
                window.onSearchChange();
            }

            @Override
            public void onSearchComplete(boolean isAllOver, boolean isAddOver) {
                window.onSearchEnd(isAddOver);
            }
        });
        // The panel is shown under a numeric window id so its views are attached.
        new WindowControl(activity).show(800000000, window);
        EditText input = find(window, EditText.class, null);

        // nothing typed: the panel asks for words and searches nothing
        find(window, TextView.class, "搜索").performClick();
        assertTrue(find(window, TextView.class, "请输入要搜索的内容") != null);
        assertEquals(null, searcher.getSearchKeywords());

        input.setText("灯塔");
        find(window, TextView.class, "搜索").performClick();
        // Waits until the panel shows its total-count text for three hits.
        idleUntil(() -> find(window, TextView.class, "共3处") != null);
        assertEquals(3, window.mSearchBaseAdapter.getCount());
        assertEquals("第一章 海边", searcher.getItems().get(0).mChapterName);

        // Each call moves to the next hit in order, starting with hit 0. The engine's chapter then
        // matches the hit's chapter, and the hit lies on the current page.
        for (int i = 0; i < 3; i++) {
            searcher.gotoNextPage();
            String hit = searcher.getItems().get(i).mSearchPositionS;
            assertEquals(LayoutCore.getPositionChapIndex(hit), core.getChapIndexCur());
            assertTrue(core.isPositionInCurPage(hit));
        }
        // A fourth call, past the last hit, leaves the page on hit 2 rather than wrapping back to
        // hit 0.
        searcher.gotoNextPage();
        assertTrue(core.isPositionInCurPage(searcher.getItems().get(2).mSearchPositionS));
        assertFalse(core.isPositionInCurPage(searcher.getItems().get(0).mSearchPositionS));
    }
}
