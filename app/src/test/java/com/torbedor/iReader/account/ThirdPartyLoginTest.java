/*
 * Exercises the one-key, QQ, Weixin and Douyin sign-ins against the stub SDK, whose answers are
 * static fields on SignInChoice. Robolectric only records each sign-in page the app starts, so
 * follow builds the page from the recorded intent. It is called twice when one page starts
 * another. A null stub answer acts as a cancelled sign-in, and a set answer logs in or binds. The
 * @After method clears these answers, the registered actions and the Umeng helper's private
 * initialized flag, so each test starts fresh.
 */
package com.torbedor.iReader.account;

import static com.torbedor.iReader.account.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dj.qinxian.R;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.adThird.UmengHelper;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.stub.sdk.SignInChoice;

import com.torbedor.iReader.idea.ActionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @After
    public void cancelAgain() throws Exception {
        ActionManager.unregisterAll();
        // The flag is private and static, so reflection resets it. Otherwise the next initPush
        // would find it already set.
        java.lang.reflect.Field umeng = UmengHelper.class.getDeclaredField("initialized");
        umeng.setAccessible(true);
        umeng.setBoolean(null, false);
        SignInChoice.qqLoginJson = null;
        SignInChoice.douyinAuthCode = null;
        SignInChoice.weixinAuthCode = null;
        SignInChoice.oneKeyToken = null;
    }

    @Test
    public void theOneKeyLoginLogsInWithTheCarrierTokenOrHandsOverToThePhoneLogin() throws Exception {
        // Agreement and network warning are marked before Umeng is initialised and the page is
        // opened.
        PrivacyDialogHelper.markAgreedSilently();
        PrivacyDialogHelper.acceptNetWarn();
        UmengHelper.initPush(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);

        // With no carrier token set, the page finishes by itself and no one is logged in.
        ActivityController<LoginActivity> cancelled = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        await(() -> cancelled.get().isFinishing());
        assertFalse(Account.getInstance().isLogin());
        // Torn down before a second page is built from the same intent.
        cancelled.pause().stop().destroy();

        SignInChoice.oneKeyToken = "carrier-7";
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        await(page::isFinishing);
        assertTrue(Account.getInstance().isLogin());
        // The login type records which way the user came in.
        assertEquals(LoginType.UMVerifyLogin, Account.getInstance().getLoginType());
    }

    /** The login page's other ways of login, laid out, with its agreement ticked. */
    private static RecyclerView platformsOf(LoginActivity page) {
        ((CheckBox) page.findViewById(R.id.login_agreement)).setChecked(true);
        RecyclerView platforms = page.findViewById(R.id.login_platforms);
        // A spec of 0 is UNSPECIFIED. Laying out to 600 by 100 makes the RecyclerView bind its
        // rows; without that, findViewHolderForAdapterPosition returns null.
        platforms.measure(0, 0);
        platforms.layout(0, 0, 600, 100);
        return platforms;
    }

    /** Starts the sign-in page the app asked for, as Android would. */
    private static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Resolves the started class by name; a class that is not an Activity fails in asSubclass.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void qqLogsTheUserInAndDouyinIsBoundToThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra(LoginActivity.launcherForKey, LauncherForType.LoginByPhone);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        RecyclerView platforms = platformsOf(page);

        // Position 0 is the entry the QQ stub answer drives.
        platforms.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity qq = follow(page);
        // With no QQ answer set, the QQ page finishes on its own, as for a user who cancelled.
        await(qq::isFinishing);
        assertFalse("the user cancelled QQ: the page stays", page.isFinishing());
        assertFalse(Account.getInstance().isLogin());

        SignInChoice.qqLoginJson = "{\"ret\":\"0\",\"openid\":\"qq-7\",\"access_token\":\"t7\",\"expires_in\":\"7200\"}";
        platforms.findViewHolderForAdapterPosition(0).itemView.performClick();
        // This time the login page finishes because the QQ answer logged the user in.
        follow(page);
        await(page::isFinishing);
        assertTrue(Account.getInstance().isLogin());
        assertEquals(LoginType.ThirdPlatformQQ, Account.getInstance().getLoginType());
        assertTrue(Account.getInstance().isThirdPartyLogin());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        SignInChoice.douyinAuthCode = "dy-7";
        // Stays null until the bind answers, so await can tell no answer apart from a false one.
        AtomicReference<Boolean> bound = new AtomicReference<>();
        AuthorBinder binder = new AuthorBinder(null);
        // A binder built with null and set to MODE_ALT; the bind result arrives on the account
        // listener.
        binder.setMode(AuthorBinder.MODE_ALT);
        binder.setAccountListener(new AccountListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(boolean success, String msg) {
                bound.set(success);
            }
        });
        binder.startAuth(page, "tiktok");
        // This sign-in goes through two started pages, each built in turn.
        follow(follow(page));
        await(() -> bound.get() != null);
        assertTrue(bound.get());
    }

    @Test
    public void weixinAnswersAtItsEntryPageAndLogsTheUserIn() throws Exception {
        // Registering a package under this name makes it appear installed to the app's package
        // manager queries.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra(LoginActivity.launcherForKey, LauncherForType.LoginByPhone);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        RecyclerView platforms = platformsOf(page);

        SignInChoice.weixinAuthCode = "wx-7";
        // Position 1 is the Weixin entry. Its answer is reported on its entry page, which is
        // reached two starts later.
        platforms.findViewHolderForAdapterPosition(1).itemView.performClick();
        follow(follow(page));
        await(page::isFinishing);
        assertTrue(Account.getInstance().isLogin());
        assertEquals(LoginType.ThirdPlatformWeixin, Account.getInstance().getLoginType());
    }
}
