package com.torbedor.iReader.app.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.volcengine.mobsecBiz.metasec.ml.SecurityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class OAIDHelperTest {

    /** With consent, the maker's id service gives the advertising id, and the anti-fraud token is there. */
    @Test
    public void consentReadsOaidOverBinderAndStartsAntiFraud() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        Binder samsung = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                reply.writeNoException();
                reply.writeString("oaid-5a3f");
                return true;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService"), samsung);
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);

        IreaderApplication.getInstance().onConsent();
        long until = System.currentTimeMillis() + 5000;
        while (Account.getInstance().getOaid().isEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("oaid-5a3f", Account.getInstance().getOaid());
        assertNotNull(SecurityBridge.loadToken());
        assertNotNull(SecurityBridge.createTokenHandle(IreaderApplication.ANTI_FRAUD_ENV));
    }
}
