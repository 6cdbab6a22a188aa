package com.torbedor.iReader.ui.view.bookCityWindow;

import static com.torbedor.iReader.Platform.msg.channel.MsgReporterTest.nextAlarm;
import static com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowTest.findWindow;
import static com.vellelor.iReader.ui.activity.StartTest.tapPrivacy;
import static com.vellelor.iReader.ui.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.msg.channel.MsgBackupStore;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.K12RegisterHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.ExitAppRecManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.bookshelf.ui.MainTabNavigator;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.vellelor.iReader.ui.activity.StartTest;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** From the launcher: the server's operation pop-ups (message task 10) are kept, and show over the store one a day. */
@RunWith(RobolectricTestRunner.class)
public class StoreOperationPopupTest {
    private final StartTest start = new StartTest();

    @Before
    public void freshProcess() throws Exception {
        start.freshProcess();
    }

    @After
    public void closeDatabase() {
        start.closeDatabase();
    }

    /** The pop-ups message task 10 keeps, or none. */
    private static JSONArray kept() {
        try {
            return new JSONArray(MsgBackupStore.getInstance().getData("10"));
        } catch (JSONException none) {
            return new JSONArray();
        }
    }

    private static CommonWindow storeStarts() {
        return findWindow(Robolectric.buildActivity(ActivityBookShelf.class).setup().get());
    }

    /** A finger's tap, down and up, at the middle of the view's place on the activity's screen. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A first start: consent and the network warning allowed; the device's account registered, the
     * server's tasks fetched again (the alarm) hand task 10 to its user, and it is kept (registered
     * also when an earlier test asked within the register handler's 20 s).
     */
    private static void firstStartKeepsThePopups() {
        ReflectionHelpers.setStaticField(K12RegisterHandler.class, "lastRequestTime", 0L);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        tapPrivacy(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Account.getInstance().isRegistered() && nextAlarm() != null);
        shadowOf((AlarmManager) APP.getAppContext().getSystemService(Context.ALARM_SERVICE)).fireAlarm(nextAlarm());
        waitFor(() -> kept().length() == 2);
        assertEquals(2, kept().length());
    }

    /** The back key as the system delivers it: down and up through the activity. */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The day the pop-up last showed put a day back. */
    private static void aDayLater() {
        SPHelperTemp.getInstance().setString(WindowUtils.WINDOW_SHOWED_TIME_KEY,
                Util.getTimeFormatStr(Util.getServerTimeOrPhoneTime() - 86400000L, "yyyyMMdd"));
    }

    @Test
    public void theServersPopupsShowOverTheStoreTheEarliestFirstOneADay() throws Exception {
        firstStartKeepsThePopups();

        // the store's next start: the earliest, its page, once today
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        CommonWindow window = findWindow(shelf);
        assertEquals(URL.URL_BASE_H5 + "/pop/newbook.html", shadowOf(window.getWebView()).getLastLoadedUrl());
        assertEquals(String.valueOf(Util.getCurrDate()), SPHelperTemp.getInstance().getString(WindowUtils.WINDOW_SHOWED_TIME_KEY, ""));

        // as a user sees it once it has slid in: its title bar with its title, and its close button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View close = window.findViewById(R.id.iv_window_close);
        TextView title = window.findViewById(R.id.tv_title);
        assertTrue(window.findViewById(R.id.rl_window_title).getHeight() > 0);
        assertTrue(close.isShown() && close.getWidth() > 0 && close.getHeight() > 0);
        assertTrue(title.isShown() && title.getWidth() > 0 && title.getHeight() > 0);
        assertEquals("新书上架", title.getText().toString());

        // a tap where the close button is on the screen takes it off; the store takes taps again (its tab bar)
        tap(shelf, close);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(window.getParent());
        MainTabFragment main = (MainTabFragment) shelf.getCoverFragmentManager().getTopFragment();
        NightAnimateMainTabFrameLayout bar = main.getView().findViewById(R.id.main_tab_frame);
        tap(shelf, bar.getTab(MainTabNavigator.getTabIndex("bookshelf")));
        assertTrue(main.getCurrentFragment() instanceof BKShelfContainerFragment);
        assertEquals(1, kept().length());
        assertEquals(2, kept().getJSONObject(0).getInt("id"));
        assertNull(storeStarts());

        // a later day (the showing put a day back): the next one
        aDayLater();
        assertEquals(URL.URL_BASE_H5 + "/pop/welfare.html", shadowOf(storeStarts().getWebView()).getLastLoadedUrl());
        assertEquals(0, kept().length());
    }

    @Test
    public void backClosesThePopupThenLeavesAndTheNextDaysOneShows() {
        firstStartKeepsThePopups();
        ExitAppRecManager.recBooks.clear(); // no book to offer on leaving (one fetched before may stay)
        // as on a phone: the screen in touch mode, where no view holds the keys' focus
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        CommonWindow window = findWindow(shelf);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // back closes the pop-up through the manager and the store stays; a second back leaves as before
        back(shelf);
        assertNull(window.getParent());
        assertTrue(BookCityWindowManager.getInstance().isEmpty());
        assertFalse(shelf.isFinishing());
        back(shelf);
        assertTrue(shelf.isFinishing());

        // the next day's pop-up slides in as the first did (its state 1 sets its touch area)
        aDayLater();
        assertNotNull(storeStarts().touchRect);
    }
}
