package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.TtsNew.ReadAloudTest.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.BookLayerTest;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderReadAloudTest {

    @After
    public void close() {
        TtsPlayerHelper.release();
        DBAdapter.getInstance().close();
    }

    private static List<String> spoken() {
        return shadowOf((TextToSpeech) ReflectionHelpers.getField(TtsPlayerHelper.getPlayer(), "tts")).getSpokenTextList();
    }

    /** A book opened from the shelf: the read menu's listen button reads it aloud from the page, in its own words. */
    @Test
    public void theReadMenuListenButtonReadsTheOpenBookAloud() throws Exception {
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        AppVipHelper.getInstance().addFreeDuration(true, 60);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File book = new File(Environment.getExternalStorageDirectory(), "listen/river.txt");
        book.getParentFile().mkdirs();
        Files.copy(BookLayerTest.txt().toPath(), book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(ReadingScreenTest.tapOnShelf(book));
        BookBrowserFragment page = reader.get().getBookBrowserFragment();

        page.onCenterTapped();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ReadingScreenTest.findText(page.readMenuBar, "\u542c\u4e66").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        until(() -> TtsPlayerHelper.getPlayer() != null && !spoken().isEmpty());

        String text = new String(Files.readAllBytes(book.toPath()), StandardCharsets.UTF_8);
        for (String words : spoken()) {
            assertTrue(words, text.contains(words.trim()));
        }
        assertTrue(spoken().get(0).startsWith("\u7b2c1\u7ae0"));
        reader.pause().stop().destroy();
    }
}
