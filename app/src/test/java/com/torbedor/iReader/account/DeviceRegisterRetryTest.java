package com.torbedor.iReader.account;

import static com.torbedor.iReader.account.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegisterRetryTest {

    @Test
    public void aRegistrationThatFailsOnceIsSentAgainAndGetsTheAccount() throws Exception {
        // The 20-second window of an earlier test's registration is not this one's.
        Field last = K12RegisterHandler.class.getDeclaredField("lastRequestTime");
        last.setAccessible(true);
        last.setLong(null, 0L);

        AtomicInteger asked = new AtomicInteger();
        AtomicReference<Boolean> result = new AtomicReference<>();
        K12RegisterHandler handler = new K12RegisterHandler();
        handler.setAccountChangeCallback(new IAccountChangeCallback() {
            @Override
            public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
                // the first answer is turned down, as a screen that is busy with the account does
                return asked.incrementAndGet() > 1;
            }

            @Override
            public boolean onAfterAccountChange(String oldUserName, String newUserName) {
                return true;
            }
        });
        handler.setListener(new AccountResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(boolean successed, int errorCode) {
                result.set(successed);
            }
        });
        handler.requestRegister();
        await(() -> result.get() != null);
        assertTrue(result.get());
        assertEquals(2, asked.get());
        assertTrue(Account.getInstance().isRegistered());
    }
}
