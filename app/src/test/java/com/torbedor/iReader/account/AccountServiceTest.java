package com.torbedor.iReader.account;

import static com.torbedor.iReader.account.AccountTestSupport.await;
import static com.torbedor.iReader.account.AccountTestSupport.loginByPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Process;

import com.torbedor.iReader.account.Login.ui.AuthorActivity;

import com.torbedor.iReader.idea.ActionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
    /** The login pages of a test are gone with it: their receivers must not hear the next one's. */
    @After
    public void forgetLoginPages() {
        ActionManager.unregisterAll();
    }

    private static final String SISTER = "com.sister.reader";

    /** Makes the binder's caller a sister app whose certificate is not on the allow list. */
    private static void callFromSister() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = SISTER;
        info.signatures = new Signature[]{new Signature("0102030405")};
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(SISTER, Process.myPid(), new String[]{SISTER});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void aSisterAppGetsATokenAfterTheUserAllowsButNotTheUserName() throws Exception {
        loginByPhone("13800000007");
        callFromSister();
        IAccountAuth service = (IAccountAuth) Robolectric.buildService(AccountService.class).create().get().onBind(new Intent());
        assertNull("its certificate is not allowed to read the user name", service.getUserName2(""));

        AuthToken token = new AuthToken();
        AtomicReference<Boolean> answer = new AtomicReference<>();
        new Thread(() -> {
            try {
                answer.set(service.authorizeInteractive("app-7", token));
            } catch (Exception e) {
                answer.set(false);
            }
        }).start();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(SISTER, asked.getStringExtra("packageName"));
        AuthorActivity page = Robolectric.buildActivity(AuthorActivity.class, asked).setup().get();
        androidx.appcompat.app.AlertDialog allow = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        allow.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> answer.get() != null);
        assertTrue(answer.get());
        assertTrue(token.isValid());
        assertTrue(page.isFinishing());
    }
}
