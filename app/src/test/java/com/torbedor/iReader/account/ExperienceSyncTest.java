/*
 * Drives the reading-experience sync under Robolectric and checks one chart drawing. Each sync
 * test first registers a listener that collects every successful experience result into a shared
 * list. It then logs a reading session through ExperienceOpenBookManager, triggers a login, and
 * polls that list until a result for the expected user and read count arrives. The QQ login goes
 * through the stub sign-in SDK, whose canned answer is a static field set before the login and
 * cleared after it. The chart test draws the view into a bitmap and samples one pixel.
 */
package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.ui.ExperienceCurveView;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.thirdAuthor.ZYAuthorActivity;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.stub.sdk.SignInChoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ExperienceSyncTest {

    /**
     * Filled by the listener set in listen and read by awaitExperience. Iteration runs over a
     * snapshot, so an add during a scan does not throw; the new result is seen on the next pass.
     */
    private final CopyOnWriteArrayList<AccountExperienceResp> shown = new CopyOnWriteArrayList<>();

    /**
     * A user's reading is synced when the account is put in place: the sessions the reader logged go
     * up, the log is emptied, and the experience the server reckons from them comes down to the screen.
     */
    @Test
    public void readingIsSyncedWhenTheAccountIsPutInPlace() throws Exception {
        // Registered before the session is logged, so a success callback from the sync cannot
        // arrive before anyone is listening.
        listen();
        BookItem item = new BookItem();
        item.mName = "云上书院";
        ExperienceOpenBookManager.getInstance().openBook(item);
        // Keeps the book open a little over one second, which is what lets the mSecondNum check
        // below expect at least 1.
        Thread.sleep(1100);
        ExperienceOpenBookManager.getInstance().closeBook("expReader", item, true);

        // Storing the account under the same name passed to closeBook starts the sync here. The
        // result is then matched on that name and on a read count of "1", for the one book closed
        // above.
        Account.getInstance().saveAccountInfo(null, "expReader", "1", "", "", "t1", "");
        AccountExperienceResp experience = awaitExperience("expReader", "1");
        assertNotNull(experience);
        assertEquals("1", experience.mReadCompleteName);
        assertTrue(Integer.parseInt(experience.mSecondNum) >= 1);
        assertEquals(24, experience.mTimeLines.size());
        assertTrue(FILE.getSize(ReadStatsFile.pendingFilePath) == 0);
    }

    /** A user who logged out (the name stays) and logs in again has the reading since synced. */
    @Test
    public void theSameUserLoggingInAgainUploadsTheLog() throws Exception {
        listen();
        loginByQq();
        String user = Account.getInstance().getUserName();
        // The first login syncs too; null for the count accepts whatever count that sync reports.
        assertNotNull(awaitExperience(user, null));
        Account.getInstance().reLogin();
        BookItem item = new BookItem();
        item.mName = "河边";
        ExperienceOpenBookManager.getInstance().openBook(item);
        Thread.sleep(1100);
        ExperienceOpenBookManager.getInstance().closeBook(user, item, true);

        // the last sync is long past
        SPHelperTemp.getInstance().setLong("Exp_Syn_Date", 0);
        loginByQq();
        // Only a result for this user that reports one read book passes, and the session logged
        // after reLogin is meant to supply it.
        assertNotNull(awaitExperience(user, "1"));
    }

    /**
     * A user who read in no hour has every hour's point on the curve's zero line: 400 px high at
     * density 1, that is 400 - 120 + 40 = 320, so the band down to the axis at 360 is filled.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDayWithNoReadingIsChartedAtZero() {
        ArrayList<ExperienceRespTimeLine> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(new ExperienceRespTimeLine(String.valueOf(i), "0"));
        }
        ExperienceCurveView chart = new ExperienceCurveView(RuntimeEnvironment.getApplication(), 240, 400, 50, 40, 20, 360, 220, 360, hours);
        // Same 240 by 400 size as the first two view arguments, so the sampled pixel lands where
        // the doc comment's figures place it.
        Bitmap bitmap = Bitmap.createBitmap(240, 400, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        assertEquals(Color.parseColor("#f6debc"), bitmap.getPixel(100, 340));
    }

    /** Logs in by the same QQ account each time, through the QQ sign-in. */
    private static void loginByQq() throws Exception {
        SignInChoice.qqLoginJson = "{\"ret\":\"0\",\"openid\":\"qq-exp\",\"access_token\":\"t\",\"expires_in\":\"7200\"}";
        AtomicBoolean done = new AtomicBoolean();
        K12PlatformLogin login = new K12PlatformLogin();
        // Both onLoginResult and onLoginFailed set done, so the wait below ends on failure as
        // well, and the isLogin assertion then reports it.
        login.setCallback(new LoginCallback() {
            @Override
            public void onLoginStart() {
            }

            @Override
            public void onLoginResult(boolean success, int code, String msg) {
                done.set(true);
            }

            @Override
            public void onLoginFailed() {
                done.set(true);
            }
        });
        // A started activity to launch the sign-in from. Robolectric only records the intent that
        // activity starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new AuthorBinder(login).startAuth(from, "qq");
        // Builds the recorded sign-in page by hand, as the system would, so that its login
        // actually runs.
        Robolectric.buildActivity(ZYAuthorActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        AccountTestSupport.await(done::get);
        // The field is static, so it is cleared to keep a later sign-in in the same process from
        // getting this answer.
        SignInChoice.qqLoginJson = null;
        assertTrue(Account.getInstance().isLogin());
    }

    private void listen() {
        // Drops results from an earlier test so they cannot satisfy this test's wait.
        shown.clear();
        ExperienceSyncManager.getInstance().setListener(new ExperienceCallback() {
            @Override
            public void onExperienceSuccess(AccountExperienceResp result) {
                shown.add(result);
            }

            @Override
            public void onExperienceError(int code) {
            }

            @Override
            public void onExperienceEvent(ExperienceReadLog log) {
            }
        });
    }

    private AccountExperienceResp awaitExperience(String user, String books) throws InterruptedException {
        // The deadline is 20 seconds in nanoseconds. At 50 ms a pass that is roughly 400 polls
        // before it gives up with null, which fails the callers' assertNotNull.
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            // Runs callbacks posted to the main looper, where the success result may be delivered;
            // without this they would stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            for (AccountExperienceResp resp : shown) {
                // A null books matches any read count, so then only the user name must agree.
                if (user.equals(resp.mUserName) && (books == null || books.equals(resp.mReadNum))) {
                    return resp;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }
}
