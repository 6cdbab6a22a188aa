/*
 * Walks through the password reset reached from the login page's forget link, then proves the new
 * password by logging in with it. The login page is opened the way an action that needs a user
 * opens it. After each UI step the test polls until the expected toast or view appears. The SMS
 * code is read back through AccountTestSupport.smsCode, wrapped so that polling treats a code not
 * yet sent as null. The @After method clears registered actions and the static one-key flag this
 * test sets.
 */
package com.torbedor.iReader.account;

import static com.torbedor.iReader.account.AccountTestSupport.await;
import static com.torbedor.iReader.account.AccountTestSupport.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    private static final String PHONE = "13800000021";

    @After
    public void forgetLoginPages() {
        ActionManager.unregisterAll();
        SignInChoice.oneKeyOtherLogin = false;
    }

    /**
     * Returns null instead of throwing while no code has been sent for PHONE, so await can keep
     * polling it.
     */
    private static String codeSent() {
        try {
            return smsCode(PHONE);
        } catch (Exception notYet) {
            return null;
        }
    }

    /**
     * The login page's "忘记密码": a bad number is refused; the code, then a new password (a refused one
     * first), which logs in.
     */
    @Test
    public void theLoginPagesForgetLinkResetsThePasswordByTheCode() throws Exception {
        Activity caller = Robolectric.buildActivity(ActivityBase.class).setup().get();
        // Static stub flag set before the login page is built; the @After method resets it.
        SignInChoice.oneKeyOtherLogin = true;
        // The action is not run here. Instead the login page is started for result, and its intent
        // is read from the caller's recorded starts.
        AccountHelper.runIfLoggedIn(caller, () -> { });
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        await(() -> page.findViewById(R.id.login_forget) != null);
        page.findViewById(R.id.login_forget).performClick();
        await(() -> page.findViewById(R.id.forgetpwd_phone) != null);
        EditText phone = page.findViewById(R.id.forgetpwd_phone);
        EditText code = page.findViewById(R.id.forgetpwd_code);

        // Five digits is refused as a phone number even with a code filled in. The code field is
        // cleared and the set-password view never appears.
        phone.setText("12345");
        code.setText("123456");
        page.findViewById(R.id.forgetpwd_submit).performClick();
        await(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", code.getText().toString());
        assertNull(page.findViewById(R.id.setpwd_password));

        phone.setText(PHONE);
        page.findViewById(R.id.forgetpwd_send_code).performClick();
        // Polls until a code for PHONE exists, then types that same code.
        await(() -> codeSent() != null);
        code.setText(codeSent());
        page.findViewById(R.id.forgetpwd_submit).performClick();
        await(() -> page.findViewById(R.id.setpwd_password) != null);
        // a password the server refuses keeps the code for the next one
        ((EditText) page.findViewById(R.id.setpwd_password)).setText("abc1");
        page.findViewById(R.id.setpwd_submit).performClick();
        await(() -> "密码需为6-16位字母和数字组合".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page.findViewById(R.id.setpwd_password)).setText("abc54321");
        page.findViewById(R.id.setpwd_submit).performClick();
        await(() -> "密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both reset views must be gone and the phone login shown again before the new password is
        // tried.
        await(() -> page.findViewById(R.id.forgetpwd_phone) == null && page.findViewById(R.id.setpwd_password) == null);
        assertTrue(page.findViewById(R.id.login_phone).isShown());

        // Drops the login the reset made, so the password login below has to succeed on its own.
        Account.getInstance().reLogin();
        ((EditText) page.findViewById(R.id.login_phone)).setText(PHONE);
        // Switches the page to password entry before the password field is filled.
        page.findViewById(R.id.login_switch_mode).performClick();
        ((EditText) page.findViewById(R.id.login_password)).setText("abc54321");
        ((android.widget.CheckBox) page.findViewById(R.id.login_agreement)).setChecked(true);
        page.findViewById(R.id.login_submit).performClick();
        // The page finishing is the sign that the login went through.
        await(page::isFinishing);
        assertTrue(Account.getInstance().isLogin());
    }
}
