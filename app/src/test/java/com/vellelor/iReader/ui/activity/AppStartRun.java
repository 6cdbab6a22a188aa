/*
 * Runs the app's start as a user sees it, under Robolectric with native graphics on a fixed
 * 360x760 dp xhdpi screen. Each screen is saved under target/start as a PNG and a list of its
 * texts. Every test begins with StartTest's fresh-process reset and a graphics warm-up, and ends
 * by closing the database. capture draws the activity's decor view, dims it and draws each showing
 * dialog centred over it, while collect walks the same views for visible text. The tests cover a
 * first launch through every bottom tab, a returning user, and a refusal.
 */
package com.vellelor.iReader.ui.activity;

import static com.vellelor.iReader.ui.activity.StartTest.nextScreen;
import static com.vellelor.iReader.ui.activity.StartTest.tapPrivacy;
import static com.vellelor.iReader.ui.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;

/**
 * The README's start command: the app opened as a user opens it (launcher first), with what each
 * screen shows written to target/start/ as a PNG and its visible texts: a first launch (consent,
 * the main screen, each tab), a returning user, and a refusal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AppStartRun {
    /**
     * A relative path, so the output lands under the directory the test run starts in.
     */
    private static final File OUT = new File("target/start");
    /**
     * Reuses StartTest's per-test reset and database close so both runs start from the same
     * process state.
     */
    private final StartTest start = new StartTest();

    @Before
    public void freshProcess() throws Exception {
        // the start runs on the machine's zone: the one the JVM found for it (noted in user.timezone
        // at the first ask), not the tests' zone (BackendRunListener)
        TimeZone zone = TimeZone.getDefault();
        // Fails if the default zone was changed for this run, since this start must run in the
        // machine's own zone.
        assertEquals(System.getProperty("user.timezone"), zone.getID());
        start.freshProcess();
        OUT.mkdirs();
        warmUpNativeGraphics();
    }

    /**
     * The native graphics look up the java.nio buffers once, on first use: done here, on the main
     * thread, before other threads (the image loader's, the reader's) first decode or draw.
     */
    public static void warmUpNativeGraphics() {
        // A 1x1 RGB_565 bitmap holds 2 bytes, exactly the room the buffer has.
        Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565).copyPixelsToBuffer(ByteBuffer.allocate(2));
    }

    @After
    public void closeDatabase() {
        start.closeDatabase();
    }

    /** The screen with its showing dialogs over it, as a PNG, and the texts it shows. */
    private static void capture(Activity activity, String name) throws IOException {
        // Pending main-thread work runs first so the drawing shows the screen's latest state.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                // ARGB black at alpha 0x73 (115 of 255) dims what lies below each dialog; with
                // several dialogs the dimming stacks.
                canvas.drawColor(0x73000000);
                canvas.save();
                // Centres the dialog; for example, a 720 px wide bitmap and a 600 px wide dialog
                // give an x offset of 60.
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                // Undoes the translate so the next dialog is centred from the origin again.
                canvas.restore();
                texts.append("-- dialog --\n");
                collect(window, texts);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(OUT, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden views and all their children are skipped, so the list holds only what is on
        // screen.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews add nothing to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            // A web page's content is not read; its last loaded URL is written in its place.
            texts.append("[web page] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static ActivityBookShelf openMain(Intent intent) {
        // Checks that the intent really targets the main screen before building it.
        assertEquals(ActivityBookShelf.class.getName(), intent.getComponent().getClassName());
        ActivityBookShelf main = Robolectric.buildActivity(ActivityBookShelf.class, intent).setup().get();
        // Assumes the top cover fragment is the tab host; any other fragment would fail this cast.
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        LinearLayout channels = tabs.getCurrentFragment().getView().findViewById(R.id.book_library_channels);
        // The channels arrive from the backend on other threads; the wait ends once the row holds
        // more than one child, or at waitFor's limit.
        waitFor(() -> channels.getChildCount() > 1);
        return main;
    }

    @Test
    public void firstLaunch() throws IOException {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        capture(welcome, "first-1-consent");
        // Agreeing brings up the network warning; its positive button accepts it, then four
        // seconds pass so the launcher can move on.
        tapPrivacy(true);
        capture(welcome, "first-2-network-warning");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // A first launch goes on to the reading-preference questions, not the main screen.
        CollectUserInfoActivity questions = Robolectric.buildActivity(CollectUserInfoActivity.class, nextScreen(welcome)).setup().get();
        capture(questions, "first-3-reading-preference");
        // Picking an answer finishes the questions and starts the main screen, read from the next
        // started activity.
        questions.findViewById(R.id.tv_collect_both).performClick();
        waitFor(questions::isFinishing);
        ActivityBookShelf main = openMain(shadowOf(questions).getNextStartedActivity());
        capture(main, "first-3-main");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // If the new user's gift dialog is showing, it is closed so it does not cover the tab
            // captures.
            if (dialog.isShowing() && dialog.findViewById(R.id.new_user_gift_close) != null) {
                dialog.findViewById(R.id.new_user_gift_close).performClick(); // the new user's gift, closed
            }
        }
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        NightAnimateMainTabFrameLayout bar = tabs.getView().findViewById(R.id.main_tab_frame);
        // Tabs are visited from last to first, so the first tab is clicked last and the screen
        // ends on it.
        for (int i = bar.getTabCount() - 1; i >= 0; i--) {
            bar.getTab(i).performClick();
            // Bar tab i is taken to match MainTabConfig's bottom tab i, whose type also names the
            // capture file.
            if (MainTabConfig.getBottomTabs().get(i).type == MainTabConfig.TAB_TYPE_SHORT_PLAY) {
                // the series list comes from the backend
                View page = tabs.getCurrentFragment().getView();
                waitFor(() -> ((ViewGroup) page.findViewById(R.id.short_play_list)).getChildCount() > 0);
            }
            capture(main, "first-4-tab-" + MainTabConfig.getBottomTabs().get(i).type);
        }
    }

    @Test
    public void returningUser() throws IOException {
        // With both consent flags set, the launcher skips its dialogs.
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        SPHelper.getInstance().setBoolean("net_warn_key", true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the start screen's picture (an earlier launch may have fetched it) shows for its time first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        capture(openMain(nextScreen(welcome)), "returning-main");
    }

    @Test
    public void refusal() throws IOException {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A single refusal brings up the retry dialog captured next.
        tapPrivacy(false);
        capture(welcome, "refusal-retry");
    }
}
