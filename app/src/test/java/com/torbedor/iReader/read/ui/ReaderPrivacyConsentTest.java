package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.adThird.SensorsStartTest.freshStart;
import static com.torbedor.iReader.adThird.SensorsStartTest.launchesSince;
import static com.torbedor.iReader.adThird.SensorsStartTest.logged;
import static com.torbedor.iReader.adThird.SensorsStartTest.since;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.stub.sdk.SdkInitLog;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.vellelor.iReader.ui.activity.StartTest;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Consent given inside the app, at the reader's 听书, follows the launcher's rule. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPrivacyConsentTest {

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    /**
     * Refused twice at the launcher; in a book from the shelf, 听书 asks the privacy question: 同意 keeps the
     * agreement and asks the network warning, with nothing started; its 允许 starts what the agreement allows,
     * registers the device's account and sends the launch events.
     */
    @Test
    public void agreeingAtTheReadersListenAsksTheNetworkWarningAndStartsAtItsAllow() throws Exception {
        long since = freshStart();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        StartTest.tapPrivacy(false);
        StartTest.tapPrivacy(false);

        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.openShelfTxt();
        ReaderReadAloudTest.tapListen(reader.get().getBookBrowserFragment());
        StartTest.tapPrivacy(true);
        AlertDialog netWarn = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(netWarn.findViewById(R.id.delete_source_checkbox));
        assertTrue(PrivacyDialogHelper.isUserAgreed());
        assertTrue(SdkInitLog.entries().isEmpty());
        assertFalse(Account.getInstance().isRegistered());

        netWarn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(launchesSince(since).isEmpty());
        assertFalse(since(logged("init_app", 0), since).isEmpty());
        assertTrue(Account.getInstance().isRegistered());
        assertFalse(SdkInitLog.entries().isEmpty());
        reader.pause().stop().destroy();
    }
}
