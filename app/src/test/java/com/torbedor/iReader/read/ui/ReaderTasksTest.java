package com.torbedor.iReader.read.ui;

import static com.torbedor.app.shortplay.ShortPlayTest.find;
import static com.torbedor.app.shortplay.ShortPlayTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.dj.qinxian.qXqNNNXX.GoldTaskDao;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountTestSupport;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.task.ExitReadDialog;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.threadpool.FifoThreadPool;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold.task.BaseGoldTask;
import com.torbedor.iReader.task.gold.view.GoldProgressLayout;
import com.torbedor.iReader.task.gold.view.GoldProgressLayout2;
import com.torbedor.iReader.task.gold.view.HorizontalProgressBar;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.iReader.floatingview.CoinTaskFloatingView;
import com.torbedor.iReader.floatingview.CoinTaskManager;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.read.ui.manager.RetainUsersManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The reading screen's reward parts as a reader meets them while reading a book. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTasksTest {

    private ActivityController<Activity_BookBrowser_TXT> reader;

    @After
    public void close() {
        if (reader != null && !reader.get().isDestroyed()) {
            reader.pause().stop().destroy();
        }
        DBAdapter.getInstance().close();
    }

    private static int secondsLeft(CoinTaskFloatingView coinFloat) {
        String left = ((TextView) coinFloat.findViewById(R.id.content)).getText().toString();
        assertTrue(left, left.matches("再读书\n\\d+秒"));
        return Integer.parseInt(left.replaceAll("\\D", ""));
    }

    private BookBrowserFragment open() throws Exception {
        reader = ReadingScreenTest.openShelfTxt();
        waitForReadingTasks();
        return reader.get().getBookBrowserFragment();
    }

    /** The reading tasks the reader asks for at its open have come (handed on on the main thread); reading counts toward them. */
    private static void waitForReadingTasks() {
        waitFor(() -> ReadTaskManager.getInstance().getTask("reading_task") != null);
    }

    /** The two timed coin tasks have come (the config asked at the open): they count from then. */
    private static void waitForTimedTasks(BookBrowserFragment page) {
        waitFor(() -> ((BaseGoldTask) ReflectionHelpers.getField(page, "goldTask2")).hasCallback()
                && ((BaseGoldTask) ReflectionHelpers.getField(page, "goldTask3")).hasCallback());
    }

    /** The user opens the shelf's TXT and reads on for the seconds given, till the timed tasks' ring shows in the top row. */
    private View readUntilTheTimedRingShows(String user, int seconds) throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, user, "1", "", "", "", "", 0);
        waitForTimedTasks(open());
        readFor(seconds);
        View ring = find(reader.get().findViewById(android.R.id.content), GoldProgressLayout2.class);
        waitFor(ring::isShown);
        return ring;
    }

    /** Reads on for the seconds given, turning a page each 20 seconds (on and back: the book is short). */
    private void readFor(int seconds) {
        for (int i = 0; i < seconds / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            turnPage(i);
        }
    }

    private void turnPage(int i) {
        int key = i % 2 == 0 ? KeyEvent.KEYCODE_VOLUME_DOWN : KeyEvent.KEYCODE_VOLUME_UP;
        reader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        reader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    /** The time read is saved as it goes, one save at a time off the main thread: waits for the last one. */
    private static void timeSaved() throws InterruptedException {
        CountDownLatch saved = new CountDownLatch(1);
        FifoThreadPool.execute3(saved::countDown);
        assertTrue(saved.await(10, TimeUnit.SECONDS));
    }

    /** The coin-task float (task 1041) counts down while the book is read; the time read is today's reading. */
    @Test
    public void readingCountsTheCoinPendantDownAndIsKeptAsTodaysReading() throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, "readertasks1", "1", "", "", "", "", 0);
        // the pendant is one for the app: an earlier test may have ended while its task request was under way
        // (that request's answer, queued on the main looper, went with the test), which would hold back this one
        Object tasks = ((kotlin.Lazy<?>) ReflectionHelpers.getField(CoinTaskManager.Companion.getInstance(), "mRepository$delegate")).getValue();
        ReflectionHelpers.setField(tasks, "isLoading", false);
        open();
        long opened = SystemClock.uptimeMillis();
        View content = reader.get().findViewById(android.R.id.content);
        // until this user's tasks come it may show an earlier test's user's
        waitFor(() -> find(content, CoinTaskFloatingView.class) != null && find(content, CoinTaskFloatingView.class).getVisibility() == View.VISIBLE
                && ((TextView) find(content, CoinTaskFloatingView.class).findViewById(R.id.content)).getText().toString().startsWith("再读书"));
        // and until every ask of its tasks (the shelf's, the reader's) has come: one that comes later sets the count anew
        Thread.sleep(200);
        waitFor(() -> !(boolean) ReflectionHelpers.getField(tasks, "isLoading"));
        CoinTaskFloatingView coinFloat = find(content, CoinTaskFloatingView.class);
        int before = secondsLeft(coinFloat);

        readFor(60);
        int after = secondsLeft(coinFloat);
        // it counts down with the reader's timing (which stops a while at 25 s on a page and at
        // 35 s and 65 s of a session, to report), never faster than the time the book has been open
        // (the first shown seconds may be behind the count: it ran while the wait above took its steps)
        long open = (SystemClock.uptimeMillis() - opened) / 1000;
        assertTrue(before + " -> " + after + " in " + open + " s", before - after >= 20 && before - after <= open + 1);

        readFor(120);
        // the time read goes to the server at each page turn, one upload at a time (a turn while one is under way
        // leaves its time to a later one): the time saved and no upload under way, a page turned uploads it
        timeSaved();
        waitFor(() -> !(boolean) ReflectionHelpers.getField(TaskMgr.getInstance(), "uploading"));
        reader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        reader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reader.pause().stop().destroy();
        for (int i = 0; i < 100 && Util.getTodayReadDurationByType(ReadDuration.TYPE_READ) < 90; i++) {
            Thread.sleep(50);
        }
        int read = Util.getTodayReadDurationByType(ReadDuration.TYPE_READ);
        assertTrue(String.valueOf(read), read >= 30 && read <= 180);
        // and it reaches the reward server
        int server = 0;
        for (int i = 0; i < 100 && server < 30; i++) {
            Thread.sleep(50);
            try (InputStream in = new URL(System.getProperty("ireader.backend") + "/zyapi/readTime/day?usr=readertasks1&actions=reading").openStream()) {
                server = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("body").getInt("total_time");
            }
        }
        assertTrue(String.valueOf(server), server >= 30 && server <= read);
    }

    /** A book read aloud in the reader: the time is today's read-aloud reading. */
    @Test
    public void readingAloudIsKeptAsTodaysReadAloudTime() throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, "readertasks7", "1", "", "", "", "", 0);
        reader = ReaderReadAloudTest.listen(new File(Environment.getExternalStorageDirectory(), "listen/tasks.txt"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        reader.pause().stop().destroy();
        TtsPlayerHelper.release();
        for (int i = 0; i < 100 && Util.getTodayReadDurationByType(ReadDuration.TYPE_TTS_READ) < 20; i++) {
            Thread.sleep(50);
        }
        assertTrue(Util.getTodayReadDurationByType(ReadDuration.TYPE_TTS_READ) >= 20);
    }

    /** A book read while an audiobook plays: the time is today's listening while reading. */
    @Test
    public void readingWhileAnAudiobookPlaysIsKeptAsListeningTime() throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, "readertasks8", "1", "", "", "", "", 0);
        ChapterBean chapter = new ChapterBean();
        chapter.mBookId = 302;
        chapter.mChapterId = 1;
        chapter.mFilePath = File.createTempFile("ch1", ".mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chapter.mFilePath), new ShadowMediaPlayer.MediaInfo(600000, 0));
        VoicePlayerManager audiobook = VoicePlayerManager.getInstance();
        audiobook.setPlaylist(Collections.singletonList(chapter), "river");
        audiobook.playTask(chapter, true, "test");
        open();
        readFor(40);
        reader.pause().stop().destroy();
        audiobook.stop();
        for (int i = 0; i < 100 && Util.getTodayReadDurationByType(ReadDuration.TYPE_LISTEN_READ) < 20; i++) {
            Thread.sleep(50);
        }
        assertTrue(Util.getTodayReadDurationByType(ReadDuration.TYPE_LISTEN_READ) >= 20);
    }

    /** The reading task's coin ring stands in the read menu's top row once the task is there. */
    @Test
    public void theReadMenuShowsTheReadingTasksCoinRing() throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, "readertasks3", "1", "", "", "", "", 0);
        BookBrowserFragment page = open();
        page.onCenterTapped();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View content = reader.get().findViewById(android.R.id.content);
        waitFor(() -> find(content, GoldProgressLayout.class) != null && find(content, GoldProgressLayout.class).isShown());
        assertTrue(find(content, GoldProgressLayout.class) != null && find(content, GoldProgressLayout.class).isShown());
        reader.pause().stop().destroy();
    }

    /** The top row (the timed tasks' ring, 听书) stands at the page's top right, as wide as its entries, and the engine is told that width. */
    @Test
    public void theTopRowStandsAtTheTopRightAndTheEngineIsToldItsWidth() throws Exception {
        View ring = readUntilTheTimedRingShows("readertasks11", 20);
        View row = (View) ring.getParent().getParent().getParent();
        View frame = (View) row.getParent();
        assertTrue(row.getWidth() + " of " + frame.getWidth(), row.getWidth() < frame.getWidth());
        assertEquals(frame.getWidth() - Util.dipToPixel2(8), row.getRight());
        int[] at = new int[2];
        ring.getLocationInWindow(at);
        assertTrue(at[1] + " of " + frame.getHeight(), at[1] + ring.getHeight() < frame.getHeight() / 4);
        assertEquals(row.getMeasuredWidth(), (int) ReflectionHelpers.getStaticField(com.torbedor.iReader.JNI.reflect.JNIPaintInfobar.class, "topMenusWidth"));
    }

    /** A tap on either coin entry of the top row opens the coin page: the timed tasks' ring, and the reading task's 登录赚钱 for a guest, its ring once logged in. */
    @Test
    public void aTapOnTheTopRowsCoinEntriesOpensTheCoinPage() throws Exception {
        View ring = readUntilTheTimedRingShows("readertasks12", 120);
        // the ring has room once the bar beside it, its minute read, is gone
        waitFor(() -> ring.getWidth() > 0);
        ReflectionHelpers.setStaticField(Util.class, "sLastClickTime", 0L); // an earlier test's last tap, on its clock
        assertOpensTheCoinPage(ring);
        GoldProgressLayout entry = find(reader.get().findViewById(android.R.id.content), GoldProgressLayout.class);
        View unlogin = ReflectionHelpers.getField(entry, "mUnloginView");
        View taskRing = ReflectionHelpers.getField(entry, "mProgressBar");
        assertTrue(unlogin.isShown() && !taskRing.isShown());
        // its box, tinted in its text's colour, is an outline: the text reads on what is inside
        Bitmap box = Bitmap.createBitmap(unlogin.getWidth(), unlogin.getHeight(), Bitmap.Config.ARGB_8888);
        unlogin.getBackground().draw(new Canvas(box));
        assertEquals(0, Color.alpha(box.getPixel(box.getWidth() / 2, box.getHeight() / 2)));
        assertOpensTheCoinPage(unlogin);

        AccountTestSupport.loginByPhone("13800004901");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(taskRing.isShown() && !unlogin.isShown());
        assertOpensTheCoinPage(taskRing);
    }

    /** A finger's tap at the middle of the view's place on the reader's screen opens the coin page. */
    private void assertOpensTheCoinPage(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        reader.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.get().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = shadowOf(reader.get()).getNextStartedActivity();
        assertTrue(String.valueOf(opened), opened != null && opened.getDataString().contains("/welfare/half.html"));
    }

    /** The reader's timed coin tasks: their bar and ring in the read menu fill while reading; a full minute of each is kept (gold.db) and the server pays it. */
    @Test
    public void theTimedTaskBarFillsAndTheServerPaysItsMinute() throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, "readertasks4", "1", "", "", "", "", 0);
        GoldTaskDao.getInstance().close(); // an earlier test's app may hold gold.db
        BookBrowserFragment page = open();
        waitForTimedTasks(page);
        readFor(40);
        page.onCenterTapped();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View bar = find(reader.get().findViewById(android.R.id.content), HorizontalProgressBar.class);
        float progress = ReflectionHelpers.getField(bar, "progress");
        assertTrue(bar.isShown() + " " + progress, bar.isShown() && progress > 0);
        // and the ring beside it, the other timed task's, turns
        View ring = find(reader.get().findViewById(android.R.id.content), GoldProgressLayout2.class);
        int turned = ReflectionHelpers.getField(ring, "progress");
        assertTrue(ring.isShown() + " " + turned, ring.isShown() && turned > 0);
        assertEquals(0, serverCoins("readertasks4"));
        // its coin button takes the server's coin tasks anew (the user's times left today) and opens the coin page
        GoldTasknd before = PluginRely.getTask(17);
        ((View) bar.getParent().getParent()).performClick();
        waitFor(() -> PluginRely.getTask(17) != null && PluginRely.getTask(17) != before);
        assertEquals(2, PluginRely.getTask(17).getRemainCount());

        page.onCenterTapped();
        readFor(60);
        // a minute of each: the bar's task pays 10 coins, the ring's 20
        for (int i = 0; i < 100 && serverCoins("readertasks4") < 30; i++) {
            Thread.sleep(50);
        }
        assertEquals(30, serverCoins("readertasks4"));
        reader.pause().stop().destroy();
    }

    /** A timed task done today (its minute read) is counted and paid no more that day: not at the page turns and the resume after it, nor at the book's reopen; the read menu's ring shows the coins paid, not the slices. */
    @Test
    public void aTimedTaskDoneTodayIsNotCountedOrPaidAgainThatDay() throws Exception {
        String user = "readertasks10";
        Account.getInstance().saveRegisterInfo("", "", null, user, "1", "", "", "", "", 0);
        GoldTaskDao.getInstance().close(); // an earlier test's app may hold gold.db
        BookBrowserFragment page = open();
        waitForTimedTasks(page);
        readFor(120);
        countedAndPaidOnce(user, page);
        reader.pause().resume();
        readFor(100);
        countedAndPaidOnce(user, page);
        page.onCenterTapped();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View ring = find(reader.get().findViewById(android.R.id.content), GoldProgressLayout2.class);
        // (on the coins the reader had at the open) the 20 its task paid, not its slice's number
        assertEquals(String.valueOf(GoldProgressLayout2.hasPendingPage + 20), ((TextView) ReflectionHelpers.getField(ring, "coinText")).getText().toString());
        reader.pause().stop().destroy();

        BookBrowserFragment again = open();
        readFor(120);
        countedAndPaidOnce(user, again);
    }

    /** Each timed task's minute is kept once today (gold.db), the server has paid the two once (20 and 10 coins) and neither counts on. */
    private static void countedAndPaidOnce(String user, BookBrowserFragment page) throws Exception {
        for (String task : new String[] {"goldTask2", "goldTask3"}) {
            assertEquals(task, 0, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(page, task), "progressMs"));
        }
        assertEquals(1, GoldTaskDao.getInstance().getTaskIdsByGroup(user, "1").size());
        assertEquals(1, GoldTaskDao.getInstance().getTaskIdsByGroup(user, "2").size());
        waitFor(() -> GoldTaskDao.getInstance().getUnpushedRecords(user).length() == 0);
        assertEquals(30, serverCoins(user));
    }

    /** A timed task done: the ring's coins count up from the coins it had to the new total, and not past it. */
    @Test
    public void theRingCountsItsCoinsUpToTheNewTotal() {
        GoldProgressLayout2 ring = new GoldProgressLayout2(RuntimeEnvironment.getApplication());
        ring.setCurTipCount(20);
        ring.startCompleteSingleTaskAnim();
        ValueAnimator counting = ReflectionHelpers.getField(ring, "animator");
        TextView coins = ReflectionHelpers.getField(ring, "coinText");
        counting.setCurrentPlayTime(500);
        int first = Integer.parseInt(coins.getText().toString());
        counting.setCurrentPlayTime(740);
        int last = Integer.parseInt(coins.getText().toString());
        assertTrue(first + " then " + last, first <= 5 && last >= 15 && last <= 20);
    }

    /** Pages turned every 4 s from a fresh open: both timed tasks count the time read (the open's resume was taken for a page turn, so the first page shown waited 5 s, anew at each turn, and nothing counted). */
    @Test
    public void theTimedTasksCountTheTimeReadAtAQuickPaceFromTheOpen() throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, "readertasks9", "1", "", "", "", "", 0);
        long opened = SystemClock.uptimeMillis();
        BookBrowserFragment page = open();
        waitForTimedTasks(page);
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            // a page each 4 s from the open; the app times the turns by the wall clock, the ticks run on the looper's: both move
            while (SystemClock.uptimeMillis() < opened + (i + 1) * 4000) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            turnPage(i);
        }
        long read = SystemClock.uptimeMillis() - start;
        long open = SystemClock.uptimeMillis() - opened;
        for (String task : new String[] {"goldTask2", "goldTask3"}) {
            int counted = ReflectionHelpers.getField(ReflectionHelpers.getField(page, task), "progressMs");
            // (they count from their task's coming, a whole second at each tick)
            assertTrue(task + " counted " + counted + " of " + read + " ms", counted >= read - 2000 && counted <= open + 1000);
        }
    }

    /** Opening a book asks for the 30-day reading task (the days counted by the server); leaving it hands the unfinished task on to its popup. */
    @Test
    public void theThirtyDayTaskComesWithTheBookAndIsOfferedOnLeaving() throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, "readertasks5", "1", "", "", "", "", 0);
        List<ThirtyTaskData> offered = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                offered.add(intent.getParcelableExtra("param_parcelable_data"));
            }
        }, new IntentFilter("dj.action.showthirtytask.dialog"));
        BookBrowserFragment page = open();
        waitFor(() -> ReadTaskManager.getInstance().getThirtyTaskData() != null);
        ThirtyTaskData task = ReadTaskManager.getInstance().getThirtyTaskData();
        assertEquals(0, task.days);
        assertFalse(task.isFinished());
        String book = page.getBookIdentifier();
        reader.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, offered.size());
        assertEquals(book, offered.get(0).eventBookId);
        assertEquals(30.0f, offered.get(0).amount, 0.001f);
    }

    /** A bookmark set in the reader is the day's use of feature 7, which the reading-time upload sends with the next page. */
    @Test
    public void aBookmarkIsAFeatureUseTheUploadSends() throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, "readertasks6", "1", "", "", "", "", 0);
        BookBrowserFragment page = open();
        page.onCenterTapped();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ReadingScreenTest.findText(page.readMenuBar, "\u66f4\u591a").performClick(); // more
        page.mControl.getWindow(ReadMoreWindow.WINDOW_ID).findViewWithTag(3).performClick(); // add a bookmark
        shadowOf(Looper.getMainLooper()).idle();
        page.onCenterTapped();
        readFor(20); // the next page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long used = 0;
        for (int i = 0; i < 100 && (used & 1L << 6) == 0; i++) {
            Thread.sleep(50);
            try (InputStream in = new URL(System.getProperty("ireader.backend") + "/stub/features?usr=readertasks6").openStream()) {
                used = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optLong("e1");
            }
        }
        assertTrue(Long.toBinaryString(used), (used & 1L << 6) != 0);
    }

    private static int serverCoins(String user) throws Exception {
        try (InputStream in = new URL(System.getProperty("ireader.backend") + "/zyapi/sign/data?usr=" + user).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("body").getJSONObject("gold").getInt("goldAmount");
        }
    }

    /** Leaving a book of the store (a TXT, added from the store) after two minutes' reading: the exit popup tells the reading task's next reward, and a touch outside closes it. */
    @Test
    public void leavingAfterReadingOffersTheNextReadingReward() throws Exception {
        Account.getInstance().saveRegisterInfo("", "", null, "readertasks2", "1", "", "", "", "", 0);
        PluginRely.addToBookShelf(10002);
        waitFor(() -> DBAdapter.getInstance().queryBookID(10002) != null);
        // opened from the shelf, not from a book recommended in another (an earlier test's reader may have left one)
        ((java.util.Deque<?>) ReflectionHelpers.getField(ChapterRecBookManager.getInstance(), "mBackStack")).clear();
        // nor after a locked chapter of another test's book, which keeps the reader's retention pop for leaving
        RetainUsersManager.getInstance().resetRetain();
        reader = ReadingScreenTest.read(ReadingScreenTest.tapOnShelf(null));
        assertEquals("10002", reader.get().getBookBrowserFragment().getBookIdentifier()); // the store's id, kept at the open

        readFor(120);
        timeSaved();
        waitForReadingTasks();
        reader.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // (the shelf under the reader may show its own recommendation meanwhile)
        Dialog popup = ReadingScreenTest.shownDialog(ExitReadDialog.class);
        assertTrue(String.valueOf(ShadowDialog.getShownDialogs()), popup != null && popup.isShowing());
        // the first reward (a minute, 10 coins) is read: it tells the next one (five minutes, 30 coins)
        String content = ((TextView) popup.findViewById(R.id.exit_read_dialog_content)).getText().toString();
        assertTrue(content, content.matches("再阅读\\d分钟，可获得30金币"));
        // a touch outside closes it, and the other dialogs that wait for no global dialog may show again
        popup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(popup.isShowing());
        assertFalse(GlobalFieldRely.isShowingGlobalDialog);
        reader.pause().stop().destroy();
    }
}
