/*
 * Checks the phone-and-code login a new user meets when an action needs a logged-in user. The
 * action is handed to AccountHelper.runIfLoggedIn, and the login page is built from the intent
 * that call records. The test then tries a bad number, a wrong code and the right code, polling
 * after each tap for the toast or the change of state. Only the good login finishes the page with
 * RESULT_OK and lets the held action run. Static registrations and the one-key flag are reset
 * after each test.
 */
package com.torbedor.iReader.account;

import static com.torbedor.iReader.account.AccountTestSupport.await;
import static com.torbedor.iReader.account.AccountTestSupport.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.ui.ActivityBase;

import com.torbedor.iReader.idea.ActionManager;

import com.torbedor.stub.sdk.SignInChoice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /** The login pages of a test are gone with it: their receivers must not hear the next one's. */
    @After
    public void forgetLoginPages() {
        ActionManager.unregisterAll();
        SignInChoice.oneKeyOtherLogin = false;
    }


    /** Opens the login page as an action that needs a user does, and returns it. */
    private static ActivityController<LoginActivity> openLogin(Activity caller, Runnable action) {
        // Records a start-for-result intent on the caller. Robolectric does not start it, so the
        // page is built from it here.
        AccountHelper.runIfLoggedIn(caller, action);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    @Test
    public void aNewUserLogsInWithThePhoneCodeAndTheWaitingActionRuns() throws Exception {
        Activity caller = Robolectric.buildActivity(ActivityBase.class).setup().get();
        AtomicBoolean ran = new AtomicBoolean();
        SignInChoice.oneKeyOtherLogin = true;
        ActivityController<LoginActivity> login = openLogin(caller, () -> ran.set(true));
        // The action waits for the login, so it has not run yet.
        assertFalse(ran.get());
        LoginActivity page = login.get();
        await(() -> page.findViewById(R.id.login_phone) != null);
        EditText phone = page.findViewById(R.id.login_phone);
        EditText code = page.findViewById(R.id.login_code);
        TextView tip = page.findViewById(R.id.login_code_tip);

        // A five-digit number gets a toast and leaves the send button enabled, so no wait before
        // resending starts.
        phone.setText("12345");
        page.findViewById(R.id.login_send_code).performClick();
        await(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.findViewById(R.id.login_send_code).isEnabled());

        phone.setText("13800000001");
        page.findViewById(R.id.login_send_code).performClick();
        // The tip fills once a code is sent, and the send button is then disabled.
        await(() -> tip.getText().length() > 0);
        assertTrue(tip.getText().toString().contains("9"));
        assertFalse(page.findViewById(R.id.login_send_code).isEnabled());

        // Chooses whichever of the two codes differs from the real one, so the code is wrong in
        // every case. If the real code is 000000 the field gets 111111; otherwise it gets 000000.
        code.setText("000000".equals(smsCode("13800000001")) ? "111111" : "000000");
        ((CheckBox) page.findViewById(R.id.login_agreement)).setChecked(true);
        page.findViewById(R.id.login_submit).performClick();
        await(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Account.getInstance().isLogin());

        code.setText(smsCode("13800000001"));
        ((Button) page.findViewById(R.id.login_submit)).performClick();
        await(() -> page.isFinishing());
        assertTrue(Account.getInstance().isLogin());
        // The bound user name is the phone number that logged in.
        assertEquals("13800000001", Account.getInstance().getBindUserName());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The held action may run after the page finishes, so it is polled rather than asserted at
        // once.
        await(ran::get);
    }
}
