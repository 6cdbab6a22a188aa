package com.torbedor.app.shortplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.app.shortplay.base.util.SlideUpTaskManager;
import com.torbedor.app.shortplay.bottomBar.ShortPlayerContainerFragment;
import com.torbedor.app.shortplay.player.ui.fragment.EpisodesDetailsFeedFragment;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.CacheInputStream;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.widget.floatingview.SeriesRewardFloatingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The short-play tab: the series from the backend; a series opens its player page, which plays;
 * watching fills the reward float's ring; sliding up counts the slide-up task.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortPlayTest {

    @Before
    public void videosLastSixSeconds() {
        // the device's player: each video the stand-in serves plays 6 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 100));
    }

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    private ActivityController<ActivityBookShelf> app;

    private MainTabFragment openShortPlayTab() {
        app = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        ActivityBookShelf shelf = app.get();
        MainTabFragment main = (MainTabFragment) shelf.getCoverFragmentManager().getTopFragment();
        NightAnimateMainTabFrameLayout bar = main.getView().findViewById(R.id.main_tab_frame);
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (MainTabConfig.getBottomTabs().get(i).type == MainTabConfig.TAB_TYPE_SHORT_PLAY) {
                bar.getTab(i).performClick();
            }
        }
        return main;
    }

    private EpisodesDetailsFeedFragment openFirstSeries(MainTabFragment main) {
        ShortPlayerContainerFragment tab = (ShortPlayerContainerFragment) main.getCurrentFragment();
        LinearLayout rows = tab.getCurrentFragment().getView().findViewById(R.id.short_play_list);
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("山村神医", ((TextView) rows.getChildAt(2).findViewById(R.id.series_name)).getText().toString());

        rows.getChildAt(0).performClick();
        waitFor(() -> main.getCoverFragmentManager().getTopFragment() instanceof EpisodesDetailsFeedFragment);
        EpisodesDetailsFeedFragment player = (EpisodesDetailsFeedFragment) main.getCoverFragmentManager().getTopFragment();
        waitFor(player::isPlaying);
        return player;
    }

    @Test
    public void seriesOpensAndPlays() {
        MainTabFragment main = openShortPlayTab();
        EpisodesDetailsFeedFragment player = openFirstSeries(main);
        assertEquals("v500101", player.getVideoItem().getVid());
        assertTrue(player.getVideoItem().getUrl().endsWith("/static/shortplay/ep.mp4"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.isPlaying());
        // the episode ends; the next one follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> "v500102".equals(player.getVideoItem().getVid()) && player.isPlaying());
        assertEquals("v500102", player.getVideoItem().getVid());
    }

    @Test
    public void leavingTheAppPausesTheVideo() throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, "shortplay1", "1", "", "", "", "", 0);
        EpisodesDetailsFeedFragment player = openFirstSeries(openShortPlayTab());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.pause();
        assertFalse(player.isPlaying());
        // the time watched waits, coded, in the user-centre behaviour queue's file
        File queued = new File(BEvent.getUserCenterManager().getConfig().getLogPath(), "mob_analysis.sjbd");
        try (CacheInputStream in = new CacheInputStream(new FileInputStream(queued))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"type\":\"play\""));
        }
        // the seconds watched are kept as today's play time
        waitFor(() -> Util.getTodayReadDurationByType(ReadDuration.TYPE_PLAY) >= 2);
        int played = Util.getTodayReadDurationByType(ReadDuration.TYPE_PLAY);
        assertTrue(String.valueOf(played), played >= 2 && played <= 4);
        // the episode would have ended by now had it played on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("v500101", player.getVideoItem().getVid());
        app.resume();
        assertTrue(player.isPlaying());

        // leaving again and again fills the queue's file; once past its size it goes to the backend
        int uploaded = uploadedPlays();
        for (int i = 0; i < 40 && uploadedPlays() == uploaded; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            app.pause();
            app.resume();
        }
        waitFor(() -> uploadedPlays() > uploaded);
        assertTrue(uploadedPlays() > uploaded);
    }

    /** The time-watched lines the backend got on the user-centre queue's topic. */
    private static int uploadedPlays() {
        try (InputStream in = new URL(System.getProperty("ireader.backend") + "/stub/behavior?topic=user_center_event").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\"type\":\"play\"", -1).length - 1;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Lets the app run (its main thread and its requests) until done, up to 10 s of real time; an
     * interrupt of this thread (left by an earlier test's worker) does not shorten the wait.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pause();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 10 ms of real time for the app's worker threads. */
    private static void pause() {
        Thread.interrupted();
        LockSupport.parkNanos(10_000_000L);
    }

    /** The first view of the type in the tree, null when none. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aMinuteWatchedFillsTheRewardRing() {
        // one long episode; the watching task's first stage: one ring of 60 s, 10 coins
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 100));
        EpisodesDetailsFeedFragment player = openFirstSeries(openShortPlayTab());
        View root = player.requireActivity().getWindow().getDecorView();
        // the float comes with the watching task from the backend
        waitFor(() -> find(root, SeriesRewardFloatingView.class) != null);
        View seriesFloat = find(root, SeriesRewardFloatingView.class);
        int shownAt = -1;
        // the ring starts once the watching task has come (real time on a busy machine), then takes 60 s of play
        for (int s = 1; s <= 600 && shownAt < 0; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pause();
            // the ring's coins show on the float when a ring fills
            shownAt = findText(seriesFloat, "+10") != null ? s : -1;
        }
        assertTrue(player.isPlaying());
        assertTrue("coins shown at " + shownAt, shownAt > 30);
    }

    @Test
    public void twoSlidesFinishTheFirstSlideUpStage() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(70000, 100));
        EpisodesDetailsFeedFragment player = openFirstSeries(openShortPlayTab());
        waitFor(() -> SlideUpTaskManager.INSTANCE.getCurrentTask() != null);
        assertEquals(2, SlideUpTaskManager.INSTANCE.getCurrentTask().getTotalSlideNum());
        for (int n = 0; n < 2; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            player.getVideoSceneview().pageView().swipeToNextVideo();
            // the pager scrolls smoothly: its scroll settles (and the slide counts) as frames pass
            for (int k = 0; k < 100; k++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                player.getVideoSceneview().pageView().computeScroll();
            }
            waitFor(player::isPlaying);
        }
        assertEquals("v500103", player.getVideoItem().getVid());
        waitFor(() -> SlideUpTaskManager.INSTANCE.getCurrentTask().getTotalSlideNum() == 3);
        assertEquals(3, SlideUpTaskManager.INSTANCE.getCurrentTask().getTotalSlideNum());
    }
}
