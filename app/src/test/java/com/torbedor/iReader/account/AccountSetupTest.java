package com.torbedor.iReader.account;

import static com.torbedor.iReader.account.AccountTestSupport.await;
import static com.torbedor.iReader.account.AccountTestSupport.loginByPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AccountSetupTest {

    @Test
    public void afterConsentADeviceAccountIsMadeThenALoginSwitchesItAndItsProfileCanBeFetched() throws Exception {
        AccountHandler.ensureAccountReady();
        Thread.sleep(300);
        assertFalse("nothing is sent before consent", Account.getInstance().isRegistered());

        PrivacyDialogHelper.acceptNetWarn();
        AccountHandler.ensureAccountReady();
        await(() -> Account.getInstance().isRegistered());
        String device = Account.getInstance().getUserName();
        assertFalse(Account.getInstance().isLogin());

        List<String> switches = new ArrayList<>();
        IAccountChangeCallback listener = new IAccountChangeCallback() {
            @Override
            public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
                return true;
            }

            @Override
            public boolean onAfterAccountChange(String oldUserName, String newUserName) {
                switches.add(oldUserName + ">" + newUserName);
                return true;
            }
        };
        Account.getInstance().addAccountChangeCallback(listener);
        loginByPhone("13800000005");
        assertEquals("a first phone takes over the device account", device, Account.getInstance().getUserName());
        loginByPhone("13800000015");
        // the device account's own registration (">" + device) may still reach the listener from its thread
        await(() -> switches.contains(device + ">" + Account.getInstance().getUserName()));
        assertEquals(device + ">" + Account.getInstance().getUserName(), switches.get(switches.size() - 1));

        AtomicReference<Bundle> profile = new AtomicReference<>();
        UserInfoFetcher fetcher = new UserInfoFetcher();
        fetcher.setCallback(new UserInfoCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(boolean success, Bundle data) {
                profile.set(success ? data : Bundle.EMPTY);
            }
        });
        fetcher.fetchUserInfo();
        await(() -> profile.get() != null);
        assertEquals("13800000015", profile.get().getString("bindPhone"));
    }

    @Test
    public void aSignatureCoversTheParametersAndTheTimestampButNotItself() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        AccountHandler.signWithHash(params);
        String sign = params.remove("sign");
        assertTrue(params.containsKey("timestamp"));
        assertEquals(Security.hash(Util.getSortedParamStr(params)), sign);
    }
}
