/*
 * Takes one phone account through a password reset by SMS code, then a change from the old
 * password, then password logins that show which password is in force. Each step opens
 * LoginActivity directly with a login-type extra through open. Before building the new page, open
 * destroys the page the previous step left in the static current field. Results are read from
 * toasts and from whether the page finishes. The @After method clears registered actions.
 */
package com.torbedor.iReader.account;

import static com.torbedor.iReader.account.AccountTestSupport.await;
import static com.torbedor.iReader.account.AccountTestSupport.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dj.qinxian.R;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.view.DeleteEditText;

import com.torbedor.iReader.idea.ActionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /** The login pages of a test are gone with it: their receivers must not hear the next one's. */
    @After
    public void forgetLoginPages() {
        ActionManager.unregisterAll();
    }

    private static final String PHONE = "13800000004";

    /**
     * The last page that open built; open tears it down before building the next one.
     */
    private static ActivityController<LoginActivity> current;

    /** Opens the login page for a flow; the page before is closed (its receiver goes with it). */
    private static LoginActivity open(LoginType flow) {
        if (current != null) {
            current.pause().stop().destroy();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // Both extras steer the page: the launcher type, and which flow to show.
        intent.putExtra(LoginActivity.launcherForKey, LauncherForType.LoginByPhone);
        intent.putExtra(LoginFragment.KEY_LOGIN_TYPE, flow);
        current = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        return current.get();
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aForgottenPasswordIsResetByCodeThenChangedByTheOldOneAndKept() throws Exception {
        LoginActivity forget = open(LoginType.Forget);
        ((EditText) forget.findViewById(R.id.login_phone)).setText(PHONE);
        forget.findViewById(R.id.login_send_code).performClick();
        await(() -> ((android.widget.TextView) forget.findViewById(R.id.login_code_tip)).length() > 0);
        ((EditText) forget.findViewById(R.id.login_code)).setText(smsCode(PHONE));
        forget.findViewById(R.id.login_submit).performClick();
        // The reset flow reuses the same page: once the code is accepted, its password field
        // appears.
        EditText password = forget.findViewById(R.id.login_password);
        await(password::isShown);
        password.setText("abc12345");
        forget.findViewById(R.id.login_submit).performClick();
        awaitToast("密码设置成功");
        assertTrue(passwordLogin("abc12345"));

        LoginActivity change = open(LoginType.ChangePwd);
        DeleteEditText oldPwd = change.findViewById(R.id.account_block_password_change_oldpwd);
        DeleteEditText newPwd = change.findViewById(R.id.account_block_password_change_newpwd);
        android.view.View submit = change.findViewById(R.id.account_block_password_change_submit);
        setText(oldPwd, "abc12345");
        // Seven characters keep submit disabled. Eight letters with no digit enable it, yet the
        // toast then refuses them.
        setText(newPwd, "abc9876");
        assertFalse("under 8 characters", submit.isEnabled());
        setText(newPwd, "abcdefgh");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals("密码需为6-16位字母和数字组合", ShadowToast.getTextOfLatestToast());
        setText(newPwd, "abc98765");
        submit.performClick();
        await(change::isFinishing);

        // The old password must now fail. The helper returns as soon as the error toast appears,
        // and the next line matches that toast in full.
        assertFalse(passwordLogin("abc12345"));
        awaitToast("账号或密码错误");
        assertTrue(passwordLogin("abc98765"));
    }

    /**
     * DeleteEditText holds its EditText as the first child, so the text is set there.
     */
    private static void setText(DeleteEditText input, String text) {
        ((EditText) input.getChildAt(0)).setText(text);
    }

    private static boolean passwordLogin(String password) throws Exception {
        Account.getInstance().reLogin();
        ShadowToast.reset(); // a refusal shown before is not this login's answer
        LoginActivity page = open(LoginType.TorbedorId);
        ((EditText) page.findViewById(R.id.login_phone)).setText(PHONE);
        ((EditText) page.findViewById(R.id.login_password)).setText(password);
        ((android.widget.CheckBox) page.findViewById(R.id.login_agreement)).setChecked(true);
        page.findViewById(R.id.login_submit).performClick();
        // && binds before ||, so the wait ends when the page finishes or when a toast containing
        // the error text has appeared.
        await(() -> page.isFinishing() || ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("密码错误"));
        // Whether the login took, read after the wait.
        return Account.getInstance().isLogin();
    }
}
