package com.torbedor.iReader.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** What the account tests share: waiting for the network, and the SMS codes the stand-in sent. */
public final class AccountTestSupport {
    private AccountTestSupport() {
    }

    /** Runs the main looper until the condition holds (answers come on network threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Logs in a new user by phone and the code the stand-in sent, as the login page does. */
    public static void loginByPhone(String phone) throws Exception {
        AtomicBoolean sent = new AtomicBoolean();
        AccountPCoder coder = new AccountPCoder();
        coder.setListener(new PCoderListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(boolean success, int code, String msg, int sendType, int remains) {
                sent.set(true);
            }
        });
        coder.requestVerifyCode(phone, AccountPCoder.SEND_TYPE_SMS, "");
        await(sent::get);
        AtomicBoolean done = new AtomicBoolean();
        LoginTask task = new LoginTask();
        task.setListener(new LoginResultListener() {
            @Override
            public void onLoginStart() {
            }

            @Override
            public void onLoginResult(boolean success, String response, int code, String msg, String sid,
                                      boolean newlyBound, boolean merged) {
                done.set(true);
            }
        });
        task.login(LoginType.Phone, phone, smsCode(phone), "");
        await(done::get);
        assertTrue(Account.getInstance().isLogin());
    }

    /** The last SMS code the backend stand-in sent to the phone. */
    static String smsCode(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ireader.backend") + "/stub/sms?phone=" + phone).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("body").getString("pcode");
        }
    }
}
