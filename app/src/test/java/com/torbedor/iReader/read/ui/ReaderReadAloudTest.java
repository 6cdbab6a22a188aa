/*
 * Robolectric tests that open a plain-text book from the shelf, start reading it aloud through the
 * reader's listen buttons, and check what the speech engine was given, the page mark, page turns,
 * the notification, the top-row toggle and the read-aloud page. The helpers run in a set order:
 * open copies the content into external storage and opens it from the shelf, tapListen opens the
 * read menu and taps its listen button, and step drives the main looper until a condition holds.
 * listen chains all three, then detaches the engine's utterance listener so the sentence being
 * spoken is never reported done. The player behind TtsPlayerHelper is static, so each test
 * releases it afterwards.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.TtsNew.ReadAloudTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.dj.qinxian.R;
import com.dj.qinxian.floatwindow.FloatWindowRely;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.read.Book.BookLayerTest;
import com.torbedor.iReader.read.Tts.TTSService;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.widge.widget.WidgetUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReaderReadAloudTest {

    @After
    public void close() {
        // The player outlives the activity, so it is released after every test; otherwise the next
        // test would find its engine and queue.
        TtsPlayerHelper.release();
        DBAdapter.getInstance().close();
    }

    /**
     * Each call reads the private "tts" field of the current player by reflection, so after the
     * player is replaced it reports the new engine's list of texts passed to speak, in order.
     */
    static List<String> spoken() {
        return shadowOf((TextToSpeech) ReflectionHelpers.getField(TtsPlayerHelper.getPlayer(), "tts")).getSpokenTextList();
    }

    /** A book opened from the shelf: the read menu's listen button reads it aloud from the page shown, in its own words; the page marks the sentence spoken. */
    @Test
    public void theReadMenuListenButtonReadsTheOpenBookAloud() throws Exception {
        File book = new File(Environment.getExternalStorageDirectory(), "listen/river.txt");
        ActivityController<Activity_BookBrowser_TXT> reader = listen(book);
        // The whole file is decoded as UTF-8 so that each trimmed utterance can be checked as a
        // substring: any text not taken from the book fails the loop.
        String text = new String(Files.readAllBytes(book.toPath()), StandardCharsets.UTF_8);
        for (String words : spoken()) {
            assertTrue(words, text.contains(words.trim()));
        }
        // The escaped heading with 1 is chapter one's, so reading starts at the top of the page
        // shown.
        assertTrue(spoken().get(0).startsWith("\u7b2c1\u7ae0"));
        shadowOf(Looper.getMainLooper()).idle();
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        // The mark is a start and end offset into the page content. It must cover the last
        // utterance, which is still being spoken because listen detached the listener.
        int[] mark = page.layoutCore.getTTSMarkRange();
        assertEquals(spoken().get(spoken().size() - 1).trim(), page.layoutCore.getPageContent().substring(mark[0], mark[1]).trim());

        TtsPlayerHelper.stopPlaying(BID.TTSStopBy.menu);
        // Chapter indexes start at zero, so index 2 is the chapter whose escaped heading carries
        // 3, as the check after the 300 ms wait expects.
        page.layoutCore.onGotoPosition(LayoutCore.createPosition(2, 0, false));
        tapListen(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(spoken().get(spoken().size() - 1).startsWith("\u7b2c3\u7ae0"));
        reader.pause().stop().destroy();
    }

    /** The page follows the voice: once the sentence spoken is off the page shown, the page turns to it. */
    @Test
    public void thePageTurnsToTheSentenceSpoken() throws Exception {
        File lines = File.createTempFile("lines", ".txt");
        // One heading line and 300 identical short lines, enough text to run past the first page,
        // so the voice has to turn pages.
        Files.write(lines.toPath(), "\u7b2c1\u7ae0 \u6cb3\u8fb9\n".concat("\u6625\u5929\u6765\u4e86\u3002\n".repeat(300)).getBytes(StandardCharsets.UTF_8));
        AppVipHelper.getInstance().addFreeDuration(true, 60);
        ActivityController<Activity_BookBrowser_TXT> reader = open(new File(Environment.getExternalStorageDirectory(), "listen/lines.txt"), lines);
        LayoutCore core = reader.get().getBookBrowserFragment().layoutCore;
        tapListen(reader.get().getBookBrowserFragment());
        // The wait ends on any move. Then the chapter must still be 0 (a page turn, not a chapter
        // jump), and the start position must lie on the page now shown.
        step(() -> core.getPageIndexCur() > 0 || core.getChapIndexCur() > 0);
        assertEquals(0, core.getChapIndexCur());
        assertTrue(core.isPositionInCurPage(TtsPlayerHelper.getStartPosition()));
        reader.pause().stop().destroy();
    }

    /** Read aloud from the reader, the notification is TTSService's: its tap goes back to the reader, its button pauses. */
    @Test
    public void readingAloudFromTheReaderShowsTheReadersNotification() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = listen(new File(Environment.getExternalStorageDirectory(), "listen/river.txt"));
        Application app = RuntimeEnvironment.getApplication();
        // The queue of started services may hold others first, so they are skipped until
        // TTSService's intent appears. If none is found, started ends as null and the assertion
        // fails.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !TTSService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        // The service is built from that exact intent and onStartCommand is run, which is where it
        // posts its foreground notification.
        TTSService service = Robolectric.buildService(TTSService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(Activity_BookBrowser_TXT.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The notification's RemoteViews are applied to real views so that the play button's click
        // can be performed as a tap.
        View bar = shown.contentView.apply(app, new FrameLayout(app));
        bar.findViewById(R.id.btn_notification_play).performClick();
        until(TtsPlayerHelper::isTtsPaused);
        reader.pause().stop().destroy();
    }

    /** The top row's 听书 toggles: tapped while its book is read aloud, the reading aloud stops; tapped again, it starts. */
    @Test
    public void theTopRowListenButtonTappedAgainStopsReadingAloud() throws Exception {
        AppVipHelper.getInstance().addFreeDuration(true, 60);
        ActivityController<Activity_BookBrowser_TXT> reader = open(new File(Environment.getExternalStorageDirectory(), "listen/river.txt"), BookLayerTest.txt());
        // The 听书 text sits two levels inside the clickable item, so its grandparent is the view
        // that gets tapped.
        View listen = (View) ReadingScreenTest.findText(ReflectionHelpers.getField(reader.get().getBookBrowserFragment(), "topInfoBar"), "\u542c\u4e66").getParent().getParent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        listen.performClick();
        step(TtsPlayerHelper::isSpeaking);
        // The listener is detached but kept in voice, so the test can later report the held
        // utterance as done at a moment it chooses.
        TextToSpeech tts = ReflectionHelpers.getField(TtsPlayerHelper.getPlayer(), "tts");
        UtteranceProgressListener voice = shadowOf(tts).getUtteranceProgressListener();
        tts.setOnUtteranceProgressListener(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The id of the utterance the player still waits on is taken from its "queued" set.
        String held = ((Set<String>) ReflectionHelpers.getField(TtsPlayerHelper.getPlayer(), "queued")).iterator().next();
        int said = spoken().size();
        listen.performClick();
        // The held sentence is reported done only after the stop tap. The unchanged count shows
        // that this late completion does not start the next sentence.
        voice.onDone(held);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(said, spoken().size());
        assertFalse(TtsPlayerHelper.isSpeaking() || FloatWindowRely.isSpeaking());
        // The listener is restored so that the second start runs with normal callbacks.
        tts.setOnUtteranceProgressListener(voice);
        listen.performClick();
        step(TtsPlayerHelper::isSpeaking);
        assertTrue(FloatWindowRely.isSpeaking());
        reader.pause().stop().destroy();
    }

    /**
     * The book opened again while it is read aloud, as the widget's listen entry asks: the read-aloud page shows
     * over the reader; its speed, voice and chapter list act, and "back to reading" takes the reader to the place read.
     */
    @Test
    public void theReadAloudPageTakesTheReaderToThePlaceRead() throws Exception {
        File book = new File(Environment.getExternalStorageDirectory(), "listen/river.txt");
        ActivityController<Activity_BookBrowser_TXT> first = listen(book);
        // This static flag makes the next successful open of the book show the read-aloud page, as
        // the widget's entry does.
        WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(ReadingScreenTest.tapOnShelf(book));
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        View page = TTSPlayerFragment.instance.getView();
        page.findViewById(R.id.player_speed).performClick();
        // A single tap on the speed button moves the speed to 1.25.
        assertEquals(1.25f, TtsPlayerHelper.getPlayer().getSpeed(), 0.001);
        // The shadow engine only offers voices added to it, so this gives the voice button one to
        // pick.
        ShadowTextToSpeech.addVoice(new Voice("zh-cn-x-ssa", Locale.CHINA, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        page.findViewById(R.id.player_voice).performClick();
        assertEquals("zh-cn-x-ssa", shadowOf((TextToSpeech) ReflectionHelpers.getField(TtsPlayerHelper.getPlayer(), "tts")).getCurrentVoice().getName());
        ((ListView) page.findViewById(R.id.player_chapters)).performItemClick(null, 1, 1);
        assertTrue(TtsPlayerHelper.getPlayingPosition().startsWith("1:"));
        page.findViewById(R.id.player_back_to_reading).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reader.get().getBookBrowserFragment().layoutCore.getChapIndexCur());
        reader.pause().stop().destroy();
    }

    /**
     * The shelf's book opened and its read menu's listen button tapped; returns once a sentence is spoken, the
     * speech engine then holding it (as a long sentence), so that the book stays read aloud.
     */
    static ActivityController<Activity_BookBrowser_TXT> listen(File book) throws Exception {
        AppVipHelper.getInstance().addFreeDuration(true, 60);
        ActivityController<Activity_BookBrowser_TXT> reader = open(book, BookLayerTest.txt());
        tapListen(reader.get().getBookBrowserFragment());
        step(TtsPlayerHelper::isPlaying);
        ((TextToSpeech) ReflectionHelpers.getField(TtsPlayerHelper.getPlayer(), "tts")).setOnUtteranceProgressListener(null);
        return reader;
    }

    /** The book, a copy of the content file, imported to the shelf and opened from it. */
    static ActivityController<Activity_BookBrowser_TXT> open(File book, File content) throws Exception {
        // With the privacy flag set beforehand, no consent dialog stands in front of the reader.
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        // Storage is marked as mounted before any directory or file is written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        book.getParentFile().mkdirs();
        // REPLACE_EXISTING lets several tests reuse the same path, for example river.txt, with
        // fresh content.
        Files.copy(content.toPath(), book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return ReadingScreenTest.read(ReadingScreenTest.tapOnShelf(book));
    }

    /** The read menu opened with a tap at the page's centre, and its listen button (听书) tapped. */
    static void tapListen(BookBrowserFragment page) {
        page.onCenterTapped();
        // The 300 ms wait lets the menu bar appear before its button is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ReadingScreenTest.findText(page.readMenuBar, "\u542c\u4e66").performClick();
    }

    /** Runs the main looper's tasks one at a time, its clock going on while it waits, until done. */
    static void step(BooleanSupplier done) throws InterruptedException {
        // At most 4000 rounds. An idle round moves the clock 5 ms and sleeps 2 ms of real time so
        // that background threads can post work, allowing up to 20 s of simulated waiting. A busy
        // round runs a single task. The final assertion fails if the condition never held.
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
                Thread.sleep(2);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
