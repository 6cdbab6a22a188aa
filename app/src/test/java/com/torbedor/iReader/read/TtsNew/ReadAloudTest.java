/*
 * Tests reading aloud through TtsPlayerHelper with the TextToSpeech shadow. book writes a
 * two-chapter TXT and returns a save bean that starts at "0:0". until steps the main looper one
 * task at a time while waiting, and spoken returns what the shadow engine was asked to say. Each
 * test gets free listening minutes first and releases the player afterwards. The tests cover
 * sentence order with a controller that records marks, pause and resume, chapter turns, two
 * sleep-timer settings, and the free-minute limit lifted by a privilege.
 */
package com.torbedor.iReader.read.TtsNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.dj.qinxian.R;
import com.dj.qinxian.callback.TtsController;
import com.dj.qinxian.privilege.AppVipHelper;
import com.dj.qinxian.privilege.PrivilegeData;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {

    /** A two-chapter book; read aloud from the start of chapter 1. */
    public static TTSSaveBean book() throws Exception {
        File file = File.createTempFile("river", ".txt");
        Files.write(file.toPath(), ("第一章 河边\n春天来了。小草绿了！\n第二章 夏天\n夏天很热。\n").getBytes(StandardCharsets.UTF_8));
        // "0:0" is chapter 0, offset 0, the same chapter:offset form that getPlayingPosition
        // returns.
        return new TTSSaveBean(7, file.getPath(), "0:0", 0, "河边", false, "");
    }

    /**
     * Makes up to 2000 passes. Each pass runs one queued main-looper task, or sleeps 5 ms when the
     * queue is empty so background threads can post. The helper asserts the condition at the end
     * and is shared by other test classes.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static List<String> spoken() {
        // Reaches the player's private "tts" field by reflection to get its shadow. The list is
        // copied, so later speech does not change what the caller holds.
        ShadowTextToSpeech tts = shadowOf((TextToSpeech) org.robolectric.util.ReflectionHelpers.getField(TtsPlayerHelper.getPlayer(), "tts"));
        return new ArrayList<>(tts.getSpokenTextList());
    }

    @Before
    public void dailyGiftMinutes() {
        // Sixty free minutes let playback start in every test that does not reset them.
        AppVipHelper.getInstance().addFreeDuration(true, 60);
    }

    @After
    public void tearDown() {
        TtsPlayerHelper.release();
    }

    /** The book's sentences are spoken in order, the reader's mark follows each, and the end stops it. */
    @Test
    public void readsTheBookSentenceBySentenceWithTheMarkFollowing() throws Exception {
        List<String> marks = new ArrayList<>();
        TtsController reader = new TtsController() {
            // Accepts every sentence. setVoice records a "start-end" mark per sentence, and stop
            // records "stop".
            public int prepareSpeech(String s, String e, String t) { return 1; }
            public void stop() { marks.add("stop"); }
            public void setVoice(String start, String end, boolean first) { marks.add(start + "-" + end); }
            public void onStatusChanged(TTSStatus status) { }
            public void release() { }
        };
        TTSSaveBean bean = book();
        TtsPlayerHelper.attachCallback(7, bean.mBookPath, reader);
        TtsPlayerHelper.play(bean, true, true, null);
        // The stop mark arrives once the end of the book is reached.
        until(() -> marks.contains("stop"));

        List<String> words = spoken();
        assertTrue(words.toString(), words.containsAll(List.of("春天来了。", "小草绿了！", "夏天很热。")));
        assertTrue(words.indexOf("春天来了。") < words.indexOf("夏天很热。"));
        // There is one mark per spoken sentence plus the single stop entry.
        assertEquals(words.size() + 1, marks.size());
        assertFalse(TtsPlayerHelper.isActive());
    }

    /** Pause holds the sentence, resume speaks it again, next goes to the next chapter, stop ends. */
    @Test
    public void pauseResumeNextAndStop() throws Exception {
        TtsPlayerHelper.play(book(), true, true, null);
        until(TtsPlayerHelper::isPlaying);
        String paused = TtsPlayerHelper.getPlayingText();
        TtsPlayerHelper.pauseTts();
        // Idling lets the pause take effect before the spoken count is taken.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TtsPlayerHelper.isTtsPaused());
        int before = spoken().size();

        TtsPlayerHelper.resumePlay();
        // Resuming speaks the held sentence again, so the first text after the pause equals what
        // was playing when it began.
        assertEquals(paused, spoken().get(before));
        // turnChapter(1) moves to chapter 1, and the latest spoken text comes from that chapter.
        TtsPlayerHelper.turnChapter(1);
        assertEquals("1", TtsPlayerHelper.getPlayingPosition().split(":")[0]);
        assertTrue(spoken().get(spoken().size() - 1).contains("夏天"));

        TtsPlayerHelper.stopPlaying(BID.TTSStopBy.menu);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TtsPlayerHelper.isActive());
    }

    /** The sleep timer's 15 minutes run out in the middle of a long chapter: reading aloud stops. */
    @Test
    public void sleepTimerStopsReadingWhenItRunsOut() throws Exception {
        File file = File.createTempFile("long", ".txt");
        // One chapter of 200 short sentences, long enough that the stop must come from the timer
        // rather than the book's end.
        Files.write(file.toPath(), "第一章 长夜\n".concat("夜很长。".repeat(200)).getBytes(StandardCharsets.UTF_8));
        TtsPlayerHelper.play(new TTSSaveBean(8, file.getPath(), "0:0", 0, "长夜", false, ""), true, true, null);
        until(TtsPlayerHelper::isPlaying);
        SleepTimer.setMode(SleepTimer.MODE_TIMER);
        SleepTimer.startCountdown(15);
        // Advancing the shadow clock by the full 15 minutes ends the countdown. Fewer than 100 of
        // the 200 sentences have been spoken, and remainingTime is back at -1.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(15));
        until(() -> !TtsPlayerHelper.isActive());
        assertTrue(spoken().size() < 100);
        assertEquals(-1L, SleepTimer.remainingTime);
    }

    /** The player's sleep timer set to the end of the chapter: reading aloud stops where chapter 1 ends. */
    @Test
    public void sleepTimerAtTheChapterEndStopsThere() throws Exception {
        // Five clicks step the player's timer button to the setting this test relies on. After
        // that, chapter one's last sentence is spoken but chapter two's is not.
        View timer = Robolectric.buildActivity(ClubPlayerActivity.class).setup().get().findViewById(R.id.player_timer);
        for (int i = 0; i < 5; i++) {
            timer.performClick();
        }
        TtsPlayerHelper.play(book(), true, true, null);
        until(TtsPlayerHelper::isPlaying);
        until(() -> !TtsPlayerHelper.isActive());
        assertTrue(spoken().contains("小草绿了！"));
        assertFalse(spoken().contains("夏天很热。"));
    }

    /**
     * Free listening minutes count down while reading aloud; used up, reading stops and cannot
     * start again; an unlock privilege opens it until the privilege expires.
     */
    @Test
    public void listeningStopsWhenFreeMinutesAreUsedUp() throws Exception {
        // The reset clears earlier free time, and one free minute is added; advancing 61 seconds
        // goes just past it.
        AppVipHelper.getVipTimeManager().reset();
        AppVipHelper.getInstance().addFreeDuration(true, 1);
        File file = File.createTempFile("long", ".txt");
        Files.write(file.toPath(), "第一章 长夜\n".concat("夜很长。".repeat(200)).getBytes(StandardCharsets.UTF_8));
        TTSSaveBean bean = new TTSSaveBean(9, file.getPath(), "0:0", 0, "长夜", false, "");
        TtsPlayerHelper.play(bean, true, true, null);
        until(TtsPlayerHelper::isPlaying);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(61));
        until(() -> !TtsPlayerHelper.isActive());
        assertTrue(spoken().size() < 100);
        // Once the minutes are used up, voice is disabled and a new play call leaves the player
        // inactive.
        assertTrue(AppVipHelper.getInstance().isVoiceDisabled(false));

        TtsPlayerHelper.play(bean, true, true, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TtsPlayerHelper.isActive());

        PrivilegeData privilege = new PrivilegeData();
        // The expire time is in seconds, one hour ahead, which lifts the block. Setting it one
        // second in the past blocks voice again.
        privilege.setExpireTime(System.currentTimeMillis() / 1000 + 3600);
        privilege.setExpireDate("2099-01-01");
        AppVipHelper.getInstance().getPrivilegeManager().updatePrivilege(privilege);
        assertFalse(AppVipHelper.getInstance().isVoiceDisabled(false));
        privilege.setExpireTime(System.currentTimeMillis() / 1000 - 1);
        AppVipHelper.getInstance().getPrivilegeManager().updatePrivilege(privilege);
        assertTrue(AppVipHelper.getInstance().isVoiceDisabled(false));
    }
}
