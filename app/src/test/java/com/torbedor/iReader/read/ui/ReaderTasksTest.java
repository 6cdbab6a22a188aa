package com.torbedor.iReader.read.ui;

import static com.torbedor.app.shortplay.ShortPlayTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookLayerTest;
import com.torbedor.iReader.floatingview.CoinTaskFloatingView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** The reading screen's reward parts as a reader meets them while reading a book. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTasksTest {

    private ActivityController<Activity_BookBrowser_TXT> reader;

    @After
    public void close() {
        reader.pause().stop().destroy();
        DBAdapter.getInstance().close();
    }

    private static int secondsLeft(CoinTaskFloatingView coinFloat) {
        String left = ((TextView) coinFloat.findViewById(R.id.content)).getText().toString();
        assertTrue(left, left.matches("再读书\n\\d+秒"));
        return Integer.parseInt(left.replaceAll("\\D", ""));
    }

    private BookBrowserFragment open() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File book = new File(Environment.getExternalStorageDirectory(), "reading/river.txt");
        book.getParentFile().mkdirs();
        Files.copy(BookLayerTest.txt().toPath(), book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        reader = ReadingScreenTest.read(ReadingScreenTest.tapOnShelf(book));
        return reader.get().getBookBrowserFragment();
    }

    /** The coin-task float (task 1041) counts the reading down while the book is read. */
    @Test
    public void readingCountsTheCoinPendantDown() throws Exception {
        open();
        View content = reader.get().findViewById(android.R.id.content);
        waitFor(() -> find(content) != null && find(content).getVisibility() == View.VISIBLE);
        CoinTaskFloatingView coinFloat = find(content);
        assertEquals(View.VISIBLE, coinFloat.getVisibility());
        int before = secondsLeft(coinFloat);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        int after = secondsLeft(coinFloat);
        // about a second a second, never faster than the time read
        assertTrue(before + " -> " + after, before - after >= 20 && before - after <= 30);
    }

    private static CoinTaskFloatingView find(View view) {
        if (view instanceof CoinTaskFloatingView) {
            return (CoinTaskFloatingView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            CoinTaskFloatingView found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
