/*
 * Tests the dictionary shown on a long-pressed word. The test writes the plugin's meta file where
 * the installer would leave it, so the dictionary counts as installed. It writes a two-chapter
 * book where each chapter repeats one word on every line and opens the book from the shelf. lookUp
 * long-presses the page and returns the selection window. For the word in the first chapter, that
 * window must show the title, the meaning and the visible scroll area. For the word in the second
 * chapter, which has no entry, the scroll area must be gone.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.ui.window.AbsWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The dictionary on a long-pressed word, with the dictionary plugin installed. */
@RunWith(RobolectricTestRunner.class)
public class ReaderDictionaryTest {

    /**
     * Kept in a field so close can tear the reader down after the test.
     */
    private ActivityController<Activity_BookBrowser_TXT> reader;

    @After
    public void close() {
        reader.pause().stop().destroy();
        DBAdapter.getInstance().close();
    }

    /** Long-presses a line of the page and gives the selection menu. */
    private static AbsWindow lookUp(BookBrowserFragment page) {
        // Presses halfway across and a third of the way down the page view, where a body line lies
        // on a page full of repeated lines.
        page.layoutCore.onLongPress(page.bookView.getWidth() / 2, page.bookView.getHeight() / 3);
        // Idling lets the long press lay out the selection and show its window before the window
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // The selection menu is fetched by its window id from the reader's window control.
        return page.mControl.getWindow(900000003);
    }

    @Test
    public void aLongPressedWordShowsItsMeaningFromTheDictionary() throws Exception {
        // the plugin as its installer leaves it: its meta in its folder (the words are the stand-in's own list)
        File plugin = new File(PluginUtil.getPlugDir("plugin_dict2"), "plugin.meta");
        plugin.getParentFile().mkdirs();
        // The meta file holds the plugin's name.
        Files.write(plugin.toPath(), "plugin_dict2".getBytes(StandardCharsets.UTF_8));
        // External storage must read as mounted so the book file below can be written and opened
        // from the shelf.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File book = new File(Environment.getExternalStorageDirectory(), "reading/lighthouse.txt");
        book.getParentFile().mkdirs();
        // Each chapter is a heading followed by 80 copies of one word on its own line, so a press
        // on any body line selects that word.
        Files.write(book.toPath(), ("\u7b2c1\u7ae0 \u6d77\u8fb9\n" + "\u706f\u5854\n".repeat(80)
                + "\u7b2c2\u7ae0 \u6cb3\u8fb9\n" + "\u6cb3\u6e7e\n".repeat(80)).getBytes(StandardCharsets.UTF_8));
        reader = ReadingScreenTest.read(ReadingScreenTest.tapOnShelf(book));
        BookBrowserFragment page = reader.get().getBookBrowserFragment();

        AbsWindow menu = lookUp(page); // 灯塔, in the word list
        assertEquals("\u706f\u5854", ((TextView) menu.findViewById(com.dj.qinxian.R.id.dict_title)).getText().toString());
        String meaning = ((TextView) menu.findViewById(com.dj.qinxian.R.id.dict_content)).getText().toString();
        assertTrue(meaning, meaning.startsWith("\u8bbe\u5728\u6d77\u5cb8")); // 设在海岸…
        assertEquals(View.VISIBLE, menu.findViewById(com.dj.qinxian.R.id.dict_scroll).getVisibility());

        // Dismissing without animation removes the window at once, so the next lookUp gets a new
        // selection window.
        page.mControl.dismissWithoutAnimation(900000003);
        // Moves to the second chapter, whose repeated word has no entry in the list.
        ReadingScreenTest.menu(page, "Next");
        menu = lookUp(page); // 河湾, not in it: the menu alone
        // With no meaning found, only the selection menu shows and the dictionary area is hidden.
        assertEquals(View.GONE, menu.findViewById(com.dj.qinxian.R.id.dict_scroll).getVisibility());
    }
}
