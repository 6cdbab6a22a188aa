package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.IntegrateAdManagerHolder;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.Util;
import com.torbedor.stub.sdk.SdkInitLog;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The launcher: consent first, then (a new user) the reading-preference questions, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The app's process-wide state as a fresh process has it. */
    @Before
    public void freshProcess() throws Exception {
        PrivacyDialogHelper.privacyAgreed = false;
        PrivacyDialogHelper.netWarnChecked = false;
        APP.isNewUserFirstLaunch = false;
        Field init = IntegrateAdManagerHolder.class.getDeclaredField("sInit");
        init.setAccessible(true);
        init.setBoolean(null, false);
        Field lastClick = Util.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        SdkInitLog.clear();
    }

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    /** Runs the main thread's work until done holds (the backend answers on other threads). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the privacy dialog's agree or disagree button, a while after the last tap (the latest privacy dialog
     * showing: an earlier test's late work may have put another dialog up over the current activity).
     */
    public static void tapPrivacy(boolean agree) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int button = agree ? R.id.Id_privacy_agree : R.id.Id_privacy_disagree;
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(button) != null) {
                dialog = shown;
            }
        }
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the launcher went on to, or null. */
    public static Intent nextScreen(WelcomeActivity welcome) {
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void launcherConsentThenOnboardingThenMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.id_privacy_list));
        assertTrue(SdkInitLog.entries().isEmpty());

        tapPrivacy(true);
        AlertDialog netWarn = (AlertDialog) ShadowDialog.getLatestDialog();
        netWarn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertTrue(SPHelper.getInstance().getBoolean("user_agree_privacy_dialog", false));
        assertTrue(SPHelper.getInstance().getBoolean("net_warn_key", false));
        assertTrue(SdkInitLog.entries().contains("CSJ@main"));
        Intent next = nextScreen(welcome);
        assertEquals(CollectUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // the back key does not leave the questions; a pick sends it and opens the main screen
        CollectUserInfoActivity questions = Robolectric.buildActivity(CollectUserInfoActivity.class, next).setup().get();
        questions.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(questions.isFinishing());
        questions.findViewById(R.id.card_female).performClick();
        waitFor(questions::isFinishing);
        Intent main = shadowOf(questions).getNextStartedActivity();
        assertEquals(ActivityBookShelf.class.getName(), main.getComponent().getClassName());
        // the store opens on the channel of the pick
        Robolectric.buildActivity(ActivityBookShelf.class, main).setup();
        waitFor(() -> "MF0063".equals(ChannelManager.getInstance().getPreferenceChannelKey()));
        assertEquals("MF0063", ChannelManager.getInstance().getPreferenceChannelKey());
    }

    /**
     * The network warning's exit closes the launcher with nothing started and no account registered; the
     * agreement stays, so the next launch asks the warning, not the privacy question; that launch is still the
     * new user's first (the questions), the one after it not.
     */
    @Test
    public void exitOnTheNetworkWarningStartsNothingAndKeepsTheAgreementAndTheNewUser() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        tapPrivacy(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertTrue(welcome.isFinishing());
        assertNull(nextScreen(welcome));
        assertTrue(SdkInitLog.entries().isEmpty());
        assertFalse(Account.getInstance().isRegistered());

        freshProcess();
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing());
        assertNotNull(next.findViewById(R.id.delete_source_checkbox));
        assertNull(next.findViewById(R.id.Id_privacy_agree));
        assertTrue(SdkInitLog.entries().isEmpty());

        assertEquals(CollectUserInfoActivity.class.getName(), allowNetWarn(second).getComponent().getClassName());
        assertTrue(APP.isNewUserFirstLaunch);

        freshProcess();
        WelcomeActivity third = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(ActivityBookShelf.class.getName(), allowNetWarn(third).getComponent().getClassName());
        assertFalse(APP.isNewUserFirstLaunch);
    }

    /** Allows the launcher's network warning (its box left empty); the screen the launcher goes on to. */
    private static Intent allowNetWarn(WelcomeActivity welcome) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return nextScreen(welcome);
    }

    @Test
    public void returningUserGoesStraightToTheMainScreen() {
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        SPHelper.getInstance().setBoolean("net_warn_key", true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(ActivityBookShelf.class.getName(), nextScreen(welcome).getComponent().getClassName());
        assertTrue(SdkInitLog.entries().contains("CSJ@main"));
    }

    @Test
    public void refusalShowsTheRetryDialogAndStartsNothing() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        tapPrivacy(false);

        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertNotNull(retry.findViewById(R.id.tv_privacy_retry_tip));
        assertTrue(SdkInitLog.entries().isEmpty());
        assertNull(nextScreen(welcome));
        assertFalse(SPHelper.getInstance().getBoolean("user_agree_privacy_dialog", false));
    }

    /** Refusing twice puts the question off for two days; the main screen opens with nothing started. */
    @Test
    public void secondRefusalPutsTheQuestionOffForTwoDays() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        tapPrivacy(false);
        tapPrivacy(false);
        assertEquals(ActivityBookShelf.class.getName(), nextScreen(welcome).getComponent().getClassName());
        assertTrue(SdkInitLog.entries().isEmpty());

        int dialogs = ShadowDialog.getShownDialogs().size();
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNotNull(nextScreen(again));

        SPHelper.getInstance().setLong("privacydialog_disagree_key", System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_retry_tip));
    }
}
